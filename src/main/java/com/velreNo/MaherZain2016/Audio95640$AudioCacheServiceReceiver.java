package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the cache's DOWNLOADED and ALREADY_IN_CACHE broadcasts; an item of
 * this list that was downloaded to be played is played.
 */
public class Audio95640$AudioCacheServiceReceiver extends BroadcastReceiver
{
  final Audio95640 audio;

  public Audio95640$AudioCacheServiceReceiver(Audio95640 audio)
  {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false) && this.audio.playlist != null)
    {
      int index = this.audio.playlist.indexOfUri(intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI"));
      if (index != -1)
        this.audio.playTrack(index);
    }
  }
}
