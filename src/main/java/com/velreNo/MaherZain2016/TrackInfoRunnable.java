/*
 * Shows the track info for one playlist item on an Audio95562 screen: removes the lookup dialog,
 * has the screen fill its fields from the item and stream data, then opens the info dialog.
 */
package com.velreNo.MaherZain2016;

/**
 * Replaces dialog 3 with dialog 2 for the given track.
 */
final class TrackInfoRunnable
implements Runnable
{
	
	final Audio95562 audio;
	final AudioItem  item;
	final StreamSource streamData;
	
	TrackInfoRunnable(final Audio95562 audio, final AudioItem item, final StreamSource streamData)
	{
		super();
		this.audio = audio;
		this.item = item;
		this.streamData = streamData;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(Audio95562.DIALOG_GETTING_TRACK_INFO);
		audio.fillTrackInfo(item, streamData);
		// Resets scrollY so an earlier track's scroll offset is not carried into the new dialog.
		this.audio.scrollY = 0;
		// Set before showDialog(2), so the flag is already true when the dialog opens.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(Audio95562.DIALOG_TRACK_INFO);
	}
}
