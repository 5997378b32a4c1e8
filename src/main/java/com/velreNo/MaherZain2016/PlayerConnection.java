/*
 * On connection it stores the AudioService, marks it bound, refreshes the seek bar and starts the
 * time blink if playback is paused. It then reconciles the activity's playlist with the service's:
 * an empty service receives the activity's list, a matching list is shared, and a different list
 * is left alone. A pending auto-play starts track 0. Disconnection only clears the bound flag.
 */
package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Audio95560 audio;

    PlayerConnection(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder; any other type fails with a ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A paused service makes the time label blink right away, with no wait for a later state
        // change.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A null list or a list with no entries in the service both count as empty, and the
            // service takes the activity's playlist.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setPlayOnLoad(Audio95560.playlistPlayOnLoad);
            } else {
                // A different non-empty playlist in the service is left in place, and the
                // activity's own list is not pushed.
                if (audio.playlist.isSamePlaylist(serviceList)) {
                    // From here on, the activity and the service hold the same playlist object.
                    audio.playlist = serviceList;
                    audio.audioService.reset();
                    audio.audioService.setPlayOnLoad(Audio95560.playlistPlayOnLoad);
                    // The adapter may be null, so the list view is updated only when it is set.
                    PlaylistAdapter playListAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playListAdapter != null) {
                        playListAdapter.setPlaylist(serviceList);
                    }
                }
            }
            // autoPlayPending is checked only when the activity has a playlist.
            if (audio.autoPlayPending) {
                audio.playTrack(0);
                // The flag is cleared after playTrack, so one pending request starts playback
                // once.
                audio.autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.serviceBound = false;
    }
}
