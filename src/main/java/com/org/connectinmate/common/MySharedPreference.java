/*
 * Static helpers that read and write single typed values in a private preferences file named by
 * PREFS_NAME, separate from the one LoginUserInfo uses. Every call opens the file again by name,
 * each setter commits synchronously, and each getter falls back to a fixed default when the key is
 * absent.
 */
package com.org.connectinmate.common;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
	private static final String PREFS_NAME = "connect_inmate";

	/**
	 * Returns false for a missing key; a key holding a value of another type makes getBoolean
	 * throw ClassCastException.
	 */
	public static boolean getBooleanStatus(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	/**
	 * status is unboxed for putBoolean, so a null Boolean throws NullPointerException.
	 */
	public static void setBooleanStatus(Context context, String key, Boolean status) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, status);
		editor.commit();
	}

	public static int getIntValue(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static void setIntValue(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as the string "0", not null, so callers cannot tell an absent value from
	 * a stored "0".
	 */
	public static String getStringValue(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "0");
	}

	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static long getLongValue(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	public static void setLongValue(Context context, String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static float getFloatValue(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(key, 0);
	}

	/**
	 * Stores a float under key; read it back with getFloatValue using the same key.
	 */
	public static void setDoubleValue(Context context, String key, float value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putFloat(key, value);
		editor.commit();
	}
}
