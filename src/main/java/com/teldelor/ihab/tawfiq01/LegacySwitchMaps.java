/*
 * Lookup tables that turn enum constants into small case numbers: each array is sized to its
 * enum's value count and maps a constant's ordinal to 1 to 4, leaving other slots at 0. Each
 * assignment has its own try, so a constant missing at run time raises NoSuchFieldError and leaves
 * only that slot at 0 instead of failing class setup.
 */
package com.teldelor.ihab.tawfiq01;

final class LegacySwitchMaps {

	/**
	 * The PlaybackOrder table is indexed by PlaylistMode, PlaylistError by PlaylistStatus and
	 * PlayerState by PlaybackState; only RepeatMode uses its own enum.
	 */
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError;
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState;
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;
	static
	{
		try {
			// Case numbers follow the order listed, not the ordinal: for RepeatMode, OFF gives 1,
			// ONE_TRACK 2 and ALL_TRACKS 3, wherever they sit in the enum.
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {}
		$SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
	}
}
