/*
 * Toggles the Audio95563 current-time label on each run by applying blinkVisible and then flipping
 * it, so successive runs alternate shown and hidden; it never reposts itself, so the caller drives
 * the timing.
 */
package com.velreNo.MaherZain2016;

import android.view.View;

final class AltBlinkRunnable
implements Runnable
{
	
	final Audio95563 audio;
	
	AltBlinkRunnable(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		// Without a time view, neither the visibility nor the flag changes.
		if (this.audio.currentTimeView != null)
		{
			if (this.audio.blinkVisible)
			{
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// When blinkVisible is true, the next run shows the label.
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
