/*
 * Resolves a Uri to a file path: file or scheme-less Uris give their path directly, and anything
 * else is queried through the ContentResolver for a single column.
 */
package com.tellevia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriToPathUtil {

	/**
	 * The file path behind a file:// (or scheme-less) Uri, or the DATA column of a content:// Uri;
	 * null when the provider has no such row.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
		if (cursor != null) {
			// Only the first row is read; an empty cursor leaves path null.
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}
}
