/*
 * Holds the activity it serves and receives the ringtone service's RINGTONE_SET and ERROR
 * broadcasts, registered in onStart and unregistered in onStop. onReceive only compares the action
 * with those two names.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95640$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio95640 audio;

  public Audio95640$SetRingtoneReceiver(Audio95640 audio)
  {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.velreNo.MaherZain2016.SetRingtoneService.ERROR".equals(action);
    }
  }
}
