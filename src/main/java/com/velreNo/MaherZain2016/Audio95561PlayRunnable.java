package com.velreNo.MaherZain2016;

final class Audio95561PlayRunnable implements Runnable {
    final Audio95561 audio;
    final AudioItem item;
    final StreamSource callback;

    Audio95561PlayRunnable(Audio95561 audio, AudioItem item, StreamSource callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, callback);
        this.audio.prepareTrackInfo();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.setTrackTitle(this.item.getId());
    }
}
