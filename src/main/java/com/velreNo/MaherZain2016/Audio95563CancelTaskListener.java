/*
 * Handles the cancel of an Audio95563 dialog by stopping whatever lookup Audio95563 is running.
 * When no task is running (currentTask is null), nothing happens at all, and dialog 3 is not
 * removed.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95563CancelTaskListener
implements DialogInterface.OnCancelListener
{
	
	final Audio95563	audio;
	
	Audio95563CancelTaskListener(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// Cancelling the progress dialog cancels the running lookup and tears down dialog 3.
		if (this.audio.currentTask != null)
		{
			// cancel(true) lets the task's thread be interrupted; pendingItem and currentTask are
			// nulled next, so that no reference to the cancelled task or its item is kept.
			this.audio.currentTask.cancel(true);
			this.audio.pendingItem = null;
			this.audio.currentTask = null;
			this.audio.removeDialog(Audio95563.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
