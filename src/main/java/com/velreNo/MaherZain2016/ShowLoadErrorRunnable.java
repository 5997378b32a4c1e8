/*
 * Closes the track info loading dialog, then shows a long toast saying the track info could not be
 * fetched.
 */
package com.velreNo.MaherZain2016;

import android.widget.Toast;

final class ShowLoadErrorRunnable
implements Runnable
{
	
	final Audio95562 audio;
	
	ShowLoadErrorRunnable(final Audio95562 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(Audio95562.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
