/*
 * Runs off the UI thread to bring Audio95640's cache entries in line with its playlist and player,
 * then redraws the list if anything changed. doInBackground walks every playlist item once. It
 * clears completed flags whose files are gone when auto-release is on, and starts queued downloads
 * when auto-download is on. It also stops stale PLAYING or STREAMING states and writes the current
 * item's live state. It returns whether any setCompleted or setStatus call was made, and
 * onPostExecute reads that on the UI thread before calling notifyDataSetChanged on the screen's
 * adapter.
 */
package com.velreNo.MaherZain2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio95640's cache-sync task: the pass of Audio95560CacheSyncTask, typed for Audio95640. audio
 * must be assigned before the task runs.
 */
final class AudioTask extends AsyncTask {
	/**
	 * The screen whose playlist, cacheService, audioService and list adapter the pass reads; these
	 * fields are read through it each time they are needed, not kept in locals for the pass.
	 */
	Audio95640 audio;

	AudioTask() {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean itemHasBeenUpdated;
		// Without a playlist or a cache service there is nothing to compare. The result is false
		// and the adapter is not touched.
		if (this.audio.playlist == null || this.audio.cacheService == null) {
			itemHasBeenUpdated = false;
			return new Boolean(itemHasBeenUpdated);
		}
		// Both preferences are read once per run, so a change made while the pass is going takes
		// effect only on the next run.
		boolean autoRelease = Prefs.isAutoReleaseEnabled();
		boolean autoDownload = Prefs.isAutoDownloadEnabled();
		if (this.audio.audioService != null) {
			Playlist activePlaylist = this.audio.audioService.getPlaylist();
			// When the service plays another list, current is AudioItem.empty(), and
			// sameListActive also guards the status writes below.
			boolean sameListActive = this.audio.playlist.isSamePlaylist(activePlaylist);
			AudioItem current = sameListActive ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
			int size = this.audio.playlist.size();
			itemHasBeenUpdated = false;
			for (int position = 0; position < size; position++) {
				// Checked for each item, so a cancel stops the pass early. The flag keeps whatever
				// was set up to that point.
				if (isCancelled()) {
					break;
				}
				// A null item is skipped and the pass goes on with the next position.
				AudioItem item = this.audio.playlist.getItem(position);
				if (item != null) {
					String id = item.getId();
					boolean isCurrent = item.isSameItem(current);
					if (this.audio.cacheService.contains(id)) {
						CacheItem cached = this.audio.cacheService.getItem(id);
						if (cached.isCompleted()) {
							// A completed flag is cleared only when auto-release is on and the item's
							// file is no longer cached.
							if (autoRelease && !Audio95640.isCached(this.audio, id)) {
								this.audio.cacheService.setCompleted(id, false);
								itemHasBeenUpdated = true;
							}
						}
						DownloadStatus state = cached.getState();
						// Queued entries start a download only when auto-download is on and the
						// item is downloadable and not a live stream. This branch never sets the
						// update flag.
						if (autoDownload && state == DownloadStatus.QUEUED) {
							if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
								this.audio.cacheService.startDownload(item.getId(), false, false);
							}
						} else if ((state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING) && (!sameListActive || !isCurrent)) {
							this.audio.cacheService.setStatus(id, DownloadStatus.STOPPED);
							itemHasBeenUpdated = true;
						}
					}
					// The current item's status is rewritten from the live service on every pass,
					// even without a cache entry. When it is neither playing nor paused, the
					// status is left as it was.
					if (sameListActive && isCurrent) {
						if (this.audio.audioService.isPlaying()) {
							if (this.audio.audioService.isStreaming()) {
								this.audio.cacheService.setStatus(id, DownloadStatus.STREAMING);
								itemHasBeenUpdated = true;
							} else {
								this.audio.cacheService.setStatus(id, DownloadStatus.PLAYING);
								itemHasBeenUpdated = true;
							}
						} else if (this.audio.audioService.isPaused()) {
							this.audio.cacheService.setStatus(id, DownloadStatus.PAUSED);
							itemHasBeenUpdated = true;
						}
					}
				}
			}
		} else {
			// Without the player service, only completed flags are cleared and states are left
			// untouched.
			int size = this.audio.playlist.size();
			itemHasBeenUpdated = false;
			for (int position = 0; position < size; position++) {
				if (isCancelled()) {
					break;
				}
				AudioItem item = this.audio.playlist.getItem(position);
				if (item != null) {
					String cacheId = item.getId();
					if (this.audio.cacheService.contains(cacheId)) {
						if (this.audio.cacheService.getItem(cacheId).isCompleted()) {
							if (autoRelease && !Audio95640.isCached(this.audio, cacheId)) {
								this.audio.cacheService.setCompleted(cacheId, false);
								itemHasBeenUpdated = true;
							}
						}
					}
				}
			}
		}
		// Boxed so that onPostExecute can cast the Object result back to Boolean.
		return new Boolean(itemHasBeenUpdated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because every return in doInBackground gives a Boolean.
		Boolean updated = (Boolean) result;
		// A cancelled task or a pass with no change skips the redraw.
		if (!isCancelled() && updated.booleanValue()) {
			// When the screen has no adapter, the redraw is skipped.
			BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
