/*
 * Refreshes Audio95640's seek bar and current-time label from AudioService's playback position,
 * and reschedules itself on the seek bar's handler. Nothing happens until both the service and the
 * seek bar exist.
 */
package com.velreNo.MaherZain2016;

final class Audio95640ProgressUpdater implements Runnable {
    final Audio95640 audio;

    Audio95640ProgressUpdater(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 means there is none. The label shows "0:00", and the bar's
                // range clamps the -1.
                if (position != -1) {
                    // The bar takes the position in milliseconds as it is, while formatTime turns
                    // the same value into the label text.
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(Audio95640.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                // Reposts itself every 1000 ms only while playing. Once playback stops, it must be
                // posted again to resume updates.
                if (audio.audioService.isPlaying()) {
                    // It reposts audio.progressUpdater rather than this, so the loop depends on
                    // that field holding this runnable.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }
}
