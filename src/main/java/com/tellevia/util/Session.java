/*
 * Holds one eagerly created Session that screens share. It has a synchronized map of loosely typed
 * values, filled by initialize and read by key. It also has a list of browser activities that
 * screens register and unregister, so closeAllBrowserActivity can finish them together. The map
 * and the list use separate locks.
 */
package com.tellevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide key/value store, plus the list of open BrowserActivity pages.
 */
public class Session {
	private static final Session session = new Session();
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Guarded by this object's monitor through the synchronized methods below.
	 */
	private final List<Activity> browserActivities = new ArrayList<>();

	public static Session getSession() {
		return session;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	/**
	 * Puts DeviceId (ANDROID_ID, or a random UUID when the device has none), VERSION_CODE (Integer),
	 * screen_width (Integer, px) and screen_density (Float).
	 */
	public void initialize(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The UUID fallback is drawn anew on each initialize, so without an ANDROID_ID the
		// DeviceId changes between runs.
		put("DeviceId", deviceId != null ? deviceId : UUID.randomUUID().toString());
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ILog.e(e);
		}
		// Stays 0 when the package lookup fails.
		put("VERSION_CODE", versionCode);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		put("screen_width", dm.widthPixels);
		put("screen_density", dm.density);
	}

	public synchronized void addBrowserActivity(Activity activity) {
		browserActivities.add(activity);
	}

	public synchronized void removeBrowserActivity(Activity activity) {
		browserActivities.remove(activity);
	}

	public synchronized void closeAllBrowserActivity() {
		// Iterates over a copy, so a removeBrowserActivity that reaches the list during the loop
		// on this thread, which the reentrant lock allows, cannot upset the iteration.
		for (Activity activity : new ArrayList<>(browserActivities)) {
			activity.finish();
		}
		browserActivities.clear();
	}
}
