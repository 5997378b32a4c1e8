/*
 * Swaps dialog 3 for dialog 2 after the host's setTrackInfo has filled the fields from the item
 * and its stream source.
 */
package com.velreNo.MaherZain2016;

final class Audio95561PlayRunnable implements Runnable {
    final Audio95561 audio;
    final AudioItem item;
    final StreamSource source;

    Audio95561PlayRunnable(Audio95561 audio, AudioItem item, StreamSource source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.source);
        // Scroll resets to the top and showingTrackInfo is raised before showDialog runs.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
