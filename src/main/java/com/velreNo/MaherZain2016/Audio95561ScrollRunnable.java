/*
 * Restores the host's saved vertical offset trackInfoScrollY on the given ScrollView, with
 * horizontal offset 0.
 */
package com.velreNo.MaherZain2016;

import android.widget.ScrollView;

final class Audio95561ScrollRunnable implements Runnable {
    final Audio95561 audio;
    final ScrollView view;

    Audio95561ScrollRunnable(Audio95561 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
