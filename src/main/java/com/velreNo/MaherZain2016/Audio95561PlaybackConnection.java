/*
 * Connects the host to the playback service and reconciles playlists once bound.
 * onServiceConnected stores the service, sets serviceConnected, refreshes the player UI and starts
 * blinking if playback is paused. Then, when the host has a playlist, it either hands that list to
 * a service with none or adopts the service's instance of the same list, and finally runs a
 * pending autoplay. onServiceDisconnected only clears serviceConnected.
 */
package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95561PlaybackConnection implements ServiceConnection {
    final Audio95561 audio;

    Audio95561PlaybackConnection(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) rawBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.refreshPlayerUi();
        // Only the Paused state starts the loadingController blinking here.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.loadingController.startBlinking();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist activePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist takes this one and the play-on-load setting.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setPlayOnLoad(Audio95561.playlistPlayOnLoad);
            } else if (this.audio.playlist.isSamePlaylist(activePlaylist)) {
                this.audio.playlist = activePlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setPlayOnLoad(Audio95561.playlistPlayOnLoad);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activePlaylist);
                }
            }
            // With the playlist settled, a pending autoplay starts track 0 and is cleared.
            if (this.audio.autoPlayPending) {
                // Autoplay also runs when the service kept a different list; the flag is cleared
                // only after playTrackAt(0) returns.
                this.audio.playTrackAt(0);
                this.audio.autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceConnected = false;
    }
}
