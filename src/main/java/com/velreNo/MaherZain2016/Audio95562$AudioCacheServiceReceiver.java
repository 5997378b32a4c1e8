package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the cache's DOWNLOADED and ALREADY_IN_CACHE broadcasts. An item of
 * this list that was downloaded to be played is played.
 */
public class Audio95562$AudioCacheServiceReceiver extends BroadcastReceiver
{	
	final Audio95562 activity;
	
	public Audio95562$AudioCacheServiceReceiver(Audio95562 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false)
				&& activity.playlist != null)
		{
			final int position = activity.playlist.indexOfUri(
					intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI"));
			if (position != -1) {
				activity.playItem(position);
			}
		}
	}	
}
