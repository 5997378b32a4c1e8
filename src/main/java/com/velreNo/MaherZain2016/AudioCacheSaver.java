/*
 * Saves an AudioCacheMap on a background thread for a caller that starts the service with FILENAME
 * and AUDIO_CACHE extras; the outcome is reported only as a broadcast.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's private files, on its own thread, and
 * answers with AudioCacheSaver.broadcast.SAVED or ERROR, each carrying FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
		final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.velreNo.MaherZain2016.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier contents of the file instead of appending to them.
			final DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				cache.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			result = "ERROR";
		}
		// The result string picks the action name, so the answer ends in either ".SAVED" or
		// ".ERROR".
		final Intent answer = new Intent("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast." + result);
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
		sendBroadcast(answer);
	}
}
