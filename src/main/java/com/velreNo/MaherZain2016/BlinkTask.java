/*
 * Each run shows or hides the activity's current-time label from blinkVisible and then flips the
 * flag, so repeated runs make the label blink.
 */
package com.velreNo.MaherZain2016;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio95560 audio;

    BlinkTask(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeText == null) {
            return;
        }
        if (audio.blinkVisible) {
            audio.currentTimeText.setVisibility(View.VISIBLE);
        } else {
            audio.currentTimeText.setVisibility(View.INVISIBLE);
        }
        // The flip comes after the visibility change, so each run uses the state left by the
        // previous one.
        audio.blinkVisible = !(audio.blinkVisible);
    }
}
