/*
 * Tests MetadataFetchTask: parse reads a SHOUTcast v1 status page into a StreamSource, and a run
 * against a dead or bad host reports an error. Each run feeds a Recorder, which keeps, in order,
 * the error callback as "url code" and then the StreamSource handed back. finish() from
 * ScreenHarness waits on each task and delivers its result on the main looper.
 */
package com.velreNo.MaherZain2016;

import static com.velreNo.MaherZain2016.ScreenHarness.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    /** Records what a task hands back, in order. */
    static final class Recorder implements PlaybackEventListener {
        final List<Object> events = new ArrayList<Object>();

        @Override
        public void onTrackResolved(StreamSource source) {
            events.add(source);
        }

        @Override
        public void onPlaybackError(String url, int code) {
            // Joined as "url code", so a single string carries both in the recorded order.
            events.add(url + " " + code);
        }
    }

    @Test
    public void statusPageParse() {
        // The fields are split by commas: 12 current, 1 status, 30 peak, 100 max, 9 unique, 128
        // bitrate. Everything after the sixth comma, commas included, is the song title.
        StreamSource s = MetadataFetchTask.parse("<HTML><BODY>12,1,30,100,9,128,Test Artist - A Song, Live, 2016</BODY></HTML>");
        assertEquals(12, s.getCurrentListeners());
        assertEquals(1, s.getStatus());
        assertEquals(30, s.getPeakListeners());
        assertEquals(100, s.getMaxListeners());
        assertEquals(9, s.getUniqueListeners());
        assertEquals(128, s.getBitrate());
        assertEquals("Test Artist - A Song, Live, 2016", s.getSongTitle());

        // Fields left empty or missing parse as 0, and a missing title as an empty string.
        StreamSource partial = MetadataFetchTask.parse("<html><body>5,,2</body></html>");
        assertEquals(5, partial.getCurrentListeners());
        assertEquals(0, partial.getStatus());
        assertEquals(2, partial.getPeakListeners());
        assertEquals(0, partial.getBitrate());
        assertEquals("", partial.getSongTitle());

        // Without a body, and with a first field that is not a number, parse gives null and no
        // StreamSource.
        assertNull(MetadataFetchTask.parse("<html>Server offline</html>"));
        assertNull(MetadataFetchTask.parse("<html><body>up,1,2</body></html>"));
    }

    @Test
    public void fetchErrorsReportTheirCodeThenNoStreamValues() throws Exception {
        // Binds a free port and closes it again, so nothing listens there and the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        String unreachable = "http://localhost:" + closed.getLocalPort() + "/stream";
        closed.close();
        Recorder recorder = new Recorder();
        finish(new MetadataFetchTask(recorder).execute(unreachable));
        // A refused connection is reported with code -1 before the empty StreamSource.none() is
        // handed back.
        assertEquals(unreachable + " -1", recorder.events.get(0));
        assertSame(StreamSource.none(), recorder.events.get(1));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>Stream is down</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String badPage = "http://localhost:" + server.getAddress().getPort() + "/live";
            recorder = new Recorder();
            finish(new MetadataFetchTask(recorder).execute(badPage));
            // The page that fails to parse is reported with code -3, against the stream URL that
            // was asked for.
            assertEquals(badPage + " -3", recorder.events.get(0));
            assertSame(StreamSource.none(), recorder.events.get(1));
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
