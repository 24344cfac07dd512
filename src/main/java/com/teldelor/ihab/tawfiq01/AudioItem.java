/*
 * Holds one immutable track: where it comes from (uri and type) plus the text shown for it. Two
 * items count as the same by uri and type alone. The parcel carries all seven fields as strings,
 * with the type by name, and the reader takes them back in that order.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file, a downloadable URL or a live stream.
 */
public class AudioItem implements Parcelable {
    /**
     * Its null uri means isSameAs matches this placeholder only against itself, through the
     * identity check.
     */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", MediaType.URL, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    private final MediaType type;
    private final String artist;
    private final String album;
    private final String year;

    /**
     * Takes the values as given, with no checks; type must be non-null, because writeToParcel
     * calls type.name().
     */
    AudioItem(String uri, String title, String description, MediaType type,
              String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** Shared placeholder, never the same as a real item. */
    public static AudioItem empty() { return EMPTY; }

    public String getUri() { return uri; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public MediaType getType() { return type; }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }

    public String getYear() { return year; }

    public boolean isAsset() { return type == MediaType.ASSET; }

    public boolean isCacheable() { return type == MediaType.URL; }

    /** Whether the uri is shown with the title (URL and stream items). */
    public boolean hasUri() { return type != MediaType.ASSET && uri != null; }

    /**
     * Titles and metadata are ignored. The same URL given as URL in one item and STREAM in another
     * counts as different, and a null uri matches only the very same object.
     */
    public boolean isSameAs(AudioItem other) {
        return other == this || (other != null && uri != null && uri.equals(other.uri) && type == other.type);
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // Null on either side gives false: a null a is checked here, and a null b is checked
        // inside isSameAs.
        return a != null && a.isSameAs(b);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type goes by name, so createFromParcel's valueOf must meet an existing MediaType
        // constant.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the fields are read in exactly the
            // order writeToParcel wrote them.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    MediaType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) { return new AudioItem[size]; }
    };
}
