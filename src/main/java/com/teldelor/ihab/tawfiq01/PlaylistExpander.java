/*
 * Collects tracks through chained setters, then build() turns them into a Playlist, putting each
 * feed's entries in place of the feed track. The state goes from PENDING to RUNNING and then to
 * FINISHED or FAILED. cancel() sets CANCELLED from any thread and disconnects the open connection,
 * and build() checks the state under the object's lock before and after fetching, so a cancelled
 * build returns null. Tracks are only ever added, so a second build() uses all of them again.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: on a screen from its track resource arrays, in a playlist manager from a
 * loaded playlist plus the resource tracks. Feed tracks are fetched over HTTP on build() and each
 * feed item with an enclosure becomes a "url" track. cancel() may come from another thread.
 */
public class PlaylistExpander {
    private String id;
    private String title;
    private String description;
    private String owner;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Tracks are kept in the order they were added, and build() keeps that order, with each feed's
     * entries inserted where the feed stood.
     */
    private final List<AudioItem> tracks = new ArrayList<>();
    /**
     * Volatile because cancel() and the is...() checks may run on a different thread from build().
     */
    private volatile PlaylistTaskState state = PlaylistTaskState.PENDING;
    /**
     * The connection readFeed currently has open, kept so that cancel() can disconnect it.
     */
    private volatile HttpURLConnection connection;

    public PlaylistExpander(Context context) {
    }

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setName(String id) {
        this.id = id;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    public PlaylistExpander setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withTracks(List<AudioItem> tracks) {
        if (tracks != null) this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The four arrays are read at the same index, and files sets the count, so each other
        // array needs at least as many entries. Artist, album and year are left empty.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], MediaType.fromToken(types[i]), "", "", ""));
        }
        return this;
    }

    /** Returns null when a feed cannot be read or the expander was cancelled. */
    public Playlist build() {
        // Checking and setting under the lock stops RUNNING from overwriting a cancel() that came
        // first.
        synchronized (this) {
            if (state == PlaylistTaskState.CANCELLED) return null;
            state = PlaylistTaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<>();
        try {
            for (AudioItem track : tracks) {
                if (track.getType() == MediaType.FEED) {
                    items.addAll(readFeed(track.getUri()));
                } else {
                    items.add(track);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (this) {
                // If cancel() ran in the meantime, CANCELLED is kept rather than replaced by
                // FAILED, so isCancelled() still reports it.
                if (state != PlaylistTaskState.CANCELLED) state = PlaylistTaskState.FAILED;
            }
            return null;
        }
        synchronized (this) {
            // A cancel that arrives after the last feed has been read still discards the result.
            if (state == PlaylistTaskState.CANCELLED) return null;
            state = PlaylistTaskState.FINISHED;
        }
        Playlist playlist = new Playlist(id, title, description, owner, items);
        playlist.setRepeatMode(repeatMode);
        // The new Playlist's order is 0..n-1, so SEQUENTIAL only sorts an already sorted list.
        // SHUFFLE shuffles it, with no current track to move to the front.
        playlist.setPlaylistMode(playlistMode);
        return playlist;
    }

    private List<AudioItem> readFeed(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        // Stored before the response is awaited, so cancel() can disconnect it while
        // getResponseCode() is waiting.
        connection = conn;
        try {
            // The state is checked again because cancel() may have run between build's check and
            // opening this connection. Any answer other than 200 also ends the whole build.
            if (state == PlaylistTaskState.CANCELLED || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Feed not read: " + uri);
            }
            List<AudioItem> items = new ArrayList<>();
            try (InputStream in = conn.getInputStream()) {
                for (Entry entry : new EntryParser().parse(in)) {
                    // Entries with no items are skipped; only the first item becomes the track
                    // URI.
                    if (!entry.items.isEmpty()) {
                        items.add(new AudioItem((String) entry.items.get(0), entry.title, entry.description, MediaType.URL, "", "", ""));
                    }
                }
            }
            return items;
        } finally {
            // Runs on success and on every throw, so the connection is disconnected either way.
            conn.disconnect();
        }
    }

    public void cancel() {
        synchronized (this) {
            state = PlaylistTaskState.CANCELLED;
        }
        // The volatile field is read once into a local, so the null check and the call see the
        // same connection.
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }

    public boolean isCancelled() { return state == PlaylistTaskState.CANCELLED; }

    public boolean isPending() { return state == PlaylistTaskState.PENDING; }

    public boolean isRunning() { return state == PlaylistTaskState.RUNNING; }
}
