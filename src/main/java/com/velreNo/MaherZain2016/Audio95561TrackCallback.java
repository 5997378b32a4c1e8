/*
 * Passes playback events for one fixed item to the host: a resolved stream source goes to
 * showTrackInfo, and parse or I/O errors record their source.
 */
package com.velreNo.MaherZain2016;

final class Audio95561TrackCallback implements PlaybackEventListener {
    final Audio95561 audio;
    final AudioItem item;

    Audio95561TrackCallback(Audio95561 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackResolved(StreamSource resolved) {
        // The item captured at construction, not the service's current item, is paired with the
        // resolved source.
        this.audio.showTrackInfo(this.item, resolved);
    }

    @Override
    public final void onPlaybackError(String source, int errorCode) {
        new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(source);
        // Only codes -3 and -1 store the source in lastBad7Html; every other code is ignored.
        switch (errorCode) {
            case MetadataFetchTask.ERROR_PARSE:
            case MetadataFetchTask.ERROR_IO:
                this.audio.lastBad7Html = source;
                return;
            default:
                return;
        }
    }
}
