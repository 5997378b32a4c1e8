/*
 * Runs on Audio95640 to show the info for one AudioItem and its StreamSource. It drops dialog 3,
 * fills the info through postTrackInfo, resets the scroll position and opens dialog 2.
 */
package com.velreNo.MaherZain2016;

final class Audio95640ShowTrackInfoRunnable implements Runnable {
    final Audio95640 audio;
    final AudioItem item;
    final StreamSource source;

    Audio95640ShowTrackInfoRunnable(Audio95640 audio, AudioItem item, StreamSource source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and showingTrackInfo is set before dialog 2 is shown. The static
        // calls run in this fixed order.
        audio.removeDialog(3);
        Audio95640.postTrackInfo(audio, item, source);
        Audio95640.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
