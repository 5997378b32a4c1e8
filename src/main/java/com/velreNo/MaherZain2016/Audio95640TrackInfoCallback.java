/*
 * Receives the looked-up TrackMetadata for one AudioItem, fills Audio95640's track fields from it
 * and opens dialog 2. Title and description always come from the item; artist, album and year come
 * from the metadata and are blank when it is null.
 */
package com.velreNo.MaherZain2016;

final class Audio95640TrackInfoCallback implements TrackInfoListener {
    final Audio95640 audio;
    final AudioItem item;

    Audio95640TrackInfoCallback(Audio95640 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackMetadata trackInfo) {
        // Dialog 3 is removed first, whatever trackInfo holds.
        this.audio.removeDialog(3);
        Audio95640.clearInfoTask(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackArtist = trackInfo.getArtist();
            this.audio.trackAlbum = trackInfo.getAlbum();
            this.audio.trackYear = trackInfo.getYear();
        } else {
            this.audio.trackArtist = "";
            this.audio.trackAlbum = "";
            this.audio.trackYear = "";
        }
        // trackShoutcast is always blanked on this path.
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.getDescription();
        Audio95640.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio95640.clearGettingTrackInfo(this.audio);
        // All fields are set, the scroll is reset and the getting-info state is cleared before
        // showDialog(2), so dialog 2 opens only after they hold this item's values.
        this.audio.showDialog(2);
    }
}
