/*
 * When the track info loading dialog is cancelled, stops the running info task with interruption
 * allowed, forgets the pending item and removes the dialog; with no task running nothing is done.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class CancelLoadListener
implements DialogInterface.OnCancelListener
{
	
	final Audio95562	audio;
	
	CancelLoadListener(final Audio95562 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (this.audio.currentTask != null)
		{
			this.audio.currentTask.cancel(true);
			this.audio.pendingItem = null;
			this.audio.currentTask = null;
			this.audio.removeDialog(Audio95562.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
