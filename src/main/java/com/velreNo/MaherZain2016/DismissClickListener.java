/*
 * A button press on the track info dialog clears showingTrackInfo, just as cancelling it does.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class DismissClickListener
implements DialogInterface.OnClickListener
{
	
	final Audio95562	audio;
	
	DismissClickListener(final Audio95562 audio)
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
