package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The audio file host is a stand-in: files are served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every response body is this text, repeated on slow paths; downloaded files are checked byte
     * for byte against it.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();
    private HttpServer server;
    private String base;
    /**
     * Services started through await, keyed by class name, so a later start of the same class
     * reuses one controller.
     */
    private final Map<String, ServiceController<?>> helpers = new HashMap<>();
    /**
     * Kept so cacheSurvivesRestart can destroy the service.
     */
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow response keep streaming while other requests are answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .html get text/html so the service can reject them, and every other
            // path claims audio/mpeg.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            // Length 0 makes HttpServer send a chunked body of unknown length for slow paths;
            // other paths send exactly AUDIO.length bytes.
            exchange.sendResponseHeaders(200, path.startsWith("/slow") ? 0 : AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Slow paths write AUDIO 500 times with a 20 ms pause after each, about 10 seconds
                // in all, which leaves time to cancel; other paths write it once.
                for (int i = 0; i < (path.startsWith("/slow") ? 500 : 1); i++) {
                    out.write(AUDIO);
                    out.flush();
                    if (path.startsWith("/slow")) Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only onCreate runs; the tests then call the service's methods directly.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Plays the system's part: starts each service the app asked for, and delivers broadcasts. */
    @SuppressWarnings("unchecked")
    private void await(BooleanSupplier condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls every 10 ms for up to 10 seconds; the assertion fails the test once the deadline
        // passes and the condition is still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Drains every start request recorded since the last pass and hands each one to the
            // controller for its class.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                String name = i.getComponent().getClassName();
                // The first start of a class builds and creates its service; later starts reuse
                // that instance.
                if (!helpers.containsKey(name))
                    helpers.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
                helpers.get(name).withIntent(i).startCommand(0, 1);
            }
            // Runs the tasks queued on the main looper, such as callbacks the service posts,
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True if any broadcast with this action was sent during the test; order and extras are
     * ignored.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    private String download(String name) throws Exception {
        String uri = base + name;
        assertTrue(service.startDownload(uri, false, false));
        // Waits for either final status, so a failed download also returns and the caller checks
        // which state it got.
        await(() -> service.getStatus(uri) == CacheStatus.DOWNLOADED || service.getStatus(uri) == CacheStatus.ERROR);
        return uri;
    }

    @Test
    public void downloadLandsInCacheAndDeleteRemovesIt() throws Exception {
        String uri = download("a.mp3");
        assertTrue(service.isCached(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getPath(uri)).toPath()));
        assertTrue(sent(AudioCacheService.DOWNLOADED_ACTION));

        // True only means the request was accepted; the file is gone after the wait below.
        assertTrue(service.deleteCache(uri));
        await(() -> !service.isCached(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        assertTrue(sent(AudioCacheService.DELETED_ACTION));
    }

    @Test
    public void htmlAnswerIsNotCached() throws Exception {
        String uri = download("page.html");
        // The server answered 200 but with text/html, so the service marks the download ERROR and
        // keeps no file.
        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void cancelMidDownloadLeavesNothing() throws Exception {
        String uri = base + "slow.mp3";
        service.startDownload(uri, false, false);
        // The slow path keeps the transfer in DOWNLOADING for about 10 seconds, so the cancel
        // lands mid-download.
        await(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        service.cancelDownload(uri);
        await(() -> service.getStatus(uri) == CacheStatus.CANCELLED);
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        // Neither the final file nor the partial temp file is left after a cancel.
        assertFalse(new File(service.getTempPath(uri)).exists());
    }

    @Test
    public void cacheSurvivesRestart() throws Exception {
        // Loading the index is asynchronous; cacheFileName is set once the load has run.
        service.requestLoad("Audio93114_cache.dat");
        await(() -> "Audio93114_cache.dat".equals(service.cacheFileName));
        String uri = download("a.mp3");
        // The test waits for the SAVED broadcast after destroy, so the index is on disk before a
        // new service is built.
        controller.destroy();
        await(() -> sent("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.SAVED"));

        service = Robolectric.buildService(AudioCacheService.class).create().get();
        // A fresh service knows nothing about earlier downloads until it loads the same index
        // file.
        assertFalse(service.isCached(uri));
        service.requestLoad("Audio93114_cache.dat");
        await(() -> service.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
    }
}
