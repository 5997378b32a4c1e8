/*
 * Cancelling a dialog that uses this listener clears the host's showingTrackInfo flag, whatever
 * the dialog shows.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95561CancelListener implements DialogInterface.OnCancelListener {
    final Audio95561 audio;

    Audio95561CancelListener(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
