/*
 * Applies the cache saver's outcome and then starts any load that queueCacheOperation deferred. A
 * SAVED, CANCELLED or ERROR broadcast counts only when its file name equals service.savingFile.
 * Each accepted reply relays the result, clears saving and savingFile, and loads pendingLoadFile
 * when it is non-empty. A load that waits on a save therefore starts once the save ends, whether
 * it succeeded, was cancelled or failed.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastSaved(file);
					service.saving = false;
					service.savingFile = "";
					// savingFile is cleared first. loadCache also blanks pendingLoadFile when it
					// starts that file, and the assignment after it clears the deferral even when
					// loadCache skips the name because it is already loading.
					if(service.pendingLoadFile!=null && service.pendingLoadFile.length()>0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
			else if ("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastCancelled(file);
					service.saving = false;
					service.savingFile = "";
					if(service.pendingLoadFile!=null && service.pendingLoadFile.length()>0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			} else if ("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					if(service.pendingLoadFile!=null && service.pendingLoadFile.length()>0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
		}
	}
