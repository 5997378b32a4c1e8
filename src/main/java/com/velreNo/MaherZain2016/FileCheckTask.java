/*
 * One-shot task: pass the file paths to execute, and the callback gets a single Boolean on the UI
 * thread.
 */
package com.velreNo.MaherZain2016;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given cached files off the main thread and hands the callback whether they are all
 * gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
	private final PlaybackCallback callback;

	FileCheckTask(PlaybackCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean gone = true;
		for (String path : paths) {
			final File file = new File(path);
			// A file counts as gone when delete succeeds or it was already absent. The &= lets one
			// failure make the whole result false while the loop still tries the remaining paths,
			// and an empty path list gives true.
			gone &= file.delete() || !file.exists();
		}
		return gone;
	}

	@Override
	protected void onPostExecute(Boolean gone) {
		callback.onFileChecked(gone);
	}
}
