package com.velreNo.MaherZain2016;

/**
 * Starts playback of the item once its stream has loaded.
 */
final class TrackLoadCallback
implements PlaybackEventListener
{
	
	final Audio95562	audio;
	final AudioItem	item;
	
	TrackLoadCallback(final Audio95562 audio, final AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(final StreamSource stream)
	{
		this.audio.startPlayback(this.item, stream);
	}
	
	@Override
	public final void onLoadError(final String data, final int statusCode)
	{
		// Only status codes -3 and -1 keep the returned data in lastHtml. Every other code is
		// ignored.
		switch (statusCode)
		{
		case -3:
		case -1:
			this.audio.lastHtml = data;
			break;
		default:
			break;
		}
	}
}
