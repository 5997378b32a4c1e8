package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts that reach this receiver change nothing in the activity.
 */
public class Audio95560$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95560 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service events are ignored.
	}
}
