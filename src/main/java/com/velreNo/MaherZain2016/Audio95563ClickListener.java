/*
 * Clears Audio95563's showingTrackInfo flag when any button of a dialog that uses this listener is
 * clicked; which button it was does not matter.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95563ClickListener
implements DialogInterface.OnClickListener
{
	
	final Audio95563	audio;
	
	Audio95563ClickListener(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.audio.showingTrackInfo = false;
	}
}
