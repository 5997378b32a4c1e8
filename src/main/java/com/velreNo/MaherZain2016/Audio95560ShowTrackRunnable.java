/*
 * Shows track info built from the item alone, with no fetched metadata.
 */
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
        // Dialog 3 is removed and the pending fetch state cleared before dialog 2 opens, so the
        // next request starts fresh.
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast become empty strings rather than keeping a previous
        // track's values.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
