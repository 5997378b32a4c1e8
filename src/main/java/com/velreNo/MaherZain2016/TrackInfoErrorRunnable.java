/*
 * Swaps dialog 3 for dialog 2 when a track's tags are not looked up, filling the shared track
 * fields on audio from the playlist item alone.
 */
package com.velreNo.MaherZain2016;

/**
 * The same display as Audio95640TrackInfoCallback, but without a lookup: only title and
 * description are filled, and every other field is blanked.
 */
final class TrackInfoErrorRunnable
implements Runnable
{
	
	final Audio95640	audio;
	final AudioItem	item;
	
	TrackInfoErrorRunnable(final Audio95640 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		// Drops the finished job and the in-progress state before the fields are rewritten.
		Audio95640.clearInfoTask(this.audio);
		Audio95640.clearGettingTrackInfo(this.audio);
		this.audio.trackTitle = item.getTitle();
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackYear = "";
		this.audio.trackShoutcast = "";
		this.audio.trackDescription = item.getDescription();
		Audio95640.resetTrackInfoScroll(this.audio);
		// The flag is set before showDialog(2), so it is already true when the dialog is built.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
