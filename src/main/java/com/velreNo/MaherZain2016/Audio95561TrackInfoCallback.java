/*
 * Turns loaded metadata for one item into the host's track-info fields, then replaces dialog 3
 * with dialog 2 scrolled to the top.
 */
package com.velreNo.MaherZain2016;

final class Audio95561TrackInfoCallback implements TrackInfoListener {
    final Audio95561 audio;
    final AudioItem item;

    Audio95561TrackInfoCallback(Audio95561 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackMetadata trackInfo) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog with title and description; artist, album and year
        // become empty strings rather than null.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast is always blanked here, whatever trackInfo holds.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // trackInfoItem is cleared only after the fields are filled, just before dialog 2 is
        // shown.
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
