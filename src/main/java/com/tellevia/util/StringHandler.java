/*
 * Small string checks and size formatting.
 */
package com.tellevia.util;

import java.util.Locale;

public class StringHandler {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean testPhone(String phone) {
		// matches needs the whole string to fit, so a 12-digit number fails; a null phone throws.
		return phone.matches("1\\d{10}");
	}

	/**
	 * Readable size, e.g. 512 gives "512B", 1536 gives "1.5KB", 3145728 gives "3.0MB".
	 */
	public static String getVolume(long bytes) {
		if (bytes < 1024)
			return bytes + "B";
		String[] units = {"KB", "MB", "GB", "TB"};
		double size = bytes / 1024.0;
		int i = 0;
		// Divides until the value is under 1024 or the unit is TB: 1073741824 bytes is 1048576 KB,
		// then 1024 MB, then 1.0GB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f%s", size, units[i]);
	}
}
