package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that only reads its audioActivity reference on each broadcast.
 */
public class Audio95561$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95561 audioActivity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio95561 audioActivity = this.audioActivity;
    }
}
