/*
 * Receives loaded track metadata for an item, fills the Audio95562 track info fields from it and
 * from the item, then swaps the loading dialog for the track info dialog.
 */
package com.velreNo.MaherZain2016;

final class TrackInfoCallback
implements TrackInfoListener
{
	
	final Audio95562	audio;
	final AudioItem	item;
	
	TrackInfoCallback(final Audio95562 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(final TrackMetadata info)
	{
		this.audio.removeDialog(Audio95562.DIALOG_GETTING_TRACK_INFO);
		this.audio.currentTask = null;
		this.audio.trackInfoTitle = item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year blank; the shoutcast
		// field is blank either way.
		if (info != null)
		{
			this.audio.trackInfoArtist = info.getArtist();
			this.audio.trackInfoAlbum = info.getAlbum();
			this.audio.trackInfoYear = info.getYear();
		}
		else
		{
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = item.getDescription();
		this.audio.scrollY = 0;
		this.audio.showingTrackInfo = true;
		// pendingItem is cleared after the fields are filled and just before the dialog is shown,
		// while currentTask was already cleared at the start.
		this.audio.pendingItem = null;
		this.audio.showDialog(Audio95562.DIALOG_TRACK_INFO);
	}
}
