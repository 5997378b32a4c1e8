package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; onReceive changes nothing for any broadcast.
 */
public class Audio95562$AudioCacheServiceReceiver extends BroadcastReceiver
{	
	Audio95562 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}	
}
