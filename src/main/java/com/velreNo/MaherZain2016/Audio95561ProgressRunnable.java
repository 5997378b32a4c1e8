/*
 * Updates the seek bar and time label from the service's position, then reposts the host's
 * progressUpdater after 1000 ms while the service is playing.
 */
package com.velreNo.MaherZain2016;

final class Audio95561ProgressRunnable implements Runnable {
    final Audio95561 audio;

    Audio95561ProgressRunnable(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Nothing happens, and nothing is reposted, without a service or a seek bar.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int current = this.audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted time.
                if (current != -1) {
                    this.audio.seekBar.setProgress(current);
                    this.audio.setCurrentTime(TimeFormatter.format(current));
                } else {
                    this.audio.seekBar.setProgress(current);
                    this.audio.setCurrentTime("0:00");
                }
                // No repost once playback stops, so the update loop ends by itself.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
