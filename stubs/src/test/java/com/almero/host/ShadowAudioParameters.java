package com.almero.host;

import android.media.AudioManager;

import com.almero.framework.PhoneLog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio HAL parameters. Robolectric answers getParameters with null and refuses
 * key=value pairs without a trailing ';', which the phone's AudioManager takes. Here, as on the
 * phone, the pairs set are kept for the whole phone and a key is read back as "key=value", or
 * "key=" when nothing set it.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
	private static final Map<String, String> sParameters = new HashMap<String, String>();

	@Implementation
	@Override
	protected void setParameters(String keyValuePairs) {
		PhoneLog.add("AudioManager.setParameters(" + keyValuePairs + ")");
		synchronized (sParameters) {
			for (String pair : keyValuePairs.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					sParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
	}

	@Implementation
	@Override
	protected String getParameters(String keys) {
		StringBuilder answer = new StringBuilder();
		synchronized (sParameters) {
			for (String key : keys.split(";")) {
				String value = sParameters.get(key);
				answer.append(answer.length() == 0 ? "" : ";").append(key).append('=')
						.append(value == null ? "" : value);
			}
		}
		return answer.toString();
	}

	@Resetter
	public static void reset() {
		synchronized (sParameters) {
			sParameters.clear();
		}
	}
}
