/*
 * Adapts a Playlist to a ListView: the count and the items come straight from the playlist. Each
 * row shows a title, and only the current index also shows a state label. Rows read the shared
 * playlist only when bound, so a state change appears after notifyDataSetChanged or a rebind.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The screen's list rows: each track's title, and on the current track's row a marker of the
 * playback state, both read from the Playlist that the screen shares with the service.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Swaps the list in place, so the ListView keeps its views and scroll position. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows an empty list instead of failing.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given; both text views are set on every bind, so a reused
        // row never keeps an old title or marker.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item != null ? item.getTitle() : "");
        TextView marker = (TextView) row.findViewById(R.id.row_state);
        if (playlist != null && playlist.isCurrentIndex(position)) {
            // setText with an int takes a string resource id, which is what stateMarker returns.
            marker.setText(stateMarker(playlist.getState()));
        } else {
            marker.setText("");
        }
        return row;
    }

    private static int stateMarker(PlaybackState state) {
        if (state == PlaybackState.Playing) {
            return R.string.row_state_playing;
        } else if (state == PlaybackState.Paused) {
            return R.string.row_state_paused;
        } else if (state == PlaybackState.Preparing) {
            return R.string.row_state_preparing;
        }
        // Stopped, and any other value including null, shows the stopped marker.
        return R.string.row_state_stopped;
    }
}
