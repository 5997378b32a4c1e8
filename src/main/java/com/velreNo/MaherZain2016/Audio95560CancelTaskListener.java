/*
 * On dialog cancel, a running infoTask is cancelled with interruption, infoTask and pendingItem
 * are cleared and dialog 3 is removed; with no task running, nothing happens.
 */
package com.velreNo.MaherZain2016;

import android.content.DialogInterface;

final class Audio95560CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95560 audio;

    Audio95560CancelTaskListener(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.infoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
