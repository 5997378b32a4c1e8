/*
 * Blinks currentTimeView: each run shows or hides it according to blinkVisible, then flips the
 * flag so the runs alternate.
 */
package com.velreNo.MaherZain2016;

import android.view.View;

final class Audio95561BlinkRunnable implements Runnable {
    final Audio95561 audio;

    Audio95561BlinkRunnable(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view the flag is left unchanged.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so true shows the view now and makes the next run hide it.
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
