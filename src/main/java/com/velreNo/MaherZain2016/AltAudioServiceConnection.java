package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and reconciles the activity's playlist with the service's
 * when the connection is made.
 */
final class AltAudioServiceConnection
implements ServiceConnection
{
	
	final Audio95563 audio;
	
	AltAudioServiceConnection(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// We've bound to AudioService, cast the IBinder and get the AudioService instance
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// audioService is assigned before any of the calls below read it.
		this.audio.serviceBound = true;
		
		this.audio.updateSeekBar();
		
		//If the service is paused, then show the paused state.
		if (this.audio.audioService.getState() == PlaybackState.Paused)
		{
			this.audio.startTimeBlink();
		}
		
		//Get the current playlist from the mediaplayer so we can synchronize.
		if ((this.audio.playlist != null) && (this.audio.audioService != null))
		{
			//Let's check to see if we have a playlist set in the media player, so we can refresh our current playlist.
			final Playlist mediaPlayerPlaylist = this.audio.audioService.getPlaylist();
			// A service with a null or empty playlist takes this activity's playlist and prepares
			// it.
			if ((mediaPlayerPlaylist == null) || (mediaPlayerPlaylist.size() == 0))
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.reset();
				this.audio.audioService.setPlayOnLoad(Audio95563.playlistPlayOnLoad);
			}
			else
			{
				// When the lists are the same playlist, the activity adopts the service's instance,
				// and the list adapter is repointed so the UI shows the same items. Another
				// playlist is left as it is.
				if (this.audio.playlist.isSamePlaylist(mediaPlayerPlaylist))
				{
					this.audio.playlist = mediaPlayerPlaylist;
					this.audio.audioService.reset();
					this.audio.audioService.setPlayOnLoad(Audio95563.playlistPlayOnLoad);
					
					//Update the UI with the mediaplayer's playlist
					final PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.setPlaylist(mediaPlayerPlaylist);
					}
				}
			}
			
			//Here we need to check and see if there's a track in the playlist that we need to change to.
			if (this.audio.autoPlayPending)
			{
				// Runs after the sync, so the track change applies to the playlist now shared with
				// the service.
				this.audio.playItem(0);
				this.audio.autoPlayPending = false;
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		// Only the flag is cleared. audioService keeps its old reference.
		this.audio.serviceBound = false;
	}
}
