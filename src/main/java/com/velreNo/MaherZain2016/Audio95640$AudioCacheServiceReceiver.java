package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts are accepted here but lead to no action.
 */
public class Audio95640$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio95640 audio;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling here.
  }
}
