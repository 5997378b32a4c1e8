package com.velreNo.MaherZain2016;

final class Audio95560ShowTrackRunnable implements Runnable {
    final Audio95560 audio;
    final AudioItem item;

    Audio95560ShowTrackRunnable(Audio95560 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfo();
        this.audio.cancelTrackInfoLoad();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoExtra = this.item.getDetails();
        this.audio.prepareTrackInfo();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
