/*
 * Two helpers for handing files to other apps: openFile builds a typed view intent for a local
 * file, and isContainOpenFile tells from a url's ending whether it points to one of the listed
 * document types.
 */
package com.tellevia.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class OpenFileUtil {
	private static final String[] DOCUMENTS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".zip", ".rar"};

	/**
	 * An ACTION_VIEW intent for the file, typed by its extension (any type when unknown), or null
	 * when the file is not there.
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		// With no dot, lastIndexOf gives -1, so the whole lowercased path is looked up as the
		// extension.
		String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		return intent;
	}

	/**
	 * True when the url names a document to download and open rather than a page to browse.
	 */
	public static boolean isContainOpenFile(String url) {
		String lower = url.trim().toLowerCase(Locale.ENGLISH);
		for (String ext : DOCUMENTS) {
			if (lower.endsWith(ext))
				return true;
		}
		return false;
	}
}
