package com.tellevia.services;

public interface ProgressListener
{
	void onProgress(long signedBytes, long total, boolean done);
}
