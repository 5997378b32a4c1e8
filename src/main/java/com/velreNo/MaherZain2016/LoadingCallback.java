/*
 * Toggle that LoadingController runs to blink the screen's timeCurrent label; blinkVisible on
 * Audio95640 keeps the state between runs.
 */
package com.velreNo.MaherZain2016;

import android.view.View;

/**
 * Each run applies the current flag and then flips it, so visibility alternates between runs. It
 * does not reschedule itself.
 */
final class LoadingCallback implements Runnable {
    final Audio95640 audio;

    LoadingCallback(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // When there is no label, the flag is left unflipped as well.
        if (audio.timeCurrent == null) {
            return;
        }
        if (audio.blinkVisible) {
            audio.timeCurrent.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrent.setVisibility(View.INVISIBLE);
        }
        audio.blinkVisible = !(audio.blinkVisible);
    }
}
