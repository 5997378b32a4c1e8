/*
 * Mutable, chainable collector of the same six tags; each setter stores its value and returns this
 * builder, and fields never set stay null.
 */
package com.velreNo.MaherZain2016;

/** Collects the tags of one file, then build() makes the TrackMetadata. */
public class TrackMetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackMetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public TrackMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public TrackMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public TrackMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	public TrackMetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	public TrackMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new TrackMetadata from the current values, so later setter calls do not
	 * alter one already built.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
