package com.velreNo.MaherZain2016;

final class PlayTrackRunnable implements Runnable {
    final Audio95560 audio;
    final AudioItem item;
    final StreamSource source;

    PlayTrackRunnable(Audio95560 audio, AudioItem item, StreamSource source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and showingTrackInfo is set before dialog 2 is shown, in this fixed
        // order.
        audio.removeDialog(3);
        audio.fillTrackInfo(item, source);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
