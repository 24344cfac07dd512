/*
 * Tests the Audio931nn_PlaylistManager services, mostly Audio93115, by calling onHandleIntent
 * directly and reading the last broadcast each call sends. A local HTTP server serves a small RSS
 * feed at /feed.xml, holds /slow.xml until the test ends, and answers 500 to every other path. The
 * manager is built with overridden Resources, so its track arrays hold one asset and one feed URL.
 * The tests cover expanding and saving, loading back, missing, stale and damaged files, cancelling
 * an expansion that is blocked on the feed, a failing feed, and LOAD plus a bare EXPAND on every
 * manager.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The podcast feed host is a stand-in served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extras use the shared PlaylistManager prefix after this, while actions and broadcasts carry
     * an Audio931nn one.
     */
    private static final String P = "com.teldelor.ihab.tawfiq01.";
    private static final String FILE = "Audio93115_playlist.json";
    private static final String ID = "Audio93115/playlist_523889_532887_93115";
    /**
     * Three items: one with a description and an enclosure, one with no enclosure, and one with an
     * enclosure only.
     */
    private static final String FEED = "<rss><channel><title>Cast</title>"
            + "<item><title>One</title><description>first</description><enclosure url=\"http://h/1.mp3\"/></item>"
            + "<item><title>No audio</title></item>"
            + "<item><title>Two</title><enclosure url=\"http://h/2.mp3\"/></item></channel></rss>";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String feedUrl;
    /**
     * Holds /slow.xml requests until tearDown counts it down, so a feed fetch can be left waiting
     * for a cancel.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow.xml")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // the test is over
                }
            }
            // Only /feed.xml succeeds; /slow.xml after release and every other path get 500, with
            // -1 meaning no body.
            boolean ok = exchange.getRequestURI().getPath().equals("/feed.xml");
            byte[] body = FEED.getBytes("UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ok) out.write(body);
            }
        });
        server.start();
        feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
        // The current playlist is static and shared, so each test starts from null.
        Audio93115_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on /slow.xml before the server stops.
        release.countDown();
        server.stop(0);
    }

    /** The manager, with the track arrays of an expandable screen: one asset track and one feed. */
    private Audio93115_PlaylistManager manager(String feed) {
        Resources base = app.getResources();
        // Returns fixed arrays: types asset and feed, files track1.wav and the feed URL, and x, y
        // for any other array, such as titles and descriptions.
        Resources withFeed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                if (id == R.array.Audio93115_track_types) return new String[] {"asset", "feed"};
                return id == R.array.Audio93115_track_files ? new String[] {"track1.wav", feed} : new String[] {"x", "y"};
            }
        };
        // Anonymous subclass so the manager reads the overridden arrays.
        Audio93115_PlaylistManager m = new Audio93115_PlaylistManager() {
            @Override
            public Resources getResources() { return withFeed; }
        };
        // Wraps this existing instance and runs its onCreate.
        return ServiceController.of(m, new Intent()).create().get();
    }

    /** Handles the intent as the screen sends it and returns the last broadcast. */
    private Intent handle(Audio93115_PlaylistManager m, String action, Intent extras) {
        // Counting first lets a call that sends nothing return null rather than an earlier
        // broadcast.
        int before = shadowOf(app).getBroadcastIntents().size();
        Intent intent = new Intent(P + "Audio93115.PlaylistManager.action." + action, null, app, Audio93115_PlaylistManager.class);
        intent.putExtras(extras);
        // Runs on the caller's thread, so the handling is finished before the broadcasts are read.
        m.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    /**
     * LOAD extras: the file name and the oldest age in milliseconds a saved file may have;
     * 86400000 ms is one day.
     */
    private Intent load(long maxAge) {
        return new Intent().putExtra(P + "PlaylistManager.extra.FILENAME", FILE)
                .putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    }

    private Intent expand() {
        // EXPAND extras: the resource ids of the four track arrays, the file name, and a flag to
        // save the result after expanding.
        return new Intent().putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio93115_track_files)
                .putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93115_track_titles)
                .putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio93115_track_descriptions)
                .putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93115_track_types)
                .putExtra(P + "PlaylistManager.extra.FILENAME", FILE)
                .putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    }

    private static String status(Intent broadcast) {
        return broadcast.getStringExtra(P + "PlaylistManager.extra.STATUS");
    }

    @Test
    public void expandsFeedSavesAndLoadsItBack() {
        Audio93115_PlaylistManager m = manager(feedUrl);
        // Expansion works on the current playlist, so a playlist named ID is set before EXPAND.
        Audio93115_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName(ID).setLoadMode(LoadMode.AUTOMATIC).build());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // handle returns the last broadcast, PLAYLIST_SAVED, and the list read afterwards has
        // PLAYLIST_EXPANDED just before it.
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.PLAYLIST_SAVED", handle(m, "EXPAND", expand()).getAction());
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        Playlist expanded = Audio93115_PlaylistManager.getCurrentPlaylist();
        // One asset track plus the two feed items with an enclosure: 1 + 2 = 3.
        assertEquals(3, expanded.size());
        assertEquals("http://h/2.mp3", expanded.getUri(2));
        assertEquals(MediaType.URL, expanded.getItem(1).getType());

        Audio93115_PlaylistManager.setCurrentPlaylist(null);
        // The file was just saved, so the one-day limit accepts it.
        Intent loaded = handle(m, "LOAD", load(86400000L));
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.PLAYLIST_LOADED", loaded.getAction());
        Playlist back = Audio93115_PlaylistManager.getCurrentPlaylist();
        assertEquals(ID, back.getId());
        assertEquals("One", back.getItem(1).getTitle());
        // A file within its age limit reads as FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio93115_PlaylistManager.readStatus(m));
    }

    @Test
    public void missingOrStaleFileIsNotLoaded() throws Exception {
        Audio93115_PlaylistManager m = manager(feedUrl);
        // No saved file yet gives PLAYLIST_NOT_LOADED with status NOT_FOUND.
        Intent missing = handle(m, "LOAD", load(86400000L));
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", status(missing));
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            // 2 × 86400000 ms back from now is two days, older than the one-day limit.
            long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
            out.write(("{\"timestamp\":" + twoDaysAgo + ",\"id\":\"" + ID + "\",\"items\":[]}").getBytes("UTF-8"));
        }
        // The same file is STALE under a one-day limit, but with max age 0 it loads, so 0 applies
        // no age check.
        assertEquals("STALE", status(handle(m, "LOAD", load(86400000L))));
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.PLAYLIST_LOADED", handle(m, "LOAD", load(0L)).getAction());
        // A damaged file ends the load, so the screen may ask again.
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            // Truncated JSON.
            out.write("{\"timestamp\":".getBytes("UTF-8"));
        }
        assertEquals("ERROR_LOADING", status(handle(m, "LOAD", load(0L))));
        // After the error the manager no longer reports a load or expansion in progress.
        assertFalse(Audio93115_PlaylistManager.isLoadingOrExpanding(m));
    }

    @Test
    public void everyManagerAnswersLoadAndAnExpandWithoutArrays() throws Exception {
        // The managers tested; each answers under its own action and broadcast prefix.
        for (String nn : "14 15 16 18 19 20 21 22 23 24 25 26 27 29 30 33 34".split(" ")) {
            Class<? extends android.app.Service> c = Class.forName(P + "Audio931" + nn + "_PlaylistManager").asSubclass(android.app.Service.class);
            Object m = Robolectric.buildService(c).create().get();
            java.lang.reflect.Method handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // LOAD with max age 0 while no saved file exists for this manager.
            handle.invoke(m, new Intent(P + "Audio931" + nn + ".PlaylistManager.action.LOAD").putExtras(load(0L)));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent reply = sent.get(sent.size() - 1);
            assertEquals(P + "Audio931" + nn + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", reply.getAction());
            assertEquals("NOT_FOUND", status(reply));
            // Without the array id extras the expansion is an error, not a crash of the worker.
            java.lang.reflect.Method current = c.getDeclaredMethod(nn.matches("2[34]") ? "setPlaylist" : "setCurrentPlaylist", Playlist.class);
            current.setAccessible(true);
            current.invoke(null, new PlaylistExpander(app).setName(ID).build());
            handle.invoke(m, new Intent(P + "Audio931" + nn + ".PlaylistManager.action.EXPAND"));
            // Reset before the assertion, so a failure still leaves no current playlist for the
            // next manager or test.
            current.invoke(null, (Object) null);
            // EXPAND with no array id extras ends in ERROR_EXPANDING.
            assertEquals("ERROR_EXPANDING", status(sent.get(sent.size() - 1)));
        }
    }

    @Test
    public void cancelStopsAnExpansionWaitingForTheFeed() throws Exception {
        Audio93115_PlaylistManager m = manager(feedUrl.replace("feed.xml", "slow.xml"));
        Audio93115_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName(ID).build());
        Intent[] reply = new Intent[1];
        // The expansion blocks on the feed request, so it runs on its own thread, and the array
        // element carries its reply out.
        Thread worker = new Thread(() -> reply[0] = handle(m, "EXPAND", expand()));
        worker.start();
        // 500 ms gives the worker time to reach the blocked request before the cancel.
        Thread.sleep(500);
        // CANCEL arrives through onStartCommand on the test thread while the worker is still
        // inside onHandleIntent.
        m.onStartCommand(new Intent(P + "Audio93115.PlaylistManager.action.CANCEL"), 0, 2);
        // Waits at most 5 seconds; if the worker is still blocked, reply[0] stays null and reading
        // its status fails.
        worker.join(5000);
        assertEquals("CANCELLED_EXPANDING", status(reply[0]));
        // An expansion that starts after the cancel is reported cancelled, once.
        int before = shadowOf(app).getBroadcastIntents().size();
        // The cancel also applies to the next expansion, which sends exactly one broadcast.
        assertEquals("CANCELLED_EXPANDING", status(handle(m, "EXPAND", expand())));
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void failingFeedIsAnExpandError() {
        // The server answers gone.xml with 500.
        Audio93115_PlaylistManager m = manager(feedUrl.replace("feed.xml", "gone.xml"));
        Audio93115_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName(ID).build());
        Intent error = handle(m, "EXPAND", expand());
        assertEquals(P + "Audio93115.PlaylistManager.broadcast.ERROR", error.getAction());
        assertEquals("ERROR_EXPANDING", status(error));
        // The error broadcast carries no file name extra.
        assertNull(error.getStringExtra(P + "PlaylistManager.extra.FILENAME"));
    }
}
