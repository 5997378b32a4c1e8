/*
 * Callback through which the cache reports each entry's new status, keyed by uri.
 */
package com.velreNo.MaherZain2016;

/**
 * Told by the cache when an entry's status changes. It may be called off the main thread.
 */
public interface CacheListener {
	void onStatusChanged(String uri, DownloadStatus status);
}
