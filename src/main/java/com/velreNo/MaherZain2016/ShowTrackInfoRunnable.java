/*
 * Shows the track info dialog for an item using only its own title and description: it closes the
 * loading dialog, clears the task and pending item, blanks the other info fields and resets the
 * scroll offset.
 */
package com.velreNo.MaherZain2016;

final class ShowTrackInfoRunnable
implements Runnable
{
	
	final Audio95562	audio;
	final AudioItem	item;
	
	ShowTrackInfoRunnable(final Audio95562 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(Audio95562.DIALOG_GETTING_TRACK_INFO);
		this.audio.currentTask = null;
		this.audio.pendingItem = null;
		this.audio.trackInfoTitle = item.getTitle();
		// Blanking these keeps values from a previously shown track out of this dialog.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = item.getDescription();
		this.audio.scrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(Audio95562.DIALOG_TRACK_INFO);
	}
}
