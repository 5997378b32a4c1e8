/*
 * Immutable holder for the listener counts, status, bitrate and song title parsed from a status
 * page; NONE stands for no data.
 */
package com.velreNo.MaherZain2016;

/**
 * The values of a live stream's SHOUTcast status page (7.html), in that page's field order.
 * none() is the one shared "no values" instance, compared by identity.
 */
public class StreamSource {
	/**
	 * A real page with zero listeners and no title holds equal values, so only identity with
	 * none() tells the two apart.
	 */
	private static final StreamSource NONE = new StreamSource(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * The parameters follow the page's field order, not the getters' order: current, status, peak,
	 * max, unique, bitrate, title.
	 */
	public StreamSource(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title becomes empty, so getSongTitle never returns null.
		this.songTitle = songTitle != null ? songTitle : "";
	}

	public static StreamSource none() {
		return NONE;
	}

	public String getSongTitle() {
		return songTitle;
	}

	/** 1 when the stream's source is connected, 0 when not. */
	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}
