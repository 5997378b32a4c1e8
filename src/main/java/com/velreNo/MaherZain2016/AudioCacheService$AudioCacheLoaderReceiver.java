/*
 * Applies the cache loader's replies to the shared AudioCacheService state. A LOADED, CANCELLED or
 * ERROR broadcast counts only when its file name equals service.loadingFile, so a reply naming any
 * other file is ignored. Each accepted reply relays a matching broadcast to clients and then
 * clears loading and loadingFile, so a later load of the same name is not skipped as a duplicate.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.loadingFile)) {
					// Records the loaded file as the one queueCacheOperation and onDestroy later
					// save this cache back to.
					service.pendingSaveFile = file;
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.velreNo.MaherZain2016.extra.AUDIO_CACHE");
					if (file.equals(service.pendingLoadFile))
						service.pendingLoadFile = "";
					// The received map replaces the old one, so a listener bound to the service is
					// attached to it before clients hear it is loaded.
					service.cache.setListener(new CacheMapListener(service));
					service.broadcastLoaded(file);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.loadingFile)) {
					service.broadcastCancelled(file);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.loadingFile)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}
