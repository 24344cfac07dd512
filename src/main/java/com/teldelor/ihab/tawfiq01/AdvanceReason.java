package com.teldelor.ihab.tawfiq01;

/**
 * Why the playlist moves on: a user's "next" (MANUAL) or the end of a track (AUTOMATIC).
 */
public enum AdvanceReason {
    MANUAL, AUTOMATIC
}
