/*
 * Cancelling the track info dialog clears showingTrackInfo, the flag set true whenever that dialog
 * is shown.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class DismissCancelListener
implements DialogInterface.OnCancelListener
{
	
	final Audio95562	audio;
	
	DismissCancelListener(final Audio95562 audio)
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
