/*
 * Reconciles the cache entries of the Audio95562 playlist with the files on disk and with what
 * AudioService is playing, off the UI thread, and reports whether any entry changed. With the
 * service bound it also starts queued downloads, resets stale playing or streaming markers and
 * marks the current item; without it only completed entries whose file is gone are reset.
 * onPostExecute then redraws the list on the UI thread when something changed.
 */
package com.velreNo.MaherZain2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask
extends AsyncTask<Object, Object, Object>
{
	
	/**
	 * Must be assigned before execute, since doInBackground reads it without a null check.
	 */
	Audio95562 audio;
	
	@Override
	protected final Object doInBackground(final Object... params)
	{
		boolean needsRefresh = false;
		if ((this.audio.playlist != null) && (this.audio.cacheService != null))
		{
			final boolean autoPurge = Prefs.isAutoReleaseEnabled();
			final boolean autoCache = Prefs.isAutoDownloadEnabled();
			if (this.audio.audioService != null)
			{
				final boolean thisPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				// When the service plays another list, every status write for the current item
				// below also requires thisPlaylist, so no item of this list is marked as playing.
				final AudioItem currentItem = thisPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				
				final int size = this.audio.playlist.size();
				for (int i = 0; i < size; i++)
				{
					// Cancellation is checked once per item; entries already changed in this pass
					// stay changed.
					if (this.isCancelled())
					{
						//break out of any cancelled operations
						break;
					}
					
					final AudioItem audioItem = this.audio.playlist.getItem(i);
					if (audioItem != null)
					{
						final String hash = audioItem.getId();
						final boolean current = audioItem.isSameItem(currentItem);
						if (this.audio.cacheService.contains(hash))
						{
							final CacheItem cacheItem = this.audio.cacheService.getItem(hash);
							if (cacheItem.isCompleted())
							{
								// Without auto-purge the file is not checked and the entry is kept.
								boolean exists = true;
								if (autoPurge)
								{
									exists = this.audio.isCached(hash);
								}
								if (!exists)
								{
									needsRefresh = true;
									this.audio.cacheService.setCompleted(hash, false);
								}
							}
							final DownloadStatus cacheState = cacheItem.getState();
							// Only QUEUED entries start downloading, only with auto download on,
							// and only for downloadable items that are not live streams.
							if (autoCache && (cacheState == DownloadStatus.QUEUED))
							{
								// shoutcast items are not downloaded
								if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
								{
									this.audio.cacheService.startDownload(audioItem.getId(), false, false);
								}
							}
							else if ((cacheState == DownloadStatus.PLAYING) || (cacheState == DownloadStatus.STREAMING))
							{
								// A leftover PLAYING or STREAMING marker on an item that is no
								// longer current becomes STOPPED; if index 2 is marked PLAYING
								// while the service plays index 3, index 2 becomes STOPPED and
								// index 3 is marked below.
								if (!thisPlaylist || !current)
								{
									this.audio.cacheService.setStatus(hash, DownloadStatus.STOPPED);
									needsRefresh = true;
								}
							}
						}
						// This is not guarded by contains, so the current item gets a status even
						// without a cache entry; a stopped service leaves its status as it is.
						if (thisPlaylist && current)
						{
							if (this.audio.audioService.isPlaying())
							{
								if (this.audio.audioService.isStreaming())
								{
									this.audio.cacheService.setStatus(hash, DownloadStatus.STREAMING);
									needsRefresh = true;
								}
								else
								{
									this.audio.cacheService.setStatus(hash, DownloadStatus.PLAYING);
									needsRefresh = true;
								}
							}
							else
							{
								if (this.audio.audioService.isPaused())
								{
									this.audio.cacheService.setStatus(hash, DownloadStatus.PAUSED);
									needsRefresh = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// Without the service bound, only completed entries whose file is missing are
				// reset; download and playback states are untouched.
				final int size = this.audio.playlist.size();
				for (int i = 0; i < size; i++)
				{
					if (this.isCancelled())
					{
						//break out of any cancelled operations
						break;
					}
					
					final AudioItem audioItem = this.audio.playlist.getItem(i);
					if (audioItem != null)
					{
						final String hash = audioItem.getId();
						if (this.audio.cacheService.contains(hash))
						{
							final CacheItem cacheItem = this.audio.cacheService.getItem(hash);
							if (cacheItem.isCompleted())
							{
								// Without auto-purge the file is not checked and the entry is kept.
								boolean exists = true;
								if (autoPurge)
								{
									exists = this.audio.isCached(hash);
								}
								if (!exists)
								{
									needsRefresh = true;
									this.audio.cacheService.setCompleted(hash, false);
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(needsRefresh);
	}
	
	@Override
	protected final void onCancelled()
	{}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		// Nothing is redrawn once the task is cancelled, and the adapter is only notified when an
		// entry changed.
		final Boolean refresh = (Boolean) result;
		if (!isCancelled() && refresh)
		{
			final BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
