package com.velreNo.MaherZain2016;

/**
 * Replaces dialog 3 with dialog 2 for the given track.
 */
final class TrackInfoRunnable
implements Runnable
{
	
	final Audio95562 audio;
	final AudioItem  item;
	final StreamSource callback;
	
	TrackInfoRunnable(final Audio95562 audio, final AudioItem item, final StreamSource callback)
	{
		super();
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		audio.fillTrackInfo(item, callback);
		this.audio.scrollY = 0;
		// Set before showDialog(2), so the flag is already true when the dialog opens.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
