/*
 * Ends the track-info wait on Audio95640 when no info came. It has to run on the UI thread,
 * because it removes a dialog and shows a toast.
 */
package com.velreNo.MaherZain2016;

import android.widget.Toast;

final class NoTrackInfoRunnable
implements Runnable
{
	
	final Audio95640 audio;
	
	NoTrackInfoRunnable(final Audio95640 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		// Removes dialog 3, then shows a long toast saying the track info could not be fetched.
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
