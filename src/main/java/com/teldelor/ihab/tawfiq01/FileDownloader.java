/*
 * Runs downloads one at a time on a single worker thread: onStartCommand queues each request and
 * counts it in pending, download streams the response into a temporary file and broadcasts the
 * outcome, and the count drops back on the service's handler so the service stops once nothing is
 * queued. A CANCEL only sets a volatile flag, read by the copy loop, and only when its URI matches
 * the one in progress.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one URL at a time over HTTP into a file (first into TO_PATH + ".tmp", renamed when
 * complete) and broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL request for
 * the URL being downloaded stops it at once; an answer of an unacceptable MIME type is an ERROR.
 */
public class FileDownloader extends Service {

    /**
     * Replies use this prefix plus DOWNLOADING, DOWNLOADED, CANCELLED or ERROR; each reply carries
     * FROM_URI.
     */
    static final String BROADCAST = "com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.";
    static final String EXTRA = "com.teldelor.ihab.tawfiq01.extra.";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler();
    private int pending;
    /** The URI being downloaded, and whether a cancel was asked for it. */
    private volatile String current;
    private volatile boolean cancelled;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if ("com.teldelor.ihab.tawfiq01.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // A cancel for a URI still queued or already finished has no effect, and download
            // clears the flag when it starts.
            if (intent.getStringExtra(EXTRA + "FROM_URI").equals(current))
                cancelled = true;
            if (pending == 0)
                stopSelf();
        } else {
            pending++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the handler so pending is changed on the thread that runs
                            // onStartCommand, not on the worker.
                            if (--pending == 0)
                                stopSelf();
                        }
                    });
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        File temp = new File(toPath + ".tmp");
        cancelled = false;
        current = fromUri;
        Intent reply = new Intent(BROADCAST + "DOWNLOADING");
        reply.putExtra(EXTRA + "FROM_URI", fromUri);
        reply.putExtra(EXTRA + "TO_PATH", toPath);
        send(reply);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            try {
                connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
                int code = connection.getResponseCode();
                // A status outside 200 to 299, such as 404, becomes an ERROR with the message
                // "HTTP 404 for" and the URI.
                if ((code < 200) || (code > 299))
                    throw new IOException("HTTP " + code + " for " + fromUri);
                String type = connection.getContentType();
                // Parameters are cut off first, so "audio/mpeg; charset=x" is checked as
                // "audio/mpeg"; with no type or no list, any answer passes.
                if ((type != null) && (unacceptable != null) && unacceptable.contains(type.split(";")[0].trim()))
                    throw new IOException("Unacceptable content type " + type + " for " + fromUri);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    // The flag is checked before each read of up to 8192 bytes, so a cancel stops
                    // the copy within one chunk.
                    for (int n; !cancelled && ((n = in.read(buffer)) >= 0); )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                temp.delete();
                reply = new Intent(BROADCAST + "CANCELLED");
            } else if (temp.renameTo(new File(toPath))) {
                reply = new Intent(BROADCAST + "DOWNLOADED");
                reply.putExtra(EXTRA + "TO_PATH", toPath);
                reply.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
            } else
                throw new IOException("Could not write " + toPath);
        } catch (IOException e) {
            // Every failure, the rename included, removes the partial temporary file.
            temp.delete();
            reply = new Intent(BROADCAST + "ERROR");
            reply.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
        }
        current = null;
        reply.putExtra(EXTRA + "FROM_URI", fromUri);
        send(reply);
    }

    private void send(Intent intent) {
        // A receiver's intent filter must list the DEFAULT category to match these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        executor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
