/*
 * Restores the host's saved vertical offset trackInfoScrollY on the given ScrollView, always with
 * horizontal offset 0.
 */
package com.velreNo.MaherZain2016;

import android.widget.ScrollView;

final class Audio95560ScrollRunnable implements Runnable {
    final Audio95560 audio;
    final ScrollView view;

    Audio95560ScrollRunnable(Audio95560 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
