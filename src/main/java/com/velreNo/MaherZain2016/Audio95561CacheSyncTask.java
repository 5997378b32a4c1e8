/*
 * Brings the cache service's records for each playlist item in line with the host's playlist and
 * playback state, on a background thread. It then notifies the list adapter on the UI thread when
 * at least one record changed. doInBackground releases completed flags for files no longer cached,
 * starts queued downloads, stops stale PLAYING or STREAMING marks and stamps the current item with
 * the service's live state. onPostExecute consumes the Boolean it returns. The audio field must be
 * set before execute; the constructor leaves it null.
 */
package com.velreNo.MaherZain2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95561CacheSyncTask extends AsyncTask {
    Audio95561 audio;

    Audio95561CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean itemHasBeenUpdated;
        // A missing playlist or cache service ends the run with false, so onPostExecute makes no
        // adapter call.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            itemHasBeenUpdated = false;
            return new Boolean(itemHasBeenUpdated);
        }
        boolean autoRelease = Prefs.isAutoReleaseEnabled();
        boolean autoDownload = Prefs.isAutoDownloadEnabled();
        if (this.audio.audioService != null) {
            Playlist activePlaylist = this.audio.audioService.getPlaylist();
            boolean sameListActive = this.audio.playlist.isSamePlaylist(activePlaylist);
            // The service's current item is used only when the service plays this same playlist;
            // otherwise AudioItem.empty() is compared, and sameListActive guards every later test
            // of currentItem anyway.
            AudioItem current = sameListActive ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.audio.playlist.size();
            itemHasBeenUpdated = false;
            for (int position = 0; position < size; position++) {
                // Tested before every item; once cancel() is called, AsyncTask delivers
                // onCancelled rather than onPostExecute, so partial work never triggers a redraw.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.audio.playlist.getItem(position);
                if (item != null) {
                    String id = item.getId();
                    boolean currentItem = item.isSameItem(current);
                    if (this.audio.audioCacheService.contains(id)) {
                        CacheItem cached = this.audio.audioCacheService.getItem(id);
                        if (cached.isCompleted()) {
                            // A completed flag is cleared only when auto-release is on and the item's
                            // file is no longer cached.
                            if (autoRelease && !this.audio.isCached(id)) {
                                this.audio.audioCacheService.setCompleted(id, false);
                                itemHasBeenUpdated = true;
                            }
                        }
                        DownloadStatus state = cached.getState();
                        // Queued entries start a download only when auto-download is on and the
                        // item is downloadable and not a live stream. This branch never sets the
                        // update flag.
                        if (autoDownload && state == DownloadStatus.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                this.audio.audioCacheService.startDownload(item.getId(), false, false);
                            }
                        } else if ((state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING) && (!sameListActive || !currentItem)) {
                            this.audio.audioCacheService.setStatus(id, DownloadStatus.STOPPED);
                            itemHasBeenUpdated = true;
                        }
                    }
                    // Applies even when the current item has no cache record, and after the reset
                    // above. While the service is playing or paused, the current item ends as
                    // STREAMING, PLAYING or PAUSED; in any other state it is left as is.
                    if (sameListActive && currentItem) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(id, DownloadStatus.STREAMING);
                                itemHasBeenUpdated = true;
                            } else {
                                this.audio.audioCacheService.setStatus(id, DownloadStatus.PLAYING);
                                itemHasBeenUpdated = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(id, DownloadStatus.PAUSED);
                            itemHasBeenUpdated = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service, only completed flags are released: no downloads start
            // and no statuses are touched.
            int size = this.audio.playlist.size();
            itemHasBeenUpdated = false;
            for (int position = 0; position < size; position++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.audio.playlist.getItem(position);
                if (item != null) {
                    String cacheId = item.getId();
                    if (this.audio.audioCacheService.contains(cacheId)) {
                        if (this.audio.audioCacheService.getItem(cacheId).isCompleted()) {
                            if (autoRelease && !this.audio.isCached(cacheId)) {
                                this.audio.audioCacheService.setCompleted(cacheId, false);
                                itemHasBeenUpdated = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(itemHasBeenUpdated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Redraws only when the run was not cancelled and changed something; the adapter must be a
        // BaseAdapter, and a null adapter is skipped.
        Boolean updated = (Boolean) result;
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
