/*
 * Maps the track_types names to constants and tells which kinds are live streams and which are
 * expandable feeds.
 */
package com.velreNo.MaherZain2016;

import java.util.Locale;

/** Kind of a playlist entry, as named in the track_types arrays: "asset", "remote", "stream", "feed". */
public enum TrackType {
	ASSET, REMOTE, STREAM, FEED;

	/** Parses a track_types entry; an unknown name throws IllegalArgumentException. */
	public static TrackType parse(String name) {
		// Trimming and upper-casing with Locale.US makes " feed " parse as FEED on any device
		// locale; a null name throws NullPointerException.
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	/** A live stream: not downloaded, its info comes from the status page. */
	public boolean isLiveStream() {
		return this == STREAM;
	}

	/** A feed whose entries become the tracks when the playlist is expanded. */
	public boolean isExpandable() {
		return this == FEED;
	}
}
