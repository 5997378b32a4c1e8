package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop for the cache's DOWNLOADED and ALREADY_IN_CACHE
 * broadcasts. An item of this list that was downloaded to be played is played.
 */
public class Audio95560$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio95560 activity;

    public Audio95560$AudioCacheServiceReceiver(Audio95560 activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOfUri(intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrack(index);
			}
		}
	}
}
