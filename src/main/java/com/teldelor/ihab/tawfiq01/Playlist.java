package com.teldelor.ihab.tawfiq01;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen with the current index, the playback state and the shuffle and repeat
 * modes. Indexes are positions in the list; shuffle only changes the order of next and previous.
 */
public class Playlist {
    private final String id;
    private final String title;
    private final String description;
    private final String owner;
    private final List<AudioItem> items;
    /** Play order: order[k] is the index played k-th. */
    private final List<Integer> order = new ArrayList<>();
    private int currentIndex = -1;
    private PlaybackState state = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;

    Playlist(String id, String title, String description, String owner, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.owner = owner;
        this.items = items;
        for (int i = 0; i < items.size(); i++) order.add(i);
    }

    /** Whether the track types name an entry that must be expanded (a feed). */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (MediaType.fromToken(types[i]) == MediaType.FEED) return true;
        }
        return false;
    }

    /** Called before comparing playlists; nothing is cached, so there is nothing to reset. */
    public static void reset() {
    }

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getOwner() { return owner; }

    public List<AudioItem> getTracks() { return items; }

    /** The asset folder: the id's part before "/". */
    public String getFolder() {
        int slash = id == null ? -1 : id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public int size() { return items.size(); }

    public AudioItem getItem(int index) { return items.get(index); }

    public String getUri(int index) { return items.get(index).getUri(); }

    public int indexOf(AudioItem item) { return items.indexOf(item); }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) return i;
        }
        return -1;
    }

    public int getCurrentIndex() { return currentIndex; }

    public void setCurrentIndex(int index) { currentIndex = index; }

    public boolean isValidIndex(int index) { return index >= 0 && index < items.size(); }

    public boolean isCurrentIndex(int index) { return index != -1 && index == currentIndex; }

    public AudioItem getCurrentItem() { return isValidIndex(currentIndex) ? items.get(currentIndex) : null; }

    public PlaybackState getState() { return state; }

    public void setState(PlaybackState state) { this.state = state; }

    public RepeatMode getRepeatMode() { return repeatMode; }

    public void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }

    public PlaylistMode getPlaylistMode() { return playlistMode; }

    /** Switching to SHUFFLE shuffles; back to SEQUENTIAL restores the list order. */
    public void setPlaylistMode(PlaylistMode playlistMode) {
        PlaylistMode previous = this.playlistMode;
        this.playlistMode = playlistMode;
        if (playlistMode == PlaylistMode.SEQUENTIAL) {
            Collections.sort(order);
        } else if (previous != PlaylistMode.SHUFFLE) {
            shuffle();
        }
    }

    /** A new random order that starts with the current track. */
    public void shuffle() {
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    /**
     * Moves to the next track in play order. At the end of a track (AUTOMATIC) ONE_TRACK keeps
     * the track, and past the last one OFF leaves no current track (-1); otherwise it wraps.
     */
    public void advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        } else {
            int position = order.indexOf(currentIndex) + 1;
            if (position < order.size()) {
                currentIndex = order.get(position);
            } else {
                currentIndex = (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.OFF) ? -1 : order.get(0);
            }
        }
    }

    /** Moves to the previous track in play order, from the first to the last. */
    public void previous() {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else {
            int position = order.indexOf(currentIndex) - 1;
            currentIndex = order.get(position < 0 ? order.size() - 1 : position);
        }
    }

    /** Identity: the very same object. */
    public boolean isSameAs(Object other) { return other == this; }

    /** The same list by id, also across reloads. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** The same list in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        return other == this || (isSamePlaylist(other) && order.equals(other.order));
    }
}
