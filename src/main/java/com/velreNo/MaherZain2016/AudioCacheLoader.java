/*
 * Loads a saved AudioCacheMap in the background for whoever starts the service with a FILENAME
 * extra, and reports the outcome only by broadcast.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to FILENAME, on its own thread, and answers with
 * AudioCacheLoader.broadcast.LOADED (FILENAME, AUDIO_CACHE) or ERROR (FILENAME). A file that was
 * never saved loads as an empty map, so that the first cache gets a file to be saved to.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
		final Intent answer = new Intent("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache = new AudioCacheMap();
			// getFileStreamPath resolves the name inside the app's private files directory, the
			// same place where AudioCacheSaver's openFileOutput writes it.
			final File file = getFileStreamPath(filename);
			if (file.exists()) {
				final DataInputStream in = new DataInputStream(openFileInput(filename));
				try {
					// The stream is closed in finally, so a read error still releases the file
					// before the catch below turns the answer into ERROR.
					cache = AudioCacheMap.readFrom(in);
				} finally {
					in.close();
				}
			}
			answer.putExtra("com.velreNo.MaherZain2016.extra.AUDIO_CACHE", cache);
		} catch (IOException | RuntimeException e) {
			answer.setAction("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.ERROR");
		}
		// FILENAME is added on both paths, so a receiver can match either answer to its request.
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
		sendBroadcast(answer);
	}
}
