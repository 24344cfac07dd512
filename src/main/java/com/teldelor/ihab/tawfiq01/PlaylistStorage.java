/*
 * load() reads the whole file into memory and parses it, and keeps the JSON so readPlaylist() can
 * build a Playlist from it. save() writes the playlist given to the constructor. Both set the
 * public state to RUNNING and then to FINISHED or FAILED. load() stops early once another thread
 * sets CANCELLED, and a JSON error in save() is rethrown as an IOException.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in the app's private files, with the time it was saved.
 * A missing file throws FileNotFoundException; unreadable content is reported by hasFailed().
 */
public class PlaylistStorage {
    /**
     * Public and volatile because nothing in this class sets CANCELLED, so a caller on another
     * thread sets it to stop a load in progress.
     */
    public volatile PlaylistTaskState state = PlaylistTaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch. */
    public long timestamp;
    /**
     * Set only by the second constructor; save() reads its tracks and header fields.
     */
    private Playlist playlist;
    /**
     * The parsed file, kept from load() for readPlaylist(). It stays null until a load gets as far
     * as parsing.
     */
    private JSONObject json;

    public PlaylistStorage() {
    }

    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        state = PlaylistTaskState.RUNNING;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // CANCELLED is checked once per read, so after a cancel at most one more 8192-byte
            // buffer is read.
            for (int n; (n = in.read(buffer)) > 0 && state != PlaylistTaskState.CANCELLED; ) {
                text.write(buffer, 0, n);
            }
        }
        // A cancelled load leaves json and timestamp as they were, and the state stays CANCELLED.
        if (state == PlaylistTaskState.CANCELLED) return;
        try {
            // json is assigned before getLong, so a file that parses but has no numeric timestamp
            // ends FAILED with json already set.
            json = new JSONObject(text.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            state = PlaylistTaskState.FINISHED;
        } catch (JSONException e) {
            state = PlaylistTaskState.FAILED;
        }
    }

    /** The playlist read by load(), or null when none was read. */
    public Playlist readPlaylist(Context context) {
        if (json == null) return null;
        List<AudioItem> items = new ArrayList<>();
        JSONArray tracks = json.optJSONArray("items");
        // A missing items array gives an empty playlist. Fields missing inside a track read as
        // empty strings.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject t = tracks.optJSONObject(i);
            items.add(new AudioItem(t.optString("uri"), t.optString("title"), t.optString("description"),
                    MediaType.fromToken(t.optString("type")), t.optString("artist"), t.optString("album"), t.optString("year")));
        }
        // The header fields fall back to null, so a file without an id gives a Playlist that
        // isSamePlaylist() never matches and whose folder is "".
        return new Playlist(json.optString("id", null), json.optString("title", null),
                json.optString("description", null), json.optString("owner", null), items);
    }

    public void save(Context context, String filename) throws IOException {
        state = PlaylistTaskState.RUNNING;
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // The type is stored as its token, which readPlaylist() maps back through
                // MediaType.fromToken.
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().token)
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            // The save time is written to the file and also kept in the field, so a caller can
            // read it after save() returns.
            timestamp = System.currentTimeMillis();
            JSONObject out = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
                    .put("title", playlist.getTitle()).put("description", playlist.getDescription())
                    .put("owner", playlist.getOwner()).put("items", tracks);
            // MODE_PRIVATE replaces any existing file with that name.
            try (OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                os.write(out.toString().getBytes("UTF-8"));
            }
            state = PlaylistTaskState.FINISHED;
        } catch (JSONException e) {
            state = PlaylistTaskState.FAILED;
            // Wrapped so that callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    public boolean hasFailed() { return state == PlaylistTaskState.FAILED; }

    public boolean isCancelled() { return state == PlaylistTaskState.CANCELLED; }

    public boolean isPending() { return state == PlaylistTaskState.PENDING; }

    public boolean isRunning() { return state == PlaylistTaskState.RUNNING; }
}
