/*
 * Stores and reads string settings in one private preferences file named "config". getStringConfig
 * returns an empty string for a key that was never saved.
 */
package com.lorlavia;

import android.content.Context;

/**
 * 本地保存的配置
 */
public class SharedPreferencesConfig {

	private static final String NAME = "config";

	public static void saveStringConfig(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getStringConfig(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
