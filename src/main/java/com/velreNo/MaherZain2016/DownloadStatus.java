/*
 * Covers both the download side (QUEUED through DOWNLOADED, CANCELLED, ERROR) and the playback
 * side (PLAYING through STOPPED) of one entry.
 */
package com.velreNo.MaherZain2016;

/** Status of one cached audio item; sent with name(), read back with valueOf. */
public enum DownloadStatus {
	NONE, QUEUED, DOWNLOADING, READY, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
