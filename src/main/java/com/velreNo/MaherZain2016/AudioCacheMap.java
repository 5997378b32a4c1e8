/*
 * Tracks each cached track by uri: its file path, priority, download status and completion flag.
 * Lookups never create entries, because a missing uri reads as CacheItem.empty(), while every
 * setter creates the entry on first use through entry. Status changes reach the single
 * CacheListener only when the status actually differs. The entries are serialised in one binary
 * form, which is used both for the saved file and for the parcel.
 */
package com.velreNo.MaherZain2016;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by uri. Every method is synchronized, because the sync tasks use the cache from
 * background threads while receivers change it on the main thread. It travels to AudioCacheSaver
 * and back from AudioCacheLoader as a Parcelable; the listener does not travel.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	/** Stands for no cache; AudioCacheService replaces it with a fresh map. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** Directory of the cached files; AudioCacheService sets it from its Context. */
	static String cacheRoot = "";

	/**
	 * Keyed by uri; only entry adds to this map and nothing here removes from it.
	 */
	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Called while the map's lock is held, because changeStatus only runs inside synchronized
	 * setters.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Not synchronized itself, so it must be called with the lock held, except from readFrom,
	 * where the new map is not yet shared.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem(uri);
			items.put(uri, item);
		}
		return item;
	}

	private void changeStatus(CacheItem item, DownloadStatus status) {
		// Setting the same status again notifies nobody; for example, calling setStatus(u, s)
		// twice fires the listener once.
		if (item.status != status) {
			item.status = status;
			if (listener != null) listener.onStatusChanged(item.uri, status);
		}
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		final CacheItem item = items.get(uri);
		// A missing uri gives the shared empty item, so callers get defaults without adding an
		// entry; contains tells the two cases apart.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).completed;
	}

	@Override
	public synchronized void setCompleted(String uri, boolean completed) {
		entry(uri).completed = completed;
	}

	@Override
	public synchronized DownloadStatus getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public synchronized void setStatus(String uri, DownloadStatus status) {
		changeStatus(entry(uri), status);
	}

	@Override
	public synchronized void setPriorityStatus(String uri, int priority, DownloadStatus status) {
		final CacheItem item = entry(uri);
		item.priority = priority;
		changeStatus(item, status);
	}

	@Override
	public synchronized String getTempPath(String uri) {
		final String path = getItem(uri).filePath;
		// For a filePath "/c/a.mp3" this gives "/c/a.mp3.tmp", while an empty path stays empty
		// instead of becoming ".tmp".
		return path.length() > 0 ? path + ".tmp" : "";
	}

	@Override
	public synchronized String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	/** The uri's last segment, made safe as a file name and prefixed by the uri's hash. */
	@Override
	public synchronized String allocatePath(String uri) {
		final String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirPath(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
	}

	@Override
	public synchronized void setFilePath(String uri, String path) {
		// A null path is stored as empty, which getTempPath relies on when it calls length().
		entry(uri).filePath = path != null ? path : "";
	}

	@Override
	public String getCacheDirPath() {
		// Not synchronized, because it only reads the static cacheRoot.
		return cacheRoot;
	}

	@Override
	public synchronized void setPriority(String uri, int priority) {
		entry(uri).priority = priority;
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Writes every entry; readFrom reads them back. AudioCacheSaver stores this form. */
	synchronized void writeTo(DataOutput out) throws IOException {
		// The layout is an int count, then for each entry its uri, filePath, priority, status name
		// and completed flag, in that order. readFrom must read the same order.
		out.writeInt(items.size());
		for (CacheItem item : items.values()) {
			out.writeUTF(item.uri);
			out.writeUTF(item.filePath);
			out.writeInt(item.priority);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.completed);
		}
	}

	static AudioCacheMap readFrom(DataInput in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap();
		// A count of 0 or less reads no entries and gives an empty map. A repeated uri reuses its
		// entry, so the later values win.
		for (int n = in.readInt(); n > 0; n--) {
			final CacheItem item = map.entry(in.readUTF());
			item.filePath = in.readUTF();
			item.priority = in.readInt();
			// The status is matched by name, so a name that no longer exists makes the whole read
			// fail.
			item.status = DownloadStatus.valueOf(in.readUTF());
			item.completed = in.readBoolean();
		}
		return map;
	}

	/** The parcel carries the entries in the stored form. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// writeUTF throws UTFDataFormatException for a string longer than 65535 encoded bytes;
			// that error surfaces here as an IllegalStateException.
			writeTo(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The entries go into the parcel as one byte array, which createFromParcel reads back with
		// createByteArray.
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
