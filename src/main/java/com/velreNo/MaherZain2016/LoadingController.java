/*
 * A Handler on the main looper posts the blink runnable. Each run calls the toggle and posts
 * itself again while blinking is still true.
 */
package com.velreNo.MaherZain2016;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the current-time label while playback is paused: runs the screen's toggle runnable on the
 * UI thread every half second between startBlinking and stopBlinking. The toggle does not
 * reschedule itself; after stopBlinking the screen makes the label visible again.
 */
final class LoadingController {
    private static final int INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    /**
     * Both ends the repost loop and keeps startBlinking from posting a second chain while one is
     * running.
     */
    private boolean blinking;

    LoadingController(final Runnable toggle) {
        blink = new Runnable() {
            @Override
            public void run() {
                if (blinking) {
                    toggle.run();
                    handler.postDelayed(this, INTERVAL_MS);
                }
            }
        };
    }

    void startBlinking() {
        if (!blinking) {
            blinking = true;
            handler.post(blink);
        }
    }

    void stopBlinking() {
        blinking = false;
        // removeCallbacks drops a post that is waiting, and the cleared flag keeps a run already
        // under way from posting again.
        handler.removeCallbacks(blink);
    }
}
