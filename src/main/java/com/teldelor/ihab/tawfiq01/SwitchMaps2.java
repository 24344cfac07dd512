/*
 * Lookup tables that turn enum constants of PlaylistMode, PlaylistStatus, PlaybackState and
 * RepeatMode into small case numbers. Each table is sized by its enum's values() and indexed by
 * ordinal. The constants listed get 1, 2, 3 or 4 in the order shown, and any other constant keeps
 * 0.
 */
package com.teldelor.ihab.tawfiq01;

final class SwitchMaps2 {
    static final int[] maps = new int[PlaylistMode.values().length];
    static final int[] maps1;
    static final int[] maps2;
    static final int[] maps3;

    static {
        // Each store sits in its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError and leaves only that slot at 0, rather than failing class setup.
        try {
            maps[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        maps1 = new int[PlaylistStatus.values().length];

        try {
            maps1[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps1[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps1[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        // For example, maps2[PlaybackState.Paused.ordinal()] ends up as 4 and Preparing as 1.
        maps2 = new int[PlaybackState.values().length];

        try {
            maps2[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps2[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps2[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps2[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}

        maps3 = new int[RepeatMode.values().length];

        try {
            maps3[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps3[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            maps3[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
