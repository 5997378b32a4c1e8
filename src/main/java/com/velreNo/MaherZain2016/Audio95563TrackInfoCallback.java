/*
 * Receives the looked-up TrackMetadata for one AudioItem, copies it into Audio95563's trackInfo
 * fields and then opens dialog 2 with them.
 */
package com.velreNo.MaherZain2016;

/**
 * After dialog 3 and the current task are cleared, shows dialog 2 with the looked-up track info.
 */
final class Audio95563TrackInfoCallback
implements TrackInfoListener
{
	
	final Audio95563	audio;
	final AudioItem	item;
	
	Audio95563TrackInfoCallback(final Audio95563 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(final TrackMetadata info)
	{
		// The progress dialog and the task references are cleared before the fields are filled, so
		// Audio95563 no longer holds a running lookup when dialog 2 opens.
		this.audio.removeDialog(Audio95563.DIALOG_GETTING_TRACK_INFO);
		this.audio.currentTask = null;
		this.audio.pendingItem = null;
		// With null info, artist, album and year are blanked so an earlier track's values don't
		// linger. Title and description always come from the item.
		this.audio.trackInfoTitle = item.getTitle();
		this.audio.trackInfoArtist = info != null ? info.getArtist() : "";
		this.audio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		this.audio.trackInfoYear = info != null ? info.getYear() : "";
		// trackInfoShoutcast is always blank on this path, whatever the metadata holds.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = item.getDescription();
		// scrollY goes back to 0 so that dialog 2 opens at the top instead of where an earlier
		// track's info was scrolled to.
		this.audio.scrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(Audio95563.DIALOG_TRACK_INFO);
	}
}
