/*
 * Works as an IntentService. onStartCommand runs on the main thread for every intent and records
 * cancels in the cancelled set, while onHandleIntent runs the queued requests one at a time on the
 * worker thread. Each request checks the target and opens the connection, then checks the status
 * code and MIME type. It copies the body to the temp file as long as no cancel is noted, then
 * deletes the temp file, renames it or reports an error. Every outcome is answered with a
 * broadcast that carries FROM_URI.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request after another, and reports through
 * FileDownloader.broadcast.DOWNLOADING, DOWNLOADED, CANCELLED and ERROR. The body goes to TO_PATH
 * + ".tmp" first, so TO_PATH only ever holds a whole file. A response whose MIME type is in
 * UNACCEPTABLE_MIME_TYPES is refused.
 */
public class FileDownloader extends IntentService {
	/**
	 * Prefix of every extra key in requests and answers, for example EXTRA + "FROM_URI".
	 */
	static final String EXTRA = "com.velreNo.MaherZain2016.extra.";
	static final String CANCEL = "com.velreNo.MaherZain2016.FileDownloader.action.CANCEL";

	/** Uris whose download is to stop; written on the main thread, read by the download. */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL is noted here, not in the queue, so that it reaches the download that runs now. A
	 * new request for a uri forgets an earlier cancel of it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String uri = intent != null ? intent.getStringExtra(EXTRA + "FROM_URI") : null;
		if (uri != null) {
			if (CANCEL.equals(intent.getAction())) cancelled.add(uri);
			else cancelled.remove(uri);
		}
		// Every intent, CANCEL included, still goes into the queue; onHandleIntent drops intents
		// that have an action, so only plain download requests do work there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() != null) return;
		final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
		final String path = intent.getStringExtra(EXTRA + "TO_PATH");
		final File target = new File(path);
		// Without OVERWRITE, an existing target is answered as DOWNLOADED with no network request,
		// and the request's AUTOPLAY is passed on.
		if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && target.exists()) {
			broadcast("DOWNLOADED", uri, path, intent);
			return;
		}
		final File temp = new File(path + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			// Connecting may take up to 15 s and each read up to 30 s. A timeout raises an
			// IOException, which the catch below turns into an ERROR broadcast.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null) connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				error(uri, "HTTP " + code + " for " + uri);
				return;
			}
			final String type = connection.getContentType();
			final ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			// Only the type before any parameters is compared, and it is lower-cased first, so
			// "Audio/MPEG; charset=x" is looked up as "audio/mpeg". The refused list therefore has
			// to hold lower-case types.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
				error(uri, "Unacceptable MIME type " + type + " for " + uri);
				return;
			}
			// DOWNLOADING carries no AUTOPLAY, because no request is passed.
			broadcast("DOWNLOADING", uri, path, null);
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(temp);
			try {
				final byte[] buffer = new byte[8192];
				// The cancel set is checked before each read, so a cancel stops the copy within
				// one 8192-byte buffer; a read that stalls is still bounded only by the read
				// timeout.
				int n;
				while (!cancelled.contains(uri) && (n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			// remove both tests for the cancel and clears it, so a later request for the same uri
			// is not blocked by it.
			if (cancelled.remove(uri)) {
				temp.delete();
				broadcast("CANCELLED", uri, null, null);
			} else if (temp.renameTo(target)) {
				broadcast("DOWNLOADED", uri, path, intent);
			} else {
				error(uri, "Cannot write " + path);
			}
		} catch (IOException e) {
			// A failure while connecting, reading or writing removes any partial temp file before
			// the error is reported.
			temp.delete();
			error(uri, e.toString());
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * ERROR answers carry only FROM_URI and ERROR_MESSAGE, never TO_PATH or AUTOPLAY.
	 */
	private void error(String uri, String message) {
		final Intent answer = new Intent("com.velreNo.MaherZain2016.FileDownloader.broadcast.ERROR");
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra(EXTRA + "FROM_URI", uri);
		answer.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(answer);
	}

	/** AUTOPLAY is copied from request when it is given. */
	private void broadcast(String result, String uri, String path, Intent request) {
		final Intent answer = new Intent("com.velreNo.MaherZain2016.FileDownloader.broadcast." + result);
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra(EXTRA + "FROM_URI", uri);
		if (path != null) answer.putExtra(EXTRA + "TO_PATH", path);
		if (request != null) answer.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		sendBroadcast(answer);
	}
}
