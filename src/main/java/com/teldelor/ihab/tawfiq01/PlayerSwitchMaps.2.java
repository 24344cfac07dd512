package com.teldelor.ihab.tawfiq01;

/**
 * Lookup tables from each enum's ordinal to a fixed case number starting at 1. Switches keep their
 * numbering even if the constants are reordered, and any constant not listed maps to 0.
 */
final class PlayerSwitchMaps
{
	/**
	 * Sized from values().length so every current ordinal has a slot. For example, if SHUFFLE has
	 * ordinal 0, slot 0 holds 2.
	 */
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder = new int[PlaybackOrder.values().length];
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError;
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState;
	static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;
	static
	{
		// Each store is guarded on its own. If a constant is missing, NoSuchFieldError is
		// swallowed, that slot stays 0, and the remaining entries are still filled.
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			$SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlayerState.Paused.ordinal()] = 4;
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
