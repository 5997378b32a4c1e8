/*
 * Immutable result of a tag lookup: six strings fixed at construction, each of which may be null,
 * read through plain getters.
 */
package com.velreNo.MaherZain2016;

/** Tags read from an audio file; each may be null. Made by TrackMetadataBuilder. */
public class TrackMetadata {
	/**
	 * One instance serves every empty() call, which works because every field is final and all of
	 * them are null.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * Package-private, so code outside the package gets instances only from empty() or
	 * TrackMetadataBuilder.build().
	 */
	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The shared instance with no tags. */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}
}
