package com.almero.host;

import android.media.AudioManager;

import com.almero.framework.PhoneLog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio HAL parameters. Robolectric answers getParameters with null and refuses
 * key=value pairs without a trailing ';', which the phone's AudioManager takes. Here, as on the
 * phone, the pairs set are kept (with the volumes, in the one AudioManager that the host hands
 * every screen) and a key is read back as "key=value", or "key=" when nothing set it.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
	private final Map<String, String> mParameters = new HashMap<String, String>();

	@Implementation
	@Override
	protected void setParameters(String keyValuePairs) {
		PhoneLog.add("AudioManager.setParameters(" + keyValuePairs + ")");
		synchronized (mParameters) {
			for (String pair : keyValuePairs.split(";")) {
				int eq = pair.indexOf('=');
				// A pair with no '=', or with an empty key, is dropped here, where Android hands
				// the whole string to the audio HAL unread.
				if (eq > 0) {
					mParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
	}

	@Implementation
	@Override
	protected String getParameters(String keys) {
		StringBuilder answer = new StringBuilder();
		synchronized (mParameters) {
			for (String key : keys.split(";")) {
				String value = mParameters.get(key);
				answer.append(answer.length() == 0 ? "" : ";").append(key).append('=')
						.append(value == null ? "" : value);
			}
		}
		return answer.toString();
	}
}
