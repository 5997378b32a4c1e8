/*
 * Seek bar listener that acts only on user drags. It seeks the service when
 * isPlayingThisPlaylist() is true and always updates the time label. Progress set from code, such
 * as by ProgressUpdater, arrives with fromUser false and causes no seek.
 */
package com.velreNo.MaherZain2016;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95560 audio;

    SeekListener(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Without a service, a drag changes neither the playback position nor the label.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the drag even when isPlayingThisPlaylist() is false.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
     }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
