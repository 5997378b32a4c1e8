/*
 * Turns user drags of the Audio95562 seek bar into seeks on the bound AudioService and keeps the
 * time label in step.
 */
package com.velreNo.MaherZain2016;

import android.widget.SeekBar;

final class ProgressSeekListener
			implements SeekBar.OnSeekBarChangeListener
{
	
	final Audio95562 audio;
	
	ProgressSeekListener(final Audio95562 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Progress set from code arrives with fromUser false, so position updates never seek back
		// into the service; nothing happens before the service is bound.
		if (fromUser && (this.audio.audioService != null))
		{
			// When the service plays another playlist, only the label moves and playback is left
			// alone.
			if (this.audio.isPlayingThisPlaylist())
			{
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{}
}
