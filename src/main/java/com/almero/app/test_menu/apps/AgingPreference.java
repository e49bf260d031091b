/*
 * Wraps one private SharedPreferences file named AgingPreference. Each int or String value is
 * written with commit, so it is stored before put returns. Reads return the caller's default when
 * the key is absent.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the aging run's progress (AGING_TEST_FLAG, REQUESTED_LOOP_COUNT, ONGOING_LOOP_COUNT,
 * LAST_TEST_NAME) in the app's shared preferences, so that the result outlives the run.
 */
public class AgingPreference {
	private final SharedPreferences mPref;

	public AgingPreference(Context context) {
		mPref = context.getSharedPreferences("AgingPreference", Context.MODE_PRIVATE);
	}

	public void put(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public int getValue(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public String getValue(String key, String defValue) {
		return mPref.getString(key, defValue);
	}
}
