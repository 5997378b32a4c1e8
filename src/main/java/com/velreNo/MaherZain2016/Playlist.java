/*
 * Holds a private copy of the track list with a cursor (currentIndex, -1 for none) and moves that
 * cursor by play order and repeat mode. next and previous both go through moveBy. moveBy maps the
 * cursor to a position in play order, steps, then wraps or stops, and maps the position back to an
 * index. Under SHUFFLE that mapping uses shuffleOrder, which ensureShuffleOrder builds lazily. The
 * state field is only stored here, for screens and adapters to read.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, play order, repeat mode and playback state.
 * Under SHUFFLE, next and previous follow a shuffled order of the indexes, made on first use or by
 * shuffle(); the indexes of the tracks themselves never move.
 */
public class Playlist {
	/**
	 * One generator shared by every playlist for shuffling.
	 */
	private static final Random RANDOM = new Random();

	private final String id;
	private final String owner;
	private final List<AudioItem> tracks;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	private int currentIndex = -1;
	/** Indexes in shuffled play order; null until needed. */
	private int[] shuffleOrder;

	public Playlist(String id, String owner, List<AudioItem> tracks) {
		this.id = id;
		this.owner = owner;
		// Copied so later changes to the caller's list do not reach this playlist or its shuffle
		// order.
		this.tracks = new ArrayList<AudioItem>(tracks);
	}

	/**
	 * True when an entry of the types array is an expandable kind ("feed"), so the list is built
	 * by a playlist manager from its saved file or by fetching, not from the arrays right away.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		// Only indexes present in both arrays are checked; extra entries in the longer array are
		// ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.parse(types[i]).isExpandable())
				return true;
		}
		return false;
	}

	/** Called before playlists are compared; there is nothing to prepare. */
	public static void prepareUpdate() {
	}

	public String getId() {
		return id;
	}

	/** The id's segment before the first '/', the asset folder of the tracks. */
	public String getFolder() {
		if (id == null)
			return "";
		// Example: "Albums/2016" gives "Albums"; an id without '/' is returned whole.
		int slash = id.indexOf('/');
		return slash < 0 ? id : id.substring(0, slash);
	}

	public String getOwner() {
		return owner;
	}

	public PlaylistLoadMode getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/** The track at index, or null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	/** The uri of the track at index (its cache key), or null for an invalid index. */
	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Index of the same track (same uri), or -1. */
	public int indexOf(AudioItem item) {
		return item != null ? indexOfUri(item.getUri()) : -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			String trackUri = tracks.get(i).getUri();
			// Null-safe comparison; with duplicate uris the first match wins.
			if (trackUri == null ? uri == null : trackUri.equals(uri))
				return i;
		}
		return -1;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	/** Makes a new shuffled order that starts at the current track, if there is one. */
	public void shuffle() {
		int size = tracks.size();
		shuffleOrder = new int[size];
		for (int i = 0; i < size; i++)
			shuffleOrder[i] = i;
		// Fisher–Yates: each slot i swaps with a random slot from 0 to i, giving every order the
		// same chance.
		for (int i = size - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			int swap = shuffleOrder[i];
			shuffleOrder[i] = shuffleOrder[j];
			shuffleOrder[j] = swap;
		}
		// Then the current track's entry trades places with position 0; with no current track
		// nothing moves. Example: order [2,0,1] with current 1 becomes [1,0,2].
		for (int i = 0; i < size; i++) {
			if (shuffleOrder[i] == currentIndex) {
				shuffleOrder[i] = shuffleOrder[0];
				shuffleOrder[0] = currentIndex;
			}
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getState() {
		return state;
	}

	public void setPlaybackState(PlaybackState state) {
		this.state = state;
	}

	/**
	 * Moves to the next track in play order and returns its index, or -1 (index unchanged) when
	 * there is none. An automatic advance under ONE_TRACK stays on the current track; only
	 * ALL_TRACKS wraps from the last track to the first.
	 */
	public int next(AdvanceType type) {
		// A manual advance under ONE_TRACK still moves on, and with no valid current track the
		// ONE_TRACK case falls through to moveBy.
		if (type == AdvanceType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return currentIndex;
		return moveBy(1);
	}

	/** Moves to the previous track in play order; only ALL_TRACKS wraps from the first to the last. */
	public int previous() {
		return moveBy(-1);
	}

	private int moveBy(int step) {
		int size = tracks.size();
		if (size == 0)
			return -1;
		// Positions are plain indexes in SEQUENTIAL order, or places in shuffleOrder under
		// SHUFFLE.
		int position = positionOf(currentIndex);
		// With no current track, next starts at the first track and previous at the last one.
		int target = position < 0 ? (step > 0 ? 0 : size - 1) : position + step;
		// Example with 5 tracks: next from position 4 gives 5, which wraps to (5+5)%5 = 0 under
		// ALL_TRACKS; previous from 0 gives -1, which wraps to 4.
		if (target < 0 || target >= size) {
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return -1;
			target = (target + size) % size;
		}
		// currentIndex changes only when a target was found; every -1 return leaves it as it was.
		currentIndex = indexAt(target);
		return currentIndex;
	}

	/** Position of a track index in play order, or -1. */
	private int positionOf(int index) {
		if (!isValidIndex(index))
			return -1;
		if (playOrder != PlayOrder.SHUFFLE)
			return index;
		ensureShuffleOrder();
		// A linear scan, so each shuffled step costs time in proportion to the list size.
		for (int i = 0; i < shuffleOrder.length; i++) {
			if (shuffleOrder[i] == index)
				return i;
		}
		return -1;
	}

	private int indexAt(int position) {
		if (playOrder != PlayOrder.SHUFFLE)
			return position;
		ensureShuffleOrder();
		return shuffleOrder[position];
	}

	private void ensureShuffleOrder() {
		// Rebuilt when missing or of the wrong length, which also reshuffles with the current
		// track placed first.
		if (shuffleOrder == null || shuffleOrder.length != tracks.size())
			shuffle();
	}

	/** The same logical list (same id), even if another instance; false for null. */
	public boolean isSamePlaylist(Playlist other) {
		// Compares ids only, null-safe; two playlists that both have a null id count as the same.
		return other != null && (id == null ? other.id == null : id.equals(other.id));
	}

	public boolean isSameInstance(Object other) {
		return this == other;
	}

	/** True for the very same instance, which already shares this play order. */
	public boolean hasSamePlayOrder(Playlist other) {
		return this == other;
	}
}
