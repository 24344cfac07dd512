/*
 * Turns AudioService broadcasts into updates on an Audio93121 screen. It writes the seek bar, time
 * text, title and play/pause buttons directly through the activity's package-visible fields and
 * methods. A broadcast is ignored unless the activity's playlist is the one the service is
 * playing, so a screen for another playlist never shows this service's progress.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio93121$AudioServiceReceiver extends BroadcastReceiver {
    final Audio93121 activity;

    public Audio93121$AudioServiceReceiver(Audio93121 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if (this.activity.isServicePlayingPlaylist()) {
            String state;
            if (!"com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action)) {
                if ("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.seekBar != null) {
                        // SEEK_POSITION defaults to 0 when absent, and TimeFormatter turns the
                        // same value into the current-time label, so the bar and the text stay in
                        // step.
                        int position = receivedIntent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    state = receivedIntent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
                    // Non-empty text is blanked when the service is Stopped and the screen already
                    // shows something other than no_track, which matches what the Stopped state
                    // handler does; empty or missing text shows no_track instead.
                    if (state != null && state.length() != 0) {
                        if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            state = "";
                        }
                    } else {
                        state = this.activity.getString(R.string.no_track);
                    }

                    this.activity.setTrackTitle(state);
                } else if (!"com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action)) {
                    if ("com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action)) {
                        String message = receivedIntent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
                        if (message != null) {
                            this.activity.setTrackTitle(message);
                        }
                    }
                }
            } else {
                state = receivedIntent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
                int playerType = receivedIntent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlaybackState constant name, because valueOf
                // throws when the name is missing or unknown.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing zeroes the bar and the time and shows the pause button before any
                    // position arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    // Stopped clears the title only when it is not already no_track, so that
                    // message survives a stop.
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressBlink();
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        break;
                    // Paused is the only state that starts the time-text blink; Preparing, Stopped
                    // and Playing all stop it.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressBlink();
                        break;
                    default:
                        break;
                }

                // The adapter redraws after every state broadcast, whatever the state, so the rows
                // reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
