/*
 * Wraps one SharedPreferences file at a time. The constructor opens the package-named file, and
 * open swaps the file that every later get, put and remove uses. getInstance shares one tool
 * app-wide, so an open by one caller changes the file for all.
 */
package com.tellevia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. A new tool reads the file named after the package; open() switches
 * to another file, open(name, user) to one file per user.
 */
public class SharedPreferencesTool {
	private static SharedPreferencesTool instance;
	private Context context;
	private SharedPreferences sp;

	public SharedPreferencesTool(Context context) {
		// Keeps the application context so the singleton holds no activity.
		this.context = context.getApplicationContext();
		open(this.context.getPackageName());
	}

	public static synchronized SharedPreferencesTool getInstance(Context context) {
		if (instance == null)
			instance = new SharedPreferencesTool(context);
		return instance;
	}

	public void open(String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void open(String name, String user) {
		// open("prefs", "42") selects the file prefs_42.
		open(name + "_" + user);
	}

	public void putString(String key, String value) {
		// apply updates memory at once and writes to disk in the background.
		sp.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void remove(String key) {
		sp.edit().remove(key).apply();
	}
}
