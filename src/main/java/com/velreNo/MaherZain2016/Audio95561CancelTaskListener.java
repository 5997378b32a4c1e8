/*
 * On dialog cancel, a running trackInfoTask is cancelled with interruption, trackInfoTask and
 * trackInfoItem are cleared and dialog 3 is removed; with no task, nothing happens.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95561CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95561 audio;

    Audio95561CancelTaskListener(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
