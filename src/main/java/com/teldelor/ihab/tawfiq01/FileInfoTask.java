package com.teldelor.ihab.tawfiq01;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset: a local path, or a URL read over HTTP.
 * Delivers the TrackInfo, or null when none could be read, unless cancelled.
 */
public final class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements CancellableTask {
    private TrackInfoListener listener;

    public FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].contains("://")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            // Keys as in AssetInfoTask: 2 artist, 13 album artist, 1 album, 8 year.
            String artist = retriever.extractMetadata(2);
            return new TrackInfo(artist != null ? artist : retriever.extractMetadata(13),
                    retriever.extractMetadata(1), retriever.extractMetadata(8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (listener != null) {
            listener.onTrackInfo(info);
        }
    }
}
