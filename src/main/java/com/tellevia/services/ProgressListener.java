/*
 * Callback receiving bytes read so far, total size, and a completion flag.
 */
package com.tellevia.services;

public interface ProgressListener
{
	void onProgress(long bytesRead, long total, boolean done);
}
