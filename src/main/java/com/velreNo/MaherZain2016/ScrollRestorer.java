/*
 * A Runnable that scrolls a ScrollView to the screen's saved vertical offset.
 */
package com.velreNo.MaherZain2016;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable {
    final Audio95640 audio;
    final ScrollView view;

    ScrollRestorer(Audio95640 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // The offset is read when this runs, not when it is built, so a later change of
        // trackInfoScrollY still applies.
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
