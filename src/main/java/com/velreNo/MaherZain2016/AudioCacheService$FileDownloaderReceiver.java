/*
 * Copies download progress from the file downloader into the service's cache map and re-announces
 * it under the cache's own broadcast actions. Each branch acts only on a non-empty FROM_URI that
 * the cache already contains, so broadcasts for unknown items change nothing. DOWNLOADING sets the
 * status and notifies clients. DOWNLOADED also marks the item completed and passes the autoplay
 * flag on. CANCELLED only records the status, and ERROR records it and forwards the downloader's
 * message.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.velreNo.MaherZain2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");
				// service.cache is used without a null check, which holds because onDestroy
				// unregisters this receiver before it sets cache to null.
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					final String filename = intent.getStringExtra("com.velreNo.MaherZain2016.extra.TO_PATH");
					service.cache.setStatus(uri, DownloadStatus.DOWNLOADING);
					service.broadcastDownloading(uri, filename);
				}
			}
			if ("com.velreNo.MaherZain2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					final String filename = intent.getStringExtra("com.velreNo.MaherZain2016.extra.TO_PATH");
					// Both the completed flag and the status are set; deleteCached clears the flag
					// again if the file later turns out to be missing.
					service.cache.setCompleted(uri, true);
					service.cache.setStatus(uri, DownloadStatus.DOWNLOADED);
					final boolean autoplay = intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false);
					service.broadcastDownloaded(uri, filename, autoplay);
				}
			} else if ("com.velreNo.MaherZain2016.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					service.cache.setStatus(uri, DownloadStatus.CANCELLED);
				}
			} else if ("com.velreNo.MaherZain2016.FileDownloader.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					service.cache.setStatus(uri, DownloadStatus.ERROR);
					// A missing or empty message falls back to broadcastError, which sends the
					// same ERROR action with an empty FILE extra.
					String msg = intent.getStringExtra("com.velreNo.MaherZain2016.extra.ERROR_MESSAGE");
					if (msg != null && msg.length()>0) {
						service.broadcastFileError(msg);
					}
					else {
						service.broadcastError();
					}
				}
			}
		}
	}
