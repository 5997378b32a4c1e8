/*
 * Passes playback events for one fixed item to the host: a resolved stream source goes to
 * updateTrackInfo, and certain errors record their source.
 */
package com.velreNo.MaherZain2016;

final class Audio95560TrackCallback implements PlaybackEventListener {
    final Audio95560 audio;
    final AudioItem item;

    Audio95560TrackCallback(Audio95560 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackResolved(StreamSource resolved) {
        // The item captured at construction, not whatever the service plays now, is paired with
        // the resolved source.
        this.audio.updateTrackInfo(this.item, resolved);
    }

    @Override
    public final void onPlaybackError(String source, int errorCode) {
        new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(source);
        // Only codes -3 and -1 store the source in lastBad7Html; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastBad7Html = source;
                return;
            default:
                return;
        }
    }
}
