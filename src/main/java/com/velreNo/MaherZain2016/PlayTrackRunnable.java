package com.velreNo.MaherZain2016;

final class PlayTrackRunnable implements Runnable {
    final Audio95560 audio;
    final AudioItem item;
    final PlayCallback callback;

    PlayTrackRunnable(Audio95560 audio, AudioItem item, PlayCallback callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and preparing is set before dialog 2 is shown. The access$ calls run
        // in this fixed order.
        audio.removeDialog(3);
        Audio95560.access$3200(audio, item, callback);
        Audio95560.access$4600(audio);
        audio.preparing = true;
        audio.showDialog(2);
        Audio95560.access$4100(audio, item.getName());
    }
}
