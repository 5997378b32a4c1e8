/*
 * Reacts to the audio service's broadcasts, but only while the activity's isPlayingThisPlaylist()
 * is true. STATE_CHANGED turns the state name into play or pause buttons, seek bar, time blink and
 * title, then redraws the list rows. POSITION_CHANGED moves the seek bar and time label, and
 * NOW_PLAYING_TEXT_CHANGED sets the title and refreshes the share intent. ERROR shows its message
 * as the title. All work goes through fields and helpers of the Audio95560 it was built with,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95560$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95560 activity;

    public Audio95560$AudioServiceReceiver(Audio95560 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /*
         * We're only interested in changes that affect this playlist. If we're playing
         * something else, don't mess up the view.
         */
        if (activity.isPlayingThisPlaylist()) {
            if ("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.velreNo.MaherZain2016.extra.STATE");
                intent.getIntExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is no PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                PlaybackState state = PlaybackState.valueOf(s);
                switch (state) {
                // Preparing shows the pause button, takes the title from the service when one is
                // connected, stops the blink and puts both the seek bar and the time label back to
                // zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // Stopped blanks the title unless it already holds the no-track string, so that
                // message survives a stop; the bar and time go back to 0:00 through resetSeekBar.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();    // Set the seek bar state
                    activity.updatePlayPauseButtons(true); // Update button state.
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // While paused, the current time blinks.
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                // Runs after every state, including those the switch ignores, so the rows are
                // redrawn on each change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra gives 0, and the same value feeds both the bar
                    // and the formatted label, so the two stay in step.
                    int pos = intent.getIntExtra("com.velreNo.MaherZain2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Display the new now-playing text.
                String nowPlaying = intent.getStringExtra("com.velreNo.MaherZain2016.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    // No track information.
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // A non-empty text is still blanked when the service reports Stopped and the
                    // title isn't already the no-track string, the same rule the Stopped case
                    // applies.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Stopped: clear the text instead.
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
                // The action bar's share item shares the new track.
                if (activity.shareProvider != null) {
                    activity.shareProvider.setShareIntent(activity.createShareIntent());
                }
            } else if ("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.velreNo.MaherZain2016.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("com.velreNo.MaherZain2016.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
