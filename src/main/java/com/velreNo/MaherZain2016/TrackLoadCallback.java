package com.velreNo.MaherZain2016;

/**
 * Shows the item's track info once its stream's status page has loaded.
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
	public final void onTrackResolved(final StreamSource stream)
	{
		this.audio.postTrackInfo(this.item, stream);
	}
	
	@Override
	public final void onPlaybackError(final String url, final int statusCode)
	{
		// Only status codes -3 and -1 keep the URL in lastBad7Html. Every other code is
		// ignored.
		switch (statusCode)
		{
		case MetadataFetchTask.ERROR_PARSE:
		case MetadataFetchTask.ERROR_IO:
			this.audio.lastBad7Html = url;
			break;
		default:
			break;
		}
	}
}
