/*
 * Any button press on a dialog using this listener clears the host's showingTrackInfo flag; the
 * button index is ignored.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95560ClickListener implements DialogInterface.OnClickListener {
    final Audio95560 audio;

    Audio95560ClickListener(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
