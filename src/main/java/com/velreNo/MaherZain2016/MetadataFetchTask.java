/*
 * doInBackground fetches the status page and parse turns its body into a StreamSource; any failure
 * code is kept in error for onPostExecute. On the UI thread, the listener gets onPlaybackError
 * with the stream url and code when there is no result, and onTrackResolved in every case.
 * Cancelling nulls the listener, so a result that arrives late goes nowhere.
 */
package com.velreNo.MaherZain2016;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast v1 status page (scheme://host:port/7.html of the stream URL)
 * off the UI thread and answers the listener on the UI thread unless cancelled. The page body is
 * "current,status,peak,max,unique,bitrate,song title".
 */
final class MetadataFetchTask extends AsyncTask<String, Void, StreamSource> implements InfoTask {
    /** The page could not be fetched (I/O error or HTTP status other than 200). */
    static final int ERROR_IO = -1;
    /** The page came but holds no status line. */
    static final int ERROR_PARSE = -3;

    private PlaybackEventListener listener;
    /**
     * url and error are written on the worker thread and read in onPostExecute; AsyncTask makes
     * those writes visible there.
     */
    private String url;
    private int error;

    MetadataFetchTask(PlaybackEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamSource doInBackground(String... urls) {
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // SHOUTcast v1 sends the audio instead of the page unless the client looks like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_IO;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                page.write(buffer, 0, n);
            }
            in.close();
            StreamSource source = parse(page.toString("UTF-8"));
            if (source == null) {
                error = ERROR_PARSE;
            }
            return source;
        } catch (IOException | RuntimeException e) {
            error = ERROR_IO;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The status between <body> and </body>; missing fields give 0 or "", and the song title keeps
     * its commas. Null when there is no body or a count is not a number.
     */
    static StreamSource parse(String page) {
        // Tags are found on a lower-cased copy so that <BODY> matches too, while the fields are
        // cut from the original page to keep the title's case.
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        // Searching from start finds the closing tag after the opening one; a start of -1 is
        // treated by indexOf as 0.
        int end = lower.indexOf("</body>", start);
        if (start < 0 || end < 0) {
            return null;
        }
        // A limit of 7 keeps commas in the song title: "5,1,10,32,4,128,A, B" gives the counts 5,
        // 1, 10, 32, 4, 128 and the title "A, B".
        String[] fields = page.substring(start + "<body>".length(), end).trim().split(",", 7);
        int[] counts = new int[6];
        try {
            for (int i = 0; i < counts.length && i < fields.length; i++) {
                String field = fields[i].trim();
                counts[i] = field.length() == 0 ? 0 : Integer.parseInt(field);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamSource(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5],
                fields.length == 7 ? fields[6] : "");
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamSource result) {
        if (isCancelled() || listener == null) {
            return;
        }
        if (result == null) {
            listener.onPlaybackError(url, error);
            // The screen still shows the item, without stream values, which ends its progress dialog.
            result = StreamSource.none();
        }
        listener.onTrackResolved(result);
    }
}
