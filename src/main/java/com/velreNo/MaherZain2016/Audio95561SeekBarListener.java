/*
 * Handles user drags on the seek bar: the time label follows the thumb, and the service seeks only
 * while it plays the host's playlist.
 */
package com.velreNo.MaherZain2016;

import android.widget.SeekBar;

final class Audio95561SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95561 audio;

    Audio95561SeekBarListener(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code arrive with fromUser false and are ignored, so progress
        // updates never cause a seek.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
