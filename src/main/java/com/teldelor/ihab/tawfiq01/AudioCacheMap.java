/*
 * Keeps one cache entry per track URI, in insertion order, behind the AudioCacheStore interface.
 * Reads fall back to a shared empty item and add nothing, while every setter goes through entry(),
 * which creates the entry on first write. Status changes go to the one registered listener.
 * write/read (file) and writeToParcel/CREATOR (intent) use the same field order: the count, then
 * for each entry its key, path, cached flag, status name and progress. Each writer and its reader
 * must change together.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AudioCacheStore kept by AudioCacheService: URI -> CacheItem. It travels to AudioCacheSaver
 * and back from AudioCacheLoader as a parcel; the two services store it with write/read.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so write and writeToParcel emit entries in the order
     * their URIs were first set, and read rebuilds that same order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Holds one listener at a time; setListener replaces it, and null turns notification off. It
     * is not stored or parcelled with the entries.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Get-or-create, and the only path that adds to items: all setters and both deserializers use
     * it. A URI repeated while reading reuses the entry, so the later fields overwrite the earlier
     * ones.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        // A missing URI gets CacheItem.empty() and is not inserted, so getStatus, isCached and
        // getPath never grow the map; hasItem tells a real entry from this fallback.
        CacheItem item = items.get(uri);
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return getItem(uri).getStatus();
    }

    @Override
    public boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).isCached();
    }

    @Override
    public String getCacheDirPath() {
        // The path is relative to the external storage root, unlike the app-private files that
        // AudioCacheLoader and AudioCacheSaver use for the map itself.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.teldelor.ihab.tawfiq01/cache/audio").getPath();
    }

    @Override
    public String getTempPath(String uri) {
        // The temp file sits beside the final file with ".tmp" appended, e.g.
        // "<dir>/1a2b3c4d.mp3.tmp".
        return getDownloadPath(uri) + ".tmp";
    }

    // The file is named by the URI's hash and keeps the extension of its last segment.
    @Override
    public String getDownloadPath(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return getCacheDirPath() + "/" + Integer.toHexString(uri.hashCode()) + ((dot >= 0) ? name.substring(dot) : "");
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        entry(uri).status = status;
        // The listener fires after the new status is stored, so a lookup from inside the callback
        // already sees it.
        if (listener != null)
            listener.onStatusChanged(uri, status);
    }

    @Override
    public void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String uri, int progress, CacheStatus status) {
        // Progress is stored first, so a listener reacting to the status change reads the new
        // progress.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    //========================================================== Storage ============================================================

    void write(DataOutputStream out) throws IOException {
        // The count goes first so read knows how many records follow; an empty map writes only 0.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue().path);
            out.writeBoolean(e.getValue().cached);
            // The status is stored by enum name and read back with valueOf, so renaming a
            // CacheStatus constant makes older files throw IllegalArgumentException on load.
            out.writeUTF(e.getValue().status.name());
            out.writeInt(e.getValue().progress);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // Counts down from the stored size; a zero or negative count yields an empty map.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.entry(in.readUTF());
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            item.status = CacheStatus.valueOf(in.readUTF());
            item.progress = in.readInt();
        }
        return map;
    }

    //========================================================== Parcelable ============================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue().path);
            // The cached flag travels as 1 or 0, and createFromParcel treats any nonzero value as
            // true.
            dest.writeInt(e.getValue().cached ? 1 : 0);
            dest.writeString(e.getValue().status.name());
            dest.writeInt(e.getValue().progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = source.readInt(); n > 0; n--) {
                CacheItem item = map.entry(source.readString());
                item.path = source.readString();
                item.cached = source.readInt() != 0;
                item.status = CacheStatus.valueOf(source.readString());
                item.progress = source.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
