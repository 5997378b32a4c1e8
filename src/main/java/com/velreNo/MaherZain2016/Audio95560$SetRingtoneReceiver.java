/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for an Audio95560, which
 * registers this receiver in onStart with a filter for those two actions and unregisters it in
 * onStop.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95560$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95560 activity;

    public Audio95560$SetRingtoneReceiver(Audio95560 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither result is acted on here.
        if ("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.velreNo.MaherZain2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
