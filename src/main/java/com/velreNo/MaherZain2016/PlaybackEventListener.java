/*
 * A listener can tell a failed fetch inside onTrackResolved by comparing the source with
 * StreamSource.none() by identity.
 */
package com.velreNo.MaherZain2016;

/**
 * Receives a live stream's status from MetadataFetchTask, on the UI thread. On failure
 * onPlaybackError comes first with the URL as given to the task (code -1: I/O or HTTP failure,
 * -3: unparseable page), then onTrackResolved with StreamSource.none().
 */
interface PlaybackEventListener {
    void onTrackResolved(StreamSource source);

    void onPlaybackError(String url, int code);
}
