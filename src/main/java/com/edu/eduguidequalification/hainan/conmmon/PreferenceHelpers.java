/*
 * Reads and writes values in the private "eduguide" preferences through one shared instance; each
 * getInstance call rebinds it to the given context, so fetch it again before each use.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelpers {

	private static PreferenceHelpers instance = new PreferenceHelpers();

	private SharedPreferences preferences;

	public static PreferenceHelpers getInstance(Context context) {
		instance.preferences = context.getSharedPreferences("eduguide", Context.MODE_PRIVATE);
		return instance;
	}

	public void setIntValue(String key, int value) {
		// commit writes synchronously, so the value is stored before this returns.
		preferences.edit().putInt(key, value).commit();
	}

	public String getStringValue(String key) {
		// A missing key reads as an empty string, never null.
		return preferences.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
