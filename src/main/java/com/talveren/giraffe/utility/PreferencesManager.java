/*
 * Gives access to the plug-in's private shared preferences; setPreference stores one string and
 * commits it synchronously, so it is saved when the call returns.
 */
package com.talveren.giraffe.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.talveren.giraffe.Constants;

/**
 * The plug-in's own shared preferences, named Constants.Preferences.PREFS_NAME.
 */
public class PreferencesManager {

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(Constants.Preferences.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setPreference(String key, String value, Context context) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}
}
