/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist becomes
 * the screen's list and takes the stored repeat mode and order. It is then synced to the service
 * and redrawn, and a loaded list is also saved again. A not-loaded reply starts an expansion, and
 * an expansion error hides the refresh spinner.
 */
package com.velreNo.MaherZain2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95640$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio95640 audio;

  public Audio95640$PlaylistManagerReceiver(Audio95640 audio)
  {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before the playlist field is replaced. Precedence reads this as null || (nonNull
      // && !isSamePlaylist), so the service is switched only when bound and either without a
      // playlist or already on this screen's list.
      if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
          && !this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist))
        updateService = false;
      // The modes come from preferences first, so the new list takes the user's stored settings
      // rather than whatever it carried.
      RepeatMode repeatMode = this.audio.getRepeatMode();
      PlayOrder playOrder = this.audio.getPlayOrder();
      // The manager passes the list through its static current-playlist slot, not through the
      // intent. A null slot leaves the screen and the service unchanged.
      Playlist loadedPlaylist = Audio95640_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.audio.playlist = loadedPlaylist;
        this.audio.playlist.setRepeatMode(repeatMode);
        this.audio.playlist.setPlayOrder(playOrder);
        Audio95640.syncServicePlaylist(this.audio, this.audio.playlist);
        Audio95640.refreshListAdapter(this.audio, this.audio.getListView());
        Audio95640.updateModeIcons(this.audio);
        // Only a loaded list is saved here, because the expand request already asks the manager to
        // save after expanding.
        this.audio.savePlaylist();
        if (updateService)
        {
          this.audio.audioService.setPlaylist(this.audio.playlist);
          this.audio.audioService.reset();
        }
        // Refills the seek bar against the new list, since isPlayingPlaylist compares against the
        // replaced field.
        this.audio.updateSeekBar();
        // Paused playback of this list starts the blinking time label.
        if (this.audio.audioService != null && this.audio.isPlayingPlaylist()
            && this.audio.audioService.getState() == PlaybackState.Paused)
          Audio95640.startTimeBlink(this.audio);
      }
    }
    else if ("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.audio.expandPlaylist();
    }
    else if ("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
          && !this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist))
        updateService = false;
      RepeatMode repeatMode = this.audio.getRepeatMode();
      PlayOrder playOrder = this.audio.getPlayOrder();
      Playlist expandedPlaylist = Audio95640_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.audio.playlist = expandedPlaylist;
        this.audio.playlist.setRepeatMode(repeatMode);
        this.audio.playlist.setPlayOrder(playOrder);
        Audio95640.syncServicePlaylist(this.audio, this.audio.playlist);
        Audio95640.refreshListAdapter(this.audio, this.audio.getListView());
        Audio95640.updateModeIcons(this.audio);
        if (updateService)
        {
          this.audio.audioService.setPlaylist(this.audio.playlist);
          this.audio.audioService.reset();
        }
      }
      // The spinner is hidden even when no expanded list came back.
      this.audio.hideRefreshProgress();
    }
    else if (!"com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws on a status name that is not a PlaylistStatus. Only ERROR_EXPANDING hides
        // the spinner, and other statuses change nothing.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.audio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
