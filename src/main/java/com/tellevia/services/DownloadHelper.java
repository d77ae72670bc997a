/*
 * Streams a URL into a file on the caller's thread. It drives a DownloadCallback through start and
 * progress updates, then success, or failed on any IOException. The output stream, input stream
 * and connection are closed in a finally block before success is reported, so success always means
 * a fully flushed file.
 */
package com.tellevia.services;

import com.tellevia.util.ILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper
{
	/**
	 * Downloads url into the callback's destDir/fileName on the calling thread. Progress is
	 * reported as 0-99 while the size is known; a failed download leaves no file behind.
	 */
	public static void download(String url, DownloadCallback callback)
	{
		callback.start();
		File file = new File(callback.destDir, callback.fileName);
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection gets 8 seconds to connect and 30 seconds per read before an
			// IOException is thrown.
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 goes to the failure path through the catch block.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			// This is -1 when the server sends no length, and progress is then never reported.
			long total = conn.getContentLength();
			long done = 0;
			byte[] buffer = new byte[8192];
			int len;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try
			{
				while ((len = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
					done += len;
					// Computed in long because 30,000,000 bytes times 99 is 2,970,000,000, beyond
					// int range. 500 of 1000 bytes reports 49, and the last buffer reports 99,
					// leaving completion to success.
					if (total > 0)
						callback.update((int) (done * 99 / total));
				}
			} finally
			{
				os.close();
				is.close();
				conn.disconnect();
			}
			callback.success();
		} catch (IOException e)
		{
			ILog.e(e);
			// Runs whether or not the file was ever opened; deleting a missing file simply returns
			// false.
			file.delete();
			callback.failed();
		}
	}
}
