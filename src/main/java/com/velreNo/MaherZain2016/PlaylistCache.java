/*
 * Persists a Playlist as one JSON object. save writes the id, owner, the three modes and every
 * track's fields, plus a save time. load parses the same keys back into a new Playlist. Both move
 * cancelState from PENDING through RUNNING to FINISHED or FAILED, but never out of CANCELLED once
 * it is set. After load, readPlaylist returns the result.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves one Playlist as JSON in an app-private file, with the time it was saved, and loads it
 * back. A missing file throws FileNotFoundException, any other failure IOException. A playlist
 * manager sets cancelState to CANCELLED from the main thread to stop a load; a save is always
 * written out whole.
 */
public class PlaylistCache {
	/** Save time in ms since the epoch; set by save, and by load from the file. */
	public long timestamp;
	/**
	 * volatile so that a cancel written on the main thread is seen by the loading thread between
	 * reads.
	 */
	public volatile CancelState cancelState = CancelState.PENDING;

	/** The playlist to save, or the one loaded. */
	private Playlist playlist;

	/** A cache to load into. */
	public PlaylistCache() {
	}

	/** A cache to save this playlist. */
	public PlaylistCache(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return cancelState == CancelState.PENDING;
	}

	public boolean isRunning() {
		return cancelState == CancelState.RUNNING;
	}

	public boolean isCancelled() {
		return cancelState == CancelState.CANCELLED;
	}

	public boolean isFailed() {
		return cancelState == CancelState.FAILED;
	}

	/** Reads the playlist and its save time from the file; readPlaylist then hands the playlist out. */
	public void load(Context context, String filename) throws IOException {
		// A cache cancelled before load starts returns at once, with no exception and no playlist.
		if (!start())
			return;
		try {
			FileInputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// The loop also stops as soon as cancelState turns CANCELLED, between two buffer
				// reads.
				for (int n; (n = in.read(buffer)) != -1 && !isCancelled();)
					bytes.write(buffer, 0, n);
			} finally {
				in.close();
			}
			// A cancelled load returns quietly; playlist keeps whatever it held before and
			// timestamp is unchanged.
			if (isCancelled())
				return;
			// Decoded only once all bytes are in, so a multi-byte UTF-8 character split across two
			// buffers is still read correctly.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("saved_on");
			playlist = fromJson(json);
			end(CancelState.FINISHED);
		} catch (IOException e) {
			end(CancelState.FAILED);
			throw e;
		} catch (JSONException | IllegalArgumentException e) {
			// IllegalArgumentException comes from valueOf on an unknown enum name; both it and bad
			// JSON are reported as IOException.
			end(CancelState.FAILED);
			throw new IOException("Bad playlist file " + filename, e);
		}
	}

	/** The loaded playlist, or null when nothing was loaded. */
	public Playlist readPlaylist(Context context) {
		return playlist;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			// optString gives an empty string for a missing field, but a missing or unknown type
			// throws.
			tracks.add(new AudioItem(track.optString("uri"), track.optString("title"), track.optString("description"),
					track.optString("artist"), track.optString("album"), track.optString("year"),
					TrackType.valueOf(track.getString("type"))));
		}
		// An absent id or owner becomes null rather than an empty string.
		Playlist result = new Playlist(json.optString("id", null), json.optString("owner", null), tracks);
		result.setLoadMode(PlaylistLoadMode.valueOf(json.getString("load_mode")));
		result.setPlayOrder(PlayOrder.valueOf(json.getString("play_order")));
		result.setRepeatMode(RepeatMode.valueOf(json.getString("repeat_mode")));
		return result;
	}

	/** Writes the playlist with the current time as its save time. */
	public void save(Context context, String filename) throws IOException {
		// The result of start is ignored: a cancelled cache still writes the file, and end then
		// leaves the state at CANCELLED.
		start();
		try {
			JSONObject json = new JSONObject();
			// The time is set before writing, so it is kept even when the write later fails.
			timestamp = System.currentTimeMillis();
			json.put("saved_on", timestamp);
			json.put("id", playlist.getId());
			json.put("owner", playlist.getOwner());
			json.put("load_mode", playlist.getLoadMode().name());
			json.put("play_order", playlist.getPlayOrder().name());
			json.put("repeat_mode", playlist.getRepeatMode().name());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("description", item.getDescription());
				track.put("artist", item.getArtist());
				track.put("album", item.getAlbum());
				track.put("year", item.getYear());
				track.put("type", item.getTrackType().name());
				tracks.put(track);
			}
			json.put("tracks", tracks);
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			end(CancelState.FINISHED);
		} catch (IOException e) {
			end(CancelState.FAILED);
			throw e;
		} catch (JSONException e) {
			end(CancelState.FAILED);
			throw new IOException("Playlist not written to " + filename, e);
		}
	}

	/** Moves from PENDING to RUNNING; false when cancelled before it started. */
	private boolean start() {
		if (isCancelled())
			return false;
		cancelState = CancelState.RUNNING;
		return true;
	}

	private void end(CancelState end) {
		// Once CANCELLED, the state never changes, so isCancelled stays true after the job ends.
		if (!isCancelled())
			cancelState = end;
	}
}
