/*
 * A press on any button of a dialog using this listener clears the host's showingTrackInfo flag;
 * which is ignored.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95561ClickListener implements DialogInterface.OnClickListener {
    final Audio95561 audio;

    Audio95561ClickListener(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
