/*
 * Lookup tables that turn enum constants into dense case numbers for switch statements. Each array
 * is indexed by a constant's ordinal and holds 1, 2, 3 or 4 for the listed constants, and 0 for
 * any other. The static block fills all four arrays once, when the class is first used.
 */
package com.teldelor.ihab.tawfiq01;

final class EnumSwitchMaps {
    /**
     * Indexed by PlaylistMode ordinals despite its name: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode;
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3. Other statuses stay 0.
     */
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType;
    /**
     * Indexed by PlaybackState ordinals, with Preparing, Stopped, Playing and Paused mapping to 1
     * through 4.
     */
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState;
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;

    static {
        // Sized from values().length, so every ordinal has a slot.
        $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode = new int[PlaylistMode.values().length];
        // Each constant sits in its own try, so a NoSuchFieldError for a constant missing at run
        // time leaves only that slot at 0 and the rest still filled.
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e0) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e1) {
        }

        $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e4) {
        }

        $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e8) {
        }

        $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e11) {
        }
    }
}
