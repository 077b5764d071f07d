package com.org.connectinmate.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static typed get/set on the preferences file "connect_inmate", separate from LoginUserInfo's
 * file. Every call looks the file up again, and every setter commits synchronously on the calling
 * thread.
 */
public class MySharedPreference {
	private static final String PREFS_NAME = "connect_inmate";

	public static boolean getBooleanStatus(Context context, String key) {
		SharedPreferences settings;
		boolean status = false;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as false.
		status = settings.getBoolean(key, false);
		return status;
	}

	public static void setBooleanStatus(Context context, String key, Boolean status) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		// status is unboxed here, so a null Boolean throws NullPointerException.
		editor.putBoolean(key, status);
		editor.commit();
	}

	public static int getIntValue(Context context, String key) {
		SharedPreferences settings;
		int value = 0;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		value = settings.getInt(key, 0);
		return value;
	}

	public static void setIntValue(Context context, String key, int value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getStringValue(Context context, String key) {
		SharedPreferences settings;
		String value = "0";
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as "0", not null or "", so callers test against "0".
		value = settings.getString(key, "0");
		return value;
	}

	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static long getLongValue(Context context, String key) {
		SharedPreferences settings;
		long value = 0;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		value = settings.getLong(key, 0);
		return value;
	}

	public static void setLongValue(Context context, String key, long value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static float getFloatValue(Context context, String key) {
		SharedPreferences settings;
		float value = 0;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		value = settings.getFloat(key, 0);
		return value;
	}

	/**
	 * The value is stored with putFloat, so read it back with getFloatValue.
	 */
	public static void setDoubleValue(Context context, String key, float value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
}
