package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.IBinder;
import android.os.IPowerManager;

import com.almero.framework.PhoneLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The phone's power service as the app reaches it through IPowerManager.Stub.asInterface:
 * Robolectric's answers every call and does nothing; the host's also drives the attention LED,
 * whose state it keeps in the public fields (off at an idle phone).
 */
@Implements(value = IPowerManager.Stub.class, isInAndroidSdk = false)
public class ShadowPowerService {
	public static boolean attentionLight = false;
	public static int attentionColor = 0;

	@Implementation
	protected static IPowerManager asInterface(IBinder binder) {
		final IPowerManager service = reflector(StubReflector.class).asInterface(binder);
		if (service == null) {
			return null;
		}
		return (IPowerManager) Proxy.newProxyInstance(IPowerManager.class.getClassLoader(),
				new Class<?>[] { IPowerManager.class }, (proxy, method, args) -> {
					// setAttentionLight never reaches the wrapped service: only the fields and the
					// log change, and no light is driven as on a device.
					if (method.getName().equals("setAttentionLight")) {
						attentionLight = (Boolean) args[0];
						attentionColor = (Integer) args[1];
						PhoneLog.add("IPowerManager.setAttentionLight(" + args[0] + ", 0x"
								+ Integer.toHexString(attentionColor) + ")");
						return null;
					}
					try {
						return method.invoke(service, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@ForType(IPowerManager.Stub.class)
	interface StubReflector {
		@Static
		@Direct
		IPowerManager asInterface(IBinder binder);
	}
}
