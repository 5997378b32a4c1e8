/*
 * Copies the service's playback position into the Audio95563 seek bar and time label, then reposts
 * progressUpdater after 1000 ms while playback continues.
 */
package com.velreNo.MaherZain2016;

final class AltProgressUpdateRunnable
implements Runnable
{
	
	final Audio95563 audio;
	
	AltProgressUpdateRunnable(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (this.audio.audioService != null)
		{
			if (this.audio.seekBar != null)
			{
				final int currentPosition = this.audio.audioService.getPosition();
				// A position of -1 is shown as "0:00" instead of a formatted time.
				if (currentPosition != -1)
				{
					this.audio.seekBar.setProgress(currentPosition);
					this.audio.setCurrentTime(TimeFormatter.format(currentPosition));
				}
				else
				{
					this.audio.seekBar.setProgress(currentPosition);
					this.audio.setCurrentTime("0:00");
				}
				// Once playback pauses or stops, no further update is posted, so the loop ends
				// until progressUpdater is posted again.
				if (this.audio.audioService.isPlaying())
				{
					this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
				}
			}
		}
	}
}
