/*
 * Reacts to the playlist manager service's broadcasts. On a load or an expansion it takes the
 * playlist from Audio95561_PlaylistManager.getCurrentPlaylist(), gives it the saved repeat and
 * shuffle modes, hands it to the audio service and shows it in the list. A load that found nothing
 * asks for an expansion, whose outcome is handled by the EXPANDED and ERROR branches. The LOADED
 * and EXPANDED paths match, except that only LOADED saves the playlist and refreshes the player
 * views, and only EXPANDED hides the refresh progress.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95561$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Audio95561 activity;

	public Audio95561$PlaylistManagerReceiver(final Audio95561 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old list. It is false when there is no service and true when the service
            // has no playlist yet.
            boolean isPlaylistSame =
		        activity.audioService != null
		        && (activity.audioService.getPlaylist() == null
	                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Both modes come from the saved preferences and overwrite whatever the new playlist
            // carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio95561_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
	            activity.playlist = newPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playMode);

	            // Keeps the service's current track and playback state when the service plays the
	            // same playlist.
	            activity.applyPlaylistToService(activity.playlist);

	        	activity.restoreListState(activity.getListView());

	            // Set shuffle and repeat indicators
	            activity.updateShuffleIndicator(activity.getPlaylistMode());
	            activity.updateRepeatIndicator(activity.getRepeatMode());

	            // The expand path does not save here, because the request sent by expandPlaylist
	            // already carries SAVE_AFTER_EXPANDING.
	            activity.savePlaylist();

				// If the loaded playlist is the same as the playlist
	            // in the audio service, swap one in for the other.
	            if (isPlaylistSame) {
		            activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.reset();
	            }

	            activity.refreshPlayerUi();

	            // After a load, the time starts blinking again when the service is paused on this
	            // playlist, the same as a Paused broadcast would show.
	            if (activity.audioService != null
	                && activity.isPlayingPlaylist()
	                && activity.audioService.getState() == PlaybackState.Paused) {
	                if (activity.loadingController != null) {
	                    activity.loadingController.startBlinking();
	                }
	            }
            }
        } else if ("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist
            activity.expandPlaylist();
        } else if ("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaylistSame =
    	        activity.audioService != null
    	        && (activity.audioService.getPlaylist() == null
	                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio95561_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
	            activity.playlist = newPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playMode);

	            activity.applyPlaylistToService(activity.playlist);

	            activity.restoreListState(activity.getListView());

	            // Set shuffle and repeat indicators
	            activity.updateShuffleIndicator(activity.getPlaylistMode());
	            activity.updateRepeatIndicator(activity.getRepeatMode());

	            // If the loaded playlist is the same as the playlist
	            // in the audio service, swap one in for the other.
	            if (isPlaylistSame) {
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.reset();
	        	}
	        }
	        // Runs even when no playlist came back, so the refresh spinner stops on every EXPANDED
	        // broadcast.
	        activity.hideRefreshProgress();
        } else if ("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String statusText = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS");
	        if (statusText != null) {
	            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
	            // constant; only ERROR_EXPANDING leads to any action.
	            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	            switch (status) {
	            	case ERROR_EXPANDING:
		                activity.hideRefreshProgress();
	                    break;
	                default:
	                    break;
	            }
	        }
        }
    }
}
