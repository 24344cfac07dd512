package com.teldelor.ihab.tawfiq01;

/**
 * State of a PlaylistStorage or PlaylistExpander task.
 */
public enum PlaylistTaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
