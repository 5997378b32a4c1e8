/*
 * Mirrors the audio service's broadcasts into the activity's player controls, but only while the
 * service is playing this activity's playlist. A state change updates the title, the play/pause
 * buttons, the seek bar and the blinking time label, then redraws the list rows. A position change
 * moves the seek bar and the current time. A text change sets the title and refreshes the share
 * intent, and an error shows its message as the title.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95640$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio95640 audio;

  public Audio95640$AudioServiceReceiver(Audio95640 audio)
  {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are dropped here, so this screen's controls keep showing
    // whatever they showed before.
    if (!this.audio.isPlayingPlaylist())
      return;

    if ("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.velreNo.MaherZain2016.extra.STATE");
      intent.getIntExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
      // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
      switch (PlaybackState.valueOf(state))
      {
      // A preparing track is shown as playing, with the bar and the time reset to 0:00.
      case Preparing:
        if (this.audio.audioService != null)
          this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
        Audio95640.updatePlayPause(this.audio, true);
        Audio95640.stopTimeBlink(this.audio);
        if (this.audio.seekBar != null)
          this.audio.seekBar.setProgress(0);
        this.audio.setTimeCurrent("0:00");
        break;
      case Stopped:
        Audio95640.resetSeekBar(this.audio);
        Audio95640.updatePlayPause(this.audio, false);
        Audio95640.stopTimeBlink(this.audio);
        // A stop blanks the title unless it currently shows the no_track text, which is left in
        // place.
        if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track)))
          this.audio.setTrackTitle("");
        break;
      case Playing:
        this.audio.updateSeekBar();
        Audio95640.updatePlayPause(this.audio, true);
        Audio95640.stopTimeBlink(this.audio);
        break;
      case Paused:
        Audio95640.updatePlayPause(this.audio, false);
        // Paused is the only state that starts the blink, and every other handled state stops it.
        Audio95640.startTimeBlink(this.audio);
        break;
      default:
        break;
      }
      // The rows are redrawn so they follow the new playback state.
      BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
    else if ("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.audio.seekBar != null)
      {
        int position = intent.getIntExtra("com.velreNo.MaherZain2016.extra.SEEK_POSITION", 0);
        this.audio.seekBar.setProgress(position);
        this.audio.setTimeCurrent(Audio95640.formatTime(position));
      }
    }
    else if ("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String text = intent.getStringExtra("com.velreNo.MaherZain2016.extra.NOW_PLAYING_TEXT");
      // While the service is stopped, a new non-empty text still blanks the title unless the title
      // is no_track. An empty or missing text becomes no_track.
      if (text != null && text.length() != 0)
      {
        if (this.audio.audioService != null && this.audio.audioService.getState() == PlaybackState.Stopped
            && this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track)))
          text = "";
      }
      else
      {
        text = this.audio.getString(R.string.no_track);
      }
      this.audio.setTrackTitle(text);
      // The action bar's share item shares the new track.
      if (this.audio.shareProvider != null)
        this.audio.shareProvider.setShareIntent(this.audio.createShareIntent());
    }
    else if (!"com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED".equals(action)
        && "com.velreNo.MaherZain2016.broadcast.ERROR".equals(action))
    {
      String message = intent.getStringExtra("com.velreNo.MaherZain2016.extra.ERROR_MESSAGE");
      if (message != null)
        this.audio.setTrackTitle(message);
    }
  }
}
