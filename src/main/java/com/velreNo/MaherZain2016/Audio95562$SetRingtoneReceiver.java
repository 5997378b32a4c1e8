/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio95562, which
 * registers it in onStart and unregisters it in onStop; onReceive only tells the two actions apart
 * by the intent's action string.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95562$SetRingtoneReceiver extends BroadcastReceiver
{	
	final Audio95562 activity;
	
	public Audio95562$SetRingtoneReceiver(Audio95562 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		if ("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		} else if ("com.velreNo.MaherZain2016.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
