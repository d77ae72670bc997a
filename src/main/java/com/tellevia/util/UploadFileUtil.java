/*
 * Thin helpers: one makes sure a directory exists, the other passes a Uri to UriToPathUtil for its
 * file path.
 */
package com.tellevia.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UploadFileUtil {

	/**
	 * Creates the directory when missing and returns its path.
	 */
	public static String checkDirPath(String dirPath) {
		new File(dirPath).mkdirs();
		return dirPath;
	}

	public static String getRealFilePathFromUri(Context context, Uri uri) {
		return UriToPathUtil.getRealFilePath(context, uri);
	}
}
