/*
 * Marks the track info as no longer shown when the dialog this listener is set on is cancelled
 * rather than confirmed.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95640 audio;

    TrackInfoCancelListener(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
