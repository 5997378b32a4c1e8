/*
 * Applies the Audio95563 manager's broadcasts to the activity: a loaded or expanded playlist
 * becomes the shown list under the stored shuffle and repeat modes, a miss starts an expansion,
 * and an expansion error hides the refresh spinner. PLAYLIST_SAVED matches no branch and is
 * ignored.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: loaded or expanded playlists, load misses and
 * expansion errors.
 */
public class Audio95563$PlaylistManagerReceiver extends BroadcastReceiver
{	
	final Audio95563 activity;
	
	public Audio95563$PlaylistManagerReceiver(Audio95563 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		final boolean loaded =
			"com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
		
		if (loaded || "com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			// The playlist comes from the manager's static accessor, not from an intent extra; a
			// null result leaves the screen unchanged.
			final Playlist loadedPlaylist = Audio95563_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				// The stored preferences override whatever modes the loaded list carries.
				activity.playlist.setRepeatMode(activity.getRepeatMode());
				activity.playlist.setPlayOrder(activity.getPlaylistMode());
				
				// The service receives the list before the view redraws, so a service already
				// playing this list keeps its current track.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				
				if (loaded) {
					// Written back right after loading.
					activity.savePlaylist();
					activity.updateSeekBar();
					if (activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startTimeBlink();
					}
				}
			}
			// The spinner of an expansion is hidden even when no playlist arrived.
			if (!loaded) {
				activity.hideRefreshProgress();
			}
		} else if ("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// No saved copy of the playlist, so expand it from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only ERROR_EXPANDING hides the spinner.
			if (PlaylistStatus.ERROR_EXPANDING.name().equals(
					intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS"))) {
				activity.hideRefreshProgress();
			}
		}
	}
}
