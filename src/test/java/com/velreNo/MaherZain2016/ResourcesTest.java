package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void eachScreensArraysLineUpAndItsBundledTracksOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[][] screens = {
            {95560, R.array.Audio95560_track_files, R.array.Audio95560_track_titles, R.array.Audio95560_track_descriptions, R.array.Audio95560_track_types},
            {95561, R.array.Audio95561_track_files, R.array.Audio95561_track_titles, R.array.Audio95561_track_descriptions, R.array.Audio95561_track_types},
            {95562, R.array.Audio95562_track_files, R.array.Audio95562_track_titles, R.array.Audio95562_track_descriptions, R.array.Audio95562_track_types},
            {95563, R.array.Audio95563_track_files, R.array.Audio95563_track_titles, R.array.Audio95563_track_descriptions, R.array.Audio95563_track_types},
            {95640, R.array.Audio95640_track_files, R.array.Audio95640_track_titles, R.array.Audio95640_track_descriptions, R.array.Audio95640_track_types},
        };
        for (int[] screen : screens) {
            String[] files = context.getResources().getStringArray(screen[1]);
            String[] types = context.getResources().getStringArray(screen[4]);
            assertEquals(files.length, context.getResources().getStringArray(screen[2]).length);
            assertEquals(files.length, context.getResources().getStringArray(screen[3]).length);
            assertEquals(files.length, types.length);
            for (int i = 0; i < files.length; i++) {
                if (TrackType.parse(types[i]) == TrackType.ASSET) {
                    try (AssetFileDescriptor fd = context.getAssets().openFd("Audio" + screen[0] + "/" + files[i])) {
                        assertTrue(fd.getLength() > 0);
                    }
                }
            }
        }
    }
}
