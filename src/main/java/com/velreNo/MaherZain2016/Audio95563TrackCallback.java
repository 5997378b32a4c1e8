/*
 * Forwards playback events for one AudioItem to Audio95563. A resolved stream goes to
 * postTrackInfo together with the item the callback was built for, and certain error codes record
 * the failing URL in lastBad7Html, while all other codes are ignored.
 */
package com.velreNo.MaherZain2016;

/**
 * Shows the item's track info once its stream's status page has loaded.
 */
final class Audio95563TrackCallback
implements PlaybackEventListener
{
	
	final Audio95563	audio;
	final AudioItem	item;
	
	Audio95563TrackCallback(final Audio95563 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackResolved(final StreamSource stream)
	{
		this.audio.postTrackInfo(this.item, stream);
	}
	
	@Override
	public final void onPlaybackError(final String url, final int statusCode)
	{
		// Codes -3 and -1 mark the URL bad, so it is not fetched again.
		if (statusCode == -3 || statusCode == -1)
		{
			this.audio.lastBad7Html = url;
		}
	}
}
