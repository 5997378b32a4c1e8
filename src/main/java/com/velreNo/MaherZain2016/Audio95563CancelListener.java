/*
 * Clears the showingTrackInfo flag on Audio95563 whenever a dialog that uses this listener is
 * cancelled, for example with the back key.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95563CancelListener
implements DialogInterface.OnCancelListener
{
	
	final Audio95563	audio;
	
	Audio95563CancelListener(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
