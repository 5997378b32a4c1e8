/*
 * The single callback a tag lookup uses to hand its result back to the screen.
 */
package com.velreNo.MaherZain2016;

/**
 * Receives the tags read by MetadataLoader or UrlMetadataTask, on the UI thread.
 */
interface TrackInfoListener {
    void onInfoLoaded(TrackMetadata info);
}
