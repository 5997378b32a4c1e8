/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button is ignored.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio95640 audio;

    TrackInfoOkListener(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
