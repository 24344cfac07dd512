/*
 * How Playlist.advance treats the end of a track or list.
 */
package com.teldelor.ihab.tawfiq01;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
