/*
 * Date helpers: formatDate formats with the device locale, and getcode builds a time-based code
 * from it.
 */
package com.tellevia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DateHandler {

	public enum Action {
		DOWNLOAD_COMPLETE
	}

	/**
	 * One generator shared by all getcode calls.
	 */
	private static final Random random = new Random();

	/**
	 * A code for file names: the current time to the millisecond followed by n random digits,
	 * e.g. "20240105134501123" + "042".
	 */
	public static String getcode(int n) {
		StringBuilder sb = new StringBuilder(formatDate(new Date(), "yyyyMMddHHmmssSSS"));
		// With n = 0 the code is just the 17-digit timestamp.
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat is made for each call, because instances are not thread-safe and
		// cannot be shared.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
