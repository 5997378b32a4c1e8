package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results: loaded or expanded lists replace the shown one, a failed load
 * starts an expansion, and an expansion error stops the spinner.
 */
public class Audio95560$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95560 activity;

    public Audio95560$PlaylistManagerReceiver(Audio95560 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            /*
             * Set the loaded Playlist on the view and the service. If the service was
             * playing the old list, hand it the new one too.
             */
            boolean wasPlayingOldList = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist livePlaylistCopy = Audio95560_PlaylistManager.getPlaylist();
            if (livePlaylistCopy != null) {
                activity.playlist = livePlaylistCopy;
                // The saved preference modes override whatever the loaded list carries.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // And save it with the current modes.
                activity.savePlaylist();
                // Send it over to the audio service if the service was playing.
                if (wasPlayingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.updateSeekBar();
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded; build the playlist instead.
            activity.expandPlaylist();
        } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            /*
             * Set the expanded Playlist on the view and the service, then turn off
             * the progress animation.
             */
            boolean wasPlayingOldList = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist livePlaylistCopy = Audio95560_PlaylistManager.getPlaylist();
            if (livePlaylistCopy != null) {
                activity.playlist = livePlaylistCopy;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // No save here: expandPlaylist asked the manager to save after expanding.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Send it over to the audio service if the service was playing.
                if (wasPlayingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs even when no playlist came back, so the spinner always stops.
            activity.hideProgress();
        } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // The list has been saved for next time.
        } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Only expansion errors stop the spinner. Other statuses are ignored.
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
