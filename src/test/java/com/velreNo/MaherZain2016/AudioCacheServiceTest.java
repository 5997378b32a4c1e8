package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioCacheService driven by its intents, its sub-services run by hand, against the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Both the extras sent to the service and those on its broadcasts carry this prefix.
     */
    private static final String X = "com.velreNo.MaherZain2016.extra.";
    private Application app;
    private RadioHostStub host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is read back through host.getPort() in url rather than fixed.
        host = new RadioHostStub(0);
        host.start();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String url(String path) {
        return "http://localhost:" + host.getPort() + path;
    }

    private void send(String action, String extra, String value) {
        final Intent intent = new Intent("com.velreNo.MaherZain2016.AudioCache.action." + action);
        intent.putExtra(X + extra, value);
        // Every command goes in with flags 0 and start id 1.
        service.onStartCommand(intent, 0, 1);
    }

    /** Runs the next service that was started, the way the system would start it. */
    private <T extends Service> T runNext(Class<T> type) {
        final Intent intent = shadowOf(app).getNextStartedService();
        // Fails unless the next recorded start targets the expected class; a null intent here
        // means nothing was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the intent, then create followed by startCommand, gives the sub-service
        // the same calls the system would make.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so that
        // work posted back to it runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout becomes an assertion failure rather than a silent return.
        assertTrue(done.getAsBoolean());
    }

    /** The last AudioCache broadcast with this action, or null. */
    private Intent broadcast(String action) {
        Intent last = null;
        // All recorded broadcasts are scanned and the last match kept, so a test that repeats an
        // action reads the newest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (("com.velreNo.MaherZain2016.AudioCache.broadcast." + action).equals(intent.getAction())) last = intent;
        return last;
    }

    private String download(String uri) throws InterruptedException {
        send("DOWNLOAD", "FROM_URI", uri);
        runNext(FileDownloader.class);
        await(() -> broadcast("DOWNLOADED") != null);
        // The cache path comes back in the TO_PATH extra of the DOWNLOADED broadcast.
        return broadcast("DOWNLOADED").getStringExtra(X + "TO_PATH");
    }

    @Test
    public void downloadLandsInCacheAndIsNotFetchedTwice() throws Exception {
        final String uri = url("/Audio95561/remote.wav");
        final String path = download(uri);
        assertEquals(32044, new File(path).length());
        assertEquals(path, service.getFilePath(uri));
        assertTrue(service.isCached(uri));
        assertEquals(DownloadStatus.DOWNLOADED, service.getStatus(uri));

        // A second request for a cached URI is answered with ALREADY_IN_CACHE carrying the same
        // path, and no downloader is started.
        send("DOWNLOAD", "FROM_URI", uri);
        assertEquals(path, broadcast("ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelStopsAQueuedOrARunningDownload() throws Exception {
        // The query string makes a cache key distinct from the /stream URI used below, so the two
        // cases keep separate statuses.
        final String queued = url("/stream?queued");
        send("DOWNLOAD", "FROM_URI", queued);
        final Intent request = shadowOf(app).getNextStartedService();
        service.cancelDownload(queued);
        final Intent cancelQueued = shadowOf(app).getNextStartedService();
        // The downloader receives the request as its first command and the cancel as its second
        // (start id 2), so the download is cancelled before it has begun running.
        Robolectric.buildService(FileDownloader.class, request).create().startCommand(0, 1).get().onStartCommand(cancelQueued, 0, 2);
        await(() -> service.getStatus(queued) == DownloadStatus.CANCELLED);

        final String uri = url("/stream");
        send("DOWNLOAD", "FROM_URI", uri);
        final FileDownloader downloader = runNext(FileDownloader.class);
        // Waiting for DOWNLOADING makes sure the cancel reaches a running transfer, not a queued
        // one.
        await(() -> service.getStatus(uri) == DownloadStatus.DOWNLOADING);
        service.cancelDownload(uri);
        final Intent cancel = shadowOf(app).getNextStartedService();
        downloader.onStartCommand(cancel, 0, 2);
        await(() -> service.getStatus(uri) == DownloadStatus.CANCELLED);
        // A cancelled download leaves neither the final file nor its .tmp partial file.
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(new File(service.getFilePath(uri) + ".tmp").exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        final String uri = url("/Audio95561/remote.wav");
        final String path = download(uri);
        // DELETE starts no sub-service here: the file is removed and the status goes back to
        // READY.
        send("DELETE", "FROM_URI", uri);
        await(() -> broadcast("DELETED") != null);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        assertEquals(DownloadStatus.READY, service.getStatus(uri));
    }

    @Test
    public void savedMapIsLoadedBack() throws Exception {
        // A file never saved loads as an empty map.
        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runNext(AudioCacheLoader.class);
        await(() -> broadcast("LOADED") != null);
        assertFalse(service.contains("u"));

        // The entry gets a path, a completed flag and the DOWNLOADED status, which are exactly
        // what the reloaded service is checked for.
        service.setFilePath("u", "/cache/u.wav");
        service.setCompleted("u", true);
        service.setPriorityStatus("u", 3, DownloadStatus.DOWNLOADED);
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        runNext(AudioCacheSaver.class);
        await(() -> broadcast("SAVED") != null);

        // A fresh instance starts with an empty map, so whatever it holds after LOAD came from the
        // saved file.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runNext(AudioCacheLoader.class);
        // The load ends off the main thread, so the wait is on the entry appearing.
        await(() -> service.contains("u"));
        assertTrue(service.isCached("u"));
        assertEquals("/cache/u.wav", service.getFilePath("u"));
        assertEquals(DownloadStatus.DOWNLOADED, service.getStatus("u"));
    }

    @Test
    public void refusedMimeTypeIsAnError() throws Exception {
        // The stub serves this path as text/html; the downloader refuses it, names the type in the
        // ERROR broadcast's FILE extra and leaves no file behind.
        final String uri = url("/notaudio.html");
        send("DOWNLOAD", "FROM_URI", uri);
        runNext(FileDownloader.class);
        await(() -> broadcast("ERROR") != null);
        assertTrue(broadcast("ERROR").getStringExtra(X + "FILE").contains("text/html"));
        assertEquals(DownloadStatus.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }
}
