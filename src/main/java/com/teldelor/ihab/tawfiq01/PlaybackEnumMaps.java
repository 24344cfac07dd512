/*
 * Each table maps an enum constant's ordinal to a case number starting at 1. Tables are sized from
 * values().length and filled once, when the class initializes. Constants not listed keep the
 * default 0, which no listed constant is given.
 */
package com.teldelor.ihab.tawfiq01;

// Ordinal lookup tables used by switch statements over these enums.
final class PlaybackEnumMaps {

   /**
    * Indexed by PlaylistMode ordinals: SEQUENTIAL gets 1, SHUFFLE gets 2.
    */
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType;
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState;
   static final int[] $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode;


   static {
      // Each store catches NoSuchFieldError, thrown if the constant is absent from the enum loaded
      // at run time. That slot then stays 0 and the remaining stores still run.
      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      // Indexed by PlaylistStatus ordinals: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
      $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}

      // Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4.
      $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$PlayerState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}

      // Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
      $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         $SwitchMap$com$teldelor$ihab$tawfiq01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}

   }
}
