/*
 * Handles the cancel of the track-info dialog: stops the running info task, clears the screen's
 * references to it and removes dialog 3.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95640 audio;

    GettingTrackInfoCancelListener(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, nothing is done and dialog 3 is left as it is.
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio95640.clearGettingTrackInfo(this.audio);
            Audio95640.clearInfoTask(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
