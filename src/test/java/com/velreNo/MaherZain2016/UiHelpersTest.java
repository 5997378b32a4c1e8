package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    @Test
    public void timeIsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }

    @Test
    public void adapterMarksTheCurrentRowWithThePlaybackState() {
        Context context = RuntimeEnvironment.getApplication();
        Playlist playlist = new PlaylistExpander(context).setId("Audio95560/playlist_493761_503402_95560")
                .fromResources(context, R.array.Audio95560_track_files, R.array.Audio95560_track_titles,
                        R.array.Audio95560_track_descriptions, R.array.Audio95560_track_types)
                .build();
        PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_audio95560);
        FrameLayout parent = new FrameLayout(context);
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);

        assertEquals("Tone 392 Hz", adapter.getItem(1).getTitle());
        View current = adapter.getView(1, null, parent);
        assertEquals("Tone 392 Hz", text(current, R.id.row_title));
        assertEquals(context.getString(R.string.row_state_paused), text(current, R.id.row_state));
        // A recycled row of another track loses the marker.
        assertEquals("", text(adapter.getView(0, current, parent), R.id.row_state));

        playlist.setPlaybackState(PlaybackState.Playing);
        assertEquals(context.getString(R.string.row_state_playing), text(adapter.getView(1, null, parent), R.id.row_state));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
