/*
 * Any cancel of a dialog that uses this listener clears the host's showingTrackInfo flag, whatever
 * the dialog is.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95560CancelListener implements DialogInterface.OnCancelListener {
    final Audio95560 audio;

    Audio95560CancelListener(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
