package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's stats from its server's SHOUTcast stats page: scheme, host and port of
 * the stream URL + "/7.html", whose body is
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 * A failure reports onError(url, code) and then StreamMetadata.empty(), so the info still shows.
 */
public final class MetadataTask extends AsyncTask<String, Void, StreamMetadata> implements CancellableTask {
    private TrackCallback callback;
    private String url;
    private int errorCode;

    public MetadataTask(TrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        try {
            URL stream = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
                    stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast v1 servers send the audio itself to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = -1;
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The song title may itself hold commas, so only the first six split.
                String[] fields = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
                return new StreamMetadata(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                        Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), fields[6]);
            } finally {
                connection.disconnect();
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            errorCode = -3;
        } catch (IOException e) {
            errorCode = -2;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // No result is delivered after cancellation.
        callback = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (callback != null) {
            if (metadata == null) {
                callback.onError(url, errorCode);
                metadata = StreamMetadata.empty();
            }
            callback.onResult(metadata);
        }
    }
}
