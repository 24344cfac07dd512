package com.teldelor.ihab.tawfiq01;

/**
 * State of the player, kept in preferences and broadcast by name().
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}
