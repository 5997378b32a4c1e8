/*
 * Holds the immutable fields of one track and carries them between components as a Parcelable. Two
 * items count as the same track when their uris match, whatever their other fields say. The track
 * type decides how AudioService opens the item: ASSET items come from the app's assets, and all
 * others come from a cached file or the network.
 */
package com.velreNo.MaherZain2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its uri is a file name under the playlist's asset folder for an asset,
 * or a network address. The uri is also the key the audio cache keeps the track under.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	/**
	 * May be null after a null type is unparcelled; isAsset and isDownloadable then both return
	 * false.
	 */
	private final TrackType trackType;

	public AudioItem(String uri, String title, String description, String artist, String album, String year,
			TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.trackType = trackType;
	}

	/** The shared blank item, which is the same item as no real track. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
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

	public TrackType getTrackType() {
		return trackType;
	}

	/** The key of this track in the audio cache. */
	public String getId() {
		return uri;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** A remote file that can be downloaded into the cache; never a live stream or an asset. */
	public boolean isDownloadable() {
		return trackType == TrackType.REMOTE && shareWithUri();
	}

	/** True when the uri is a network address, which is worth adding to a shared text. */
	public boolean shareWithUri() {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/** Null-safe: two nulls are the same, a null and an item are not; otherwise the same uri. */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		if (a == null || b == null)
			return a == b;
		// Only the uri is compared, so two items with the same uri and different titles count as
		// the same item.
		return a.uri == null ? b.uri == null : a.uri.equals(b.uri);
	}

	public boolean isSameItem(AudioItem other) {
		return isSameItem(this, other);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The fields are written in a fixed order that createFromParcel reads back in exactly the
		// same order, so the two methods must change together.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		// The type travels by its name, and a null type is kept as null.
		out.writeString(trackType != null ? trackType.name() : null);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String artist = in.readString();
			String album = in.readString();
			String year = in.readString();
			String type = in.readString();
			// A type name that TrackType does not have makes valueOf throw while the item is being
			// read.
			return new AudioItem(uri, title, description, artist, album, year,
					type != null ? TrackType.valueOf(type) : null);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
