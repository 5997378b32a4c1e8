/*
 * Collects entries in the order they are added, mixing ready AudioItems with raw four-string
 * entries, and turns them into a Playlist in one pass of build. Ready items and plain entries
 * become tracks at once. Each expandable entry is replaced by the items of its feed, read over
 * HTTP. state and connection are volatile because cancel runs on another thread while build may be
 * blocked on the network. The setters apply only to the Playlist that the next build makes.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen sets the id, owner and modes, and the tracks from its four resource
 * arrays (files, titles, descriptions, track types). A playlist manager copies a template list
 * and appends the arrays on its worker thread. build() expands each "feed" entry into the
 * feed's items, fetched over HTTP, so it may block; it can be cancelled from another thread.
 */
public class PlaylistExpander {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private String id;
	private String owner;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Tracks already made (AudioItem) and array entries still to make ({file, title, description, type}). */
	private final List<Object> entries = new ArrayList<Object>();
	/**
	 * Set once any of the four arrays differ in length; from then on no string entries are added
	 * and build fails.
	 */
	private boolean badEntries;

	private volatile CancelState state = CancelState.PENDING;
	/**
	 * The connection of the feed being fetched, so cancel can disconnect it and unblock the read.
	 */
	private volatile HttpURLConnection connection;

	/** The screen-side builder; the context is not kept, fromResources takes its own. */
	public PlaylistExpander(Context context) {
	}

	/** The manager-side builder, for a copy of a template list with this id and owner. */
	public PlaylistExpander(String id, String owner) {
		this.id = id;
		this.owner = owner;
	}

	public PlaylistExpander setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Appends the entries of the four index-aligned string arrays. */
	public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
			int typesRes) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/** Appends tracks that are already made, such as those of a template list. */
	public PlaylistExpander addTracks(List<AudioItem> items) {
		entries.addAll(items);
		return this;
	}

	/** Appends entries from four index-aligned arrays; arrays of unequal length make build() fail. */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Example: files of length 3 and titles of length 2 set badEntries, and none of the 3
		// entries is added.
		if (titles.length != files.length || descriptions.length != files.length || types.length != files.length)
			badEntries = true;
		for (int i = 0; i < files.length && !badEntries; i++)
			entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		return this;
	}

	/**
	 * Makes the playlist, fetching each feed entry's items, or returns null when an entry is bad,
	 * a feed cannot be fetched or parsed, or the job is cancelled.
	 */
	public Playlist build() {
		if (state == CancelState.CANCELLED)
			return null;
		state = CancelState.RUNNING;
		List<AudioItem> built = new ArrayList<AudioItem>();
		try {
			if (badEntries)
				throw new IllegalArgumentException("Track arrays of unequal length");
			for (Object next : entries) {
				// Cancel is checked before each entry, so a long list stops at the next entry
				// boundary.
				if (isCancelled())
					return null;
				if (next instanceof AudioItem) {
					built.add((AudioItem) next);
					continue;
				}
				String[] entry = (String[]) next;
				TrackType type = TrackType.parse(entry[3]);
				// A feed entry uses its file as the feed URL and its description for every item;
				// its title is dropped.
				if (type.isExpandable())
					built.addAll(fetchFeed(entry[0], entry[2]));
				else
					built.add(new AudioItem(entry[0], entry[1], entry[2], "", "", "", type));
			}
		} catch (IOException e) {
			// A feed error, or a disconnect caused by cancel, ends here; finish keeps CANCELLED if
			// that was the cause.
			e.printStackTrace();
			return finish(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return finish(null);
		}
		// A cancel after the last entry still discards the result.
		if (isCancelled())
			return null;
		Playlist playlist = new Playlist(id, owner, built);
		playlist.setLoadMode(loadMode);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		return finish(playlist);
	}

	private Playlist finish(Playlist playlist) {
		if (state != CancelState.CANCELLED)
			state = playlist != null ? CancelState.FINISHED : CancelState.FAILED;
		return playlist;
	}

	/** The feed's items as remote tracks, each with the feed entry's description. */
	private List<AudioItem> fetchFeed(String feedUrl, String description) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(feedUrl).openConnection();
		// Published before connecting, so cancel can reach even a connect that is still waiting.
		connection = http;
		try {
			http.setConnectTimeout(CONNECT_TIMEOUT_MS);
			http.setReadTimeout(READ_TIMEOUT_MS);
			// Any status other than 200 fails the whole build, not just this feed.
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Feed " + feedUrl + " answered " + http.getResponseCode());
			List<AudioItem> items = new ArrayList<AudioItem>();
			InputStream in = http.getInputStream();
			try {
				for (ItemInfo info : ListenerBase.parse(in)) {
					// Items with an empty source are skipped; each kept item is REMOTE, with the
					// feed's description and an empty year.
					if (!"".equals(info.source))
						items.add(new AudioItem(info.source, info.title, description, info.artist, info.album, "",
								TrackType.REMOTE));
				}
			} finally {
				in.close();
			}
			return items;
		} finally {
			// Cleared before disconnect so a later cancel does not touch a finished connection.
			connection = null;
			http.disconnect();
		}
	}

	public boolean isPending() {
		return state == CancelState.PENDING;
	}

	public boolean isRunning() {
		return state == CancelState.RUNNING;
	}

	/** Stops a pending or running build: it returns null, and isCancelled() stays true. */
	public void cancel() {
		// State is set before disconnecting, so build, on seeing the resulting IOException, keeps
		// CANCELLED instead of FAILED.
		state = CancelState.CANCELLED;
		HttpURLConnection http = connection;
		if (http != null)
			http.disconnect();
	}

	public boolean isCancelled() {
		return state == CancelState.CANCELLED;
	}
}
