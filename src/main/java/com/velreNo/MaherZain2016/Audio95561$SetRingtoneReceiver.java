/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95561$SetRingtoneReceiver
extends BroadcastReceiver
{
	final Audio95561 activity;

	public Audio95561$SetRingtoneReceiver(final Audio95561 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.velreNo.MaherZain2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
