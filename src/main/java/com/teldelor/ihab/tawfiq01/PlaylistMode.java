/*
 * The play order a Playlist follows: list order, or shuffled.
 */
package com.teldelor.ihab.tawfiq01;

public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
