/*
 * Turns the playback service's broadcasts into updates of the activity's player views: the seek
 * bar, the elapsed time, the title, the play and pause buttons and the blinking time. Actions are
 * matched by their full string, and a state change first parses its STATE extra into a
 * PlaybackState before choosing what to show. The receiver reads and writes the activity's
 * package-visible fields directly, such as seekBar, statusText, currentTimeView and
 * loadingController. The activity registers it in onStart and unregisters it in onStop.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95561$AudioServiceReceiver
extends BroadcastReceiver
{
	/**
	 * The activity whose views and fields every branch below works on.
	 */
	final Audio95561 activity;

	public Audio95561$AudioServiceReceiver(final Audio95561 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // isPlayingPlaylist() is false while audioService is null or holds another playlist, so no
        // branch runs before the service reference exists, and broadcasts about some other
        // playlist leave these views alone.
        if (activity.isPlayingPlaylist()) {
	        if ("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED".equals(action)) {
	            String stateName = intent.getStringExtra("com.velreNo.MaherZain2016.extra.STATE");
	            intent.getIntExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
	            // valueOf throws NullPointerException when the STATE extra is missing and
	            // IllegalArgumentException for a name that is not a PlaybackState constant;
	            // neither is caught here.
	            PlaybackState state = PlaybackState.valueOf(stateName);
	            switch (state) {
	                case Stopped:
				        // Only Stopped looks the seek bar up when the field is still null;
				        // Preparing and POSITION_CHANGED skip the reset while it is missing.
				        if (activity.seekBar == null) {
					        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
				        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
				        }
                        activity.setCurrentTime("0:00");
	                    activity.updatePlayPauseButtons(false);
	                    if (activity.loadingController != null) {
	                        // The blinking stops and the time shows only when the time view has already
	                        // been looked up.
	                        if (activity.currentTimeView != null) {
	                            activity.loadingController.stopBlinking();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
	                    // The title is cleared on stop, but a title already equal to the no_track
	                    // text is left as it is.
	                    if (activity.statusText != null
	        	            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        activity.setTrackTitle("");
	                    }
	                    break;
	                // Preparing shows the service's now-playing text, shows Pause when the service
	                // plays this list, and puts the progress and the time back to zero for the new
	                // track.
	                case Preparing:
	                    if (activity.audioService != null) {
	                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                    }
	                    activity.updatePlayPauseButtons(true);
	                    if (activity.loadingController != null) {
	                        if (activity.currentTimeView != null) {
	                            activity.loadingController.stopBlinking();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
				        }
                        activity.setCurrentTime("0:00");
	                    break;
	                case Playing:
	                    // refreshPlayerUi sets the seek bar's range, position and total time from
	                    // the service and, while it plays, schedules progressUpdater.
	                    activity.refreshPlayerUi();
	                    activity.updatePlayPauseButtons(true);
	                    if (activity.loadingController != null) {
	                        if (activity.currentTimeView != null) {
	                            activity.loadingController.stopBlinking();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
	                    break;
	                // Paused shows Play and blinks the time, but keeps the position.
	                case Paused:
	                    activity.updatePlayPauseButtons(false);
	                    if (activity.loadingController != null) {
	                        activity.loadingController.startBlinking();
	                    }
	                    break;
	            }

                // Runs after every state change, including states with no case above, so the list
                // rows are rebuilt.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
	        } else if ("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED".equals(action)) {
		        // A position broadcast is dropped while the seek bar has not been looked up. The
		        // same value, in whatever unit the service sends, feeds both the bar and the
		        // formatted time.
		        if (activity.seekBar != null) {
	                int position = intent.getIntExtra("com.velreNo.MaherZain2016.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(position);
	                activity.setCurrentTime(TimeFormatter.format(position));
		        }
	        } else if ("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String text = intent.getStringExtra("com.velreNo.MaherZain2016.extra.NOW_PLAYING_TEXT");
	            // Example: an empty text shows the no_track string. A non-empty text while the
	            // service is Stopped, and the current title is not no_track, becomes empty, so a
	            // stopped player shows no title.
	            if (text == null || text.length() == 0) {
	                text = activity.getString(R.string.no_track);
	            } else if (activity.audioService != null) {
	                PlaybackState state = activity.audioService.getState();
	                if (state == PlaybackState.Stopped
	                	&& activity.statusText != null
	                	&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                	text = "";
	                }
	            }
	            activity.setTrackTitle(text);
	            // The action bar's share item shares the new track.
	            if (activity.shareActionProvider != null) {
	                activity.shareActionProvider.setShareIntent(activity.createShareIntent());
	            }
	        } else if ("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.velreNo.MaherZain2016.broadcast.ERROR".equals(action)) {
	            String message = intent.getStringExtra("com.velreNo.MaherZain2016.extra.ERROR_MESSAGE");
	            // A missing message keeps the current title.
	            if (message != null) {
	                activity.setTrackTitle(message);
	            }
	        }
        }

    }
}
