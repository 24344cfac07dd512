/*
 * Holds lookup tables that turn enum ordinals into small case numbers, one int array per enum, for
 * switches over PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode. Each array is sized to
 * its enum's values() length, so any constant not listed maps to 0. Each entry is filled in its
 * own try block that swallows NoSuchFieldError, so a missing constant leaves 0 and the later
 * entries are still filled.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTwoEnumSwitchMap {
    /**
     * Though named for ShuffleMode, this array is sized and indexed by PlaylistMode; SEQUENTIAL
     * maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistStatus;
    /**
     * For example, the slot at PlaybackState.Paused.ordinal() holds 4, so a switch reading it for
     * Paused takes case 4.
     */
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;
    
    static  {
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        // Built inside the static block, after the first array, which is created at its
        // declaration.
        $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order.
        $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
