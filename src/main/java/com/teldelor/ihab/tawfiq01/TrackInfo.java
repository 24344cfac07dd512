/*
 * Holds the artist, album and year tags of one track, set once in the constructor and only read
 * afterwards.
 */
package com.teldelor.ihab.tawfiq01;

/**
 * Tags of one track.
 */
public class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    /**
     * Values are stored exactly as given, and null is not rejected here.
     */
    public TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }

    public String getYear() { return year; }
}
