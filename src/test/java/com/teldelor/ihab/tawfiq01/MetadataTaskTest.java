/*
 * Tests MetadataTask against a local HTTP server that serves a stream server's stats page at
 * /7.html. Each fetch blocks until the background work ends, then idles the main looper so the
 * UI-thread callbacks run, and records results and error codes in one list in the order they
 * arrive.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stream server's stats page is served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {
    private HttpServer server;
    private final List<Object> results = new ArrayList<>();

    /** Serves body as /7.html and runs the task on the stream URL of that server. */
    private void fetch(String body) throws Exception {
        // A new server on a free port for each fetch; tearDown stops it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The task is given this stream URL and finds the stats page from it; the server answers
        // only /7.html.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        new MetadataTask(new TrackCallback() {
            @Override
            public void onResult(StreamMetadata metadata) {
                results.add(metadata);
            }

            @Override
            public void onError(String errorUrl, int code) {
                results.add(code);
            }
        }).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void parsesStatsPage() throws Exception {
        // Comma-separated fields in order: current listeners, status, peak, maximum, unique,
        // bitrate, then the title; the assertions show that commas inside the title are kept.
        fetch("<html><body>3,1,10,100,2,128,Artist - Song, live</body></html>");
        StreamMetadata m = (StreamMetadata) results.get(0);
        assertEquals(1, results.size());
        assertEquals("Artist - Song, live", m.getSongTitle());
        assertEquals(3, m.getCurrentListeners());
        assertEquals(1, m.getStatus());
        assertEquals(10, m.getPeakListeners());
        assertEquals(100, m.getMaxListeners());
        assertEquals(2, m.getUniqueListeners());
        assertEquals(128, m.getBitrate());
    }

    @Test
    public void badPageIsAnErrorThenEmpty() throws Exception {
        fetch("<html><body>Not a stats page</body></html>");
        // -3 is the code for a page that was not understood, and the error is followed by a result
        // holding the shared empty metadata instance.
        assertEquals(-3, results.get(0));
        assertSame(StreamMetadata.empty(), results.get(1));
    }
}
