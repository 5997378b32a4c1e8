/*
 * Applies the playlist manager's broadcasts to the Audio95562 activity passed in. PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED both install the manager's current playlist with the stored repeat and
 * play order, sync it into the audio service and redraw the list. LOADED also saves the playlist
 * and refreshes the seek bar, while EXPANDED hides the refresh spinner. PLAYLIST_NOT_LOADED starts
 * an expansion whose EXPANDED broadcast comes back here, and an ERROR with status ERROR_EXPANDING
 * also hides the spinner.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95562$PlaylistManagerReceiver extends BroadcastReceiver
{	
	final Audio95562 activity;
	
	public Audio95562$PlaylistManagerReceiver(Audio95562 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{	
			// This is decided from the old activity.playlist before it is replaced. It is false
			// with no service, or when the service holds a different playlist. It is true when the
			// service holds this list or none at all.
			boolean updatePlayposition = true;
			
			if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updatePlayposition = false;
			}
			// The modes come from the activity's preferences and override whatever the loaded list
			// carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			
			final Playlist loadedPlaylist = 
					Audio95562_PlaylistManager.getCurrentPlaylist();
			// With no current playlist at the manager, nothing on screen or in the service
			// changes.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				
				activity.savePlaylist();
				
				// When the service was on this list, it is given the new object and reset after
				// syncServicePlaylist has carried over the current index.
				if (updatePlayposition) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.updateSeekBar();
					
				// A paused track of this list restarts the time blink so the display matches the
				// service.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}					
			}
		} else if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			/*
			 * No saved copy of the playlist, so expand it from the
			 * resource arrays.
			 */
			activity.expandPlaylist();				
		} else if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// This follows the same rule as for PLAYLIST_LOADED: the service is only repointed
			// when it held this list or no list.
			boolean updatePlayposition = true;
			
			if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updatePlayposition = false;
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			
			final Playlist loadedPlaylist = 
					Audio95562_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				
				if (updatePlayposition) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner started by expandPlaylist is hidden even when no playlist was produced.
			activity.hideRefreshProgress();
			
		} else if (!"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.ERROR"
				.equals(action))
		{
			// STATUS must be a PlaylistStatus constant name because valueOf throws otherwise. A
			// missing status is ignored.
			final String statusCode = intent.getStringExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS");
			
			if (statusCode != null) {
				final PlaylistStatus status =
						PlaylistStatus.valueOf(statusCode);
				
				switch (status)
				{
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
