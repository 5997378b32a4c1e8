/*
 * Interface for the uri-keyed audio cache. AudioTask checks contains before getItem, then changes
 * the entry through setCompleted and setStatus, and startDownload on the service queues the file
 * fetch for an entry.
 */
package com.velreNo.MaherZain2016;

/**
 * The audio cache: one entry per uri, holding the cached file's path, a priority, a download status
 * and whether the download completed. AudioCacheMap holds the entries; AudioCacheService passes
 * every call through to it.
 */
public interface CacheStore {
	/** The entry for uri, or CacheItem.empty() when there is none. */
	CacheItem getItem(String uri);

	/** True when the cache has an entry for uri. */
	boolean contains(String uri);

	/** True when uri has an entry whose download completed. */
	boolean isCached(String uri);

	/**
	 * AudioTask clears the flag when auto-release is on and the file is no longer cached; after
	 * that, isCached is false for the uri.
	 */
	void setCompleted(String uri, boolean completed);

	/** The entry's status, NONE without an entry. */
	DownloadStatus getStatus(String uri);

	/**
	 * AudioTask writes the current item's status here on every pass, whether or not the uri has an
	 * entry.
	 */
	void setStatus(String uri, DownloadStatus status);

	void setPriorityStatus(String uri, int priority, DownloadStatus status);

	/** The file a running download writes before it is moved to the file path. */
	String getTempPath(String uri);

	/** The cached file's path, "" without one. */
	String getFilePath(String uri);

	/** A new path in the cache directory for uri; it is not stored. */
	String allocatePath(String uri);

	void setFilePath(String uri, String path);

	/** The directory that holds the cached files (Context.getCacheDir() is another thing). */
	String getCacheDirPath();

	void setPriority(String uri, int priority);

	/** Told of every status change; null detaches it. */
	void setListener(CacheListener listener);
}
