/*
 * Holds one uri's cached-file path, priority, download status and completed flag. The fields are
 * package-private and have no setters, so only code in this package changes them; outside code
 * reads the entry through isCompleted and getState.
 */
package com.velreNo.MaherZain2016;

/**
 * One cache entry. AudioCacheMap creates and changes it under its own lock.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem("");

	final String uri;
	String filePath = "";
	int priority;
	DownloadStatus status = DownloadStatus.NONE;
	boolean completed;

	CacheItem(String uri) {
		this.uri = uri;
	}

	/** The shared blank entry, returned where there is none. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isCompleted() {
		return completed;
	}

	public DownloadStatus getState() {
		return status;
	}
}
