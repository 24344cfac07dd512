/*
 * Maps enum ordinals to small case numbers, one int array per enum, each sized by values().length
 * so every ordinal indexes in range. Listed constants get 1, 2, 3 and so on in the order of the
 * statements; any constant not listed keeps 0. All four arrays are filled once, when the class
 * initializes.
 */
package com.teldelor.ihab.tawfiq01;

// Ordinal lookup tables for switches over the player enums.
final class PlayerSwitchMaps {
   /**
    * Despite its name this array is sized and indexed by PlaylistMode: SEQUENTIAL gets 1 and
    * SHUFFLE gets 2.
    */
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError;
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState;
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;

   static {
      try {
         // If the constant is missing from the enum at run time, NoSuchFieldError is swallowed and
         // that slot stays 0, so the other entries are still filled.
         $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      // PlaylistStatus error cases: saving 1, loading 2, expanding 3.
      $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError = new int[PlaylistStatus.values().length];
      // Any PlaylistStatus other than these three error constants keeps 0 in this table.
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }
      // Preparing gets 1, Stopped 2, Playing 3 and Paused 4.
      $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState = new int[PlaybackState.values().length];
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }
      // OFF gets 1, ONE_TRACK 2 and ALL_TRACKS 3.
      $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }
   }
}
