package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    @Test
    public void hostServesTheRemoteFileTheFeedAndTheStreamStatusPage() throws Exception {
        RadioHostStub host = new RadioHostStub(0);
        host.start();
        try {
            String base = "http://localhost:" + host.getPort();
            assertTrue(get(base + "/Audio95561/remote.wav", "audio/wav").startsWith("RIFF"));
            Matcher enclosure = Pattern.compile("enclosure url=\"([^\"]+)\"").matcher(get(base + "/feed.xml", "application/rss+xml"));
            assertTrue(enclosure.find());
            assertTrue(get(enclosure.group(1), "audio/wav").startsWith("RIFF"));
            assertTrue(get(base + "/7.html", "text/html").matches("<html><body>\\d+,1,\\d+,\\d+,\\d+,32,.+</body></html>"));
        } finally {
            host.stop();
        }
    }

    private static String get(String url, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertEquals(type, connection.getContentType());
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } finally {
            connection.disconnect();
        }
    }
}
