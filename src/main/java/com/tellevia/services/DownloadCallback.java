/*
 * Abstract listener for DownloadHelper.download. It carries the target folder and file name in
 * package-visible fields that the helper reads to build the output File.
 */
package com.tellevia.services;

/**
 * What DownloadHelper.download reports: start, progress 0-99, then success or failed. The file
 * goes to destDir/fileName.
 */
public abstract class DownloadCallback
{
	final String destDir;
	final String fileName;

	public DownloadCallback(String destDir, String fileName)
	{
		this.destDir = destDir;
		this.fileName = fileName;
	}

	protected abstract void start();

	protected abstract void update(int progress);

	protected abstract void success();

	protected abstract void failed();
}
