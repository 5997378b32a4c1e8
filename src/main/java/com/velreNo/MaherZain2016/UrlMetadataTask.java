/*
 * Runs one tag lookup as an AsyncTask: execute is given one source, doInBackground reads it with a
 * MediaMetadataRetriever that is released on every path, and the result comes back in
 * onPostExecute. The listener is the only state the task holds; onCancelled clears it, so a
 * cancelled task does not call back.
 */
package com.velreNo.MaherZain2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * MetadataLoader's job for a file given by its URL or path: reads its tags off the UI thread and
 * hands them to the listener on the UI thread unless the task was cancelled. A source that cannot
 * be read gives TrackMetadata.empty().
 */
final class UrlMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements InfoTask {
    /**
     * Not final, because onCancelled sets it to null.
     */
    private TrackInfoListener listener;

    UrlMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first argument is read, and the header map is empty.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return MetadataLoader.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // Sits in finally so the retriever is released on both the success and the failure
                // path; a failing release is ignored.
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata result) {
        // Both checks guard the callback, so a cancelled task never delivers its result.
        if (!isCancelled() && listener != null) {
            listener.onInfoLoaded(result);
        }
    }
}
