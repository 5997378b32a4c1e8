/*
 * Keeps the Audio95562 player controls in step with the audio service's broadcasts, but only while
 * the service holds the activity's own playlist. STATE_CHANGED switches the play and pause
 * buttons, the paused-time blink and the progress display, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and current time, and NOW_PLAYING_TEXT_CHANGED sets the
 * title and refreshes the share intent. ERROR puts its message in the title, and views not yet
 * found are skipped.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95562$AudioServiceReceiver extends BroadcastReceiver
{	
	final Audio95562 activity;
	
	public Audio95562$AudioServiceReceiver(Audio95562 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Broadcasts that arrive before the service is bound, or while it holds another playlist,
		// change nothing here.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED".equals(action))
			{
				final String state = intent.getStringExtra(
						"com.velreNo.MaherZain2016.extra.STATE");
				intent.getIntExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the exact name of a PlaybackState constant, because
				// valueOf throws for a missing or unknown name.
				final PlaybackState playState = PlaybackState.valueOf(state);
				
				switch (playState) {
					// A new track is starting, so the title comes from the service, pause is
					// shown, the blink stops and progress is reset to 0:00 before any
					// POSITION_CHANGED arrives.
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
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// On stop the title is cleared unless it currently reads the no-track
						// text, which is left showing.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(
										R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					default:
						break;
				}
				
				// Rows are redrawn after each state change so the adapter can draw the current
				// item's new state.
				final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED".equals(action))
			{
				// SEEK_POSITION is used both as seek bar progress and, formatted, as the current
				// time, so the two share one unit.
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra(
							"com.velreNo.MaherZain2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title = intent.getStringExtra(
						"com.velreNo.MaherZain2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no-track. A real text while the service is stopped
				// becomes an empty title unless the title already reads no-track, which matches
				// the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(
								R.string.no_track))) {
					title = "";
				}
				activity.setTrackTitle(title);
				// The action bar's share item shares the new track.
				if (activity.shareProvider != null) {
					activity.shareProvider.setShareIntent(activity.createShareIntent());
				}
			} else if (!"com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.velreNo.MaherZain2016.broadcast.ERROR".equals(action))
			{
				// Only ERROR reaches this branch, since TRACK_CHANGED is in the filter but takes
				// no action. A null message leaves the title unchanged.
				final String message = intent.getStringExtra(
						"com.velreNo.MaherZain2016.extra.ERROR_MESSAGE");
				
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
