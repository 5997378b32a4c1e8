/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, with the host
 * as Context.
 */
package com.velreNo.MaherZain2016;

import android.widget.Toast;

final class Audio95561ToastRunnable implements Runnable {
    final Audio95561 audio;

    Audio95561ToastRunnable(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
