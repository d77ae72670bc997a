/*
 * Builds javascript: url strings that set window globals; apkVersion reads the version name from
 * App on each call.
 */
package com.tellevia.util;

import com.tellevia.global.App;

/**
 * Scripts run in every page after it loads (PtrWebViewWithProgressBar.onPageFinished). Each sets
 * a global the page can read; the bridge object is "localMethds".
 */
public class TagUtils {

	/**
	 * Tells the page it runs inside the app, and at which url.
	 */
	public static String getJs(String url) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: a'b becomes a\'b.
		return "javascript:window.isApp=true;window.appUrl='" + url.replace("\\", "\\\\").replace("'", "\\'") + "';";
	}

	/**
	 * Gives the page a back function that closes this app page.
	 */
	public static String backJs() {
		return "javascript:window.appBack=function(){localMethds.goBack();};";
	}

	/**
	 * Tells the page the app's version name.
	 */
	public static String apkVersion() {
		return "javascript:window.apkVersion='" + App.getInstance().getVersionName() + "';";
	}
}
