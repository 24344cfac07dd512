/*
 * Reflects the audio service's broadcasts on the activity's controls, and ignores them all unless
 * the service is playing the activity's own playlist. A STATE_CHANGED broadcast is mapped through
 * PlaybackState to the play/pause buttons, seek bar, elapsed-time blinking and title, and the list
 * adapter is then told to redraw. POSITION_CHANGED moves the seek bar and time label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It works directly on the activity's
 * package-private fields, so each view field is null-checked: onStop clears seekBar, and the views
 * are looked up lazily.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93118$AudioServiceReceiver extends BroadcastReceiver {
    final Audio93118 activity;

    public Audio93118$AudioServiceReceiver(Audio93118 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check runs before the action is looked at, so while another playlist plays, even
        // position and error updates are dropped.
        if(this.activity.isPlayingOurPlaylist()) {
            if("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
                intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException when the STATE extra is
                // missing.
                switch(PlaybackState.valueOf(state)) {
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.progressHelper != null) {
                            // While paused, the elapsed time keeps blinking until a Playing,
                            // Preparing or Stopped broadcast calls stopBlinking.
                            this.activity.progressHelper.startBlinking();
                        }
                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and, when
                        // the service reports playing, posts positionUpdater one second later.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressHelper != null && this.activity.currentTimeView != null) {
                            this.activity.progressHelper.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // Preparing starts a new track: the title comes from the service's
                        // now-playing text, and the seek bar and elapsed time are reset to zero.
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressHelper != null && this.activity.currentTimeView != null) {
                            this.activity.progressHelper.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // seekBar may be null after onStop cleared it, so it is looked up again
                        // before being reset.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.progressHelper != null && this.activity.currentTimeView != null) {
                            this.activity.progressHelper.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // statusText holds the last title passed to setTrackTitle; on stop the
                        // title is blanked unless it already is the no_track text.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Every state change, handled or default, ends with notifyDataSetChanged so the
                // list rows are redrawn for the new state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The position goes straight onto the seek bar, whose maximum updateSeekBar
                    // set from getDuration, and TimeFormatter turns the same number into the
                    // elapsed-time label.
                    int position = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
                // Non-empty text becomes an empty title when the service reports Stopped and the
                // title is not no_track. Empty or missing text shows no_track.
                if(nowPlaying != null && nowPlaying.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if(!"com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action)
                    && "com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; a missing message leaves the current
                // title in place.
                String errorMessage = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
