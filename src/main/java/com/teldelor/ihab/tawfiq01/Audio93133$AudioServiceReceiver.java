/*
 * Turns audio service broadcasts into updates of the activity's player controls, reading and
 * writing the activity's package-visible fields directly. Every action is ignored unless the
 * activity's playlist is the one the service holds, so playback of another list never moves these
 * controls. STATE_CHANGED switches on the PlaybackState named in the extra and then redraws the
 * list rows; POSITION_CHANGED moves the seek bar and elapsed time; NOW_PLAYING_TEXT_CHANGED and
 * ERROR rewrite the title line. The activity registers this receiver in onStart and unregisters it
 * in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93133$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, fields and service reference every branch updates; fixed at
     * construction.
     */
    final Audio93133 activity;


    public Audio93133$AudioServiceReceiver( Audio93133 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingPlaylist())
        {
            if ("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action))
            {
                String enumText = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
                intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);

                // valueOf throws when the state extra is missing or is not a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(enumText);

                switch(state)
                {
                    // A new track is about to start: show its title, switch to the pause button,
                    // stop any blinking left from a pause and restart the seek bar and elapsed
                    // time at zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");

                    break;

                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again before
                        // being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress( 0);
                        }

                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);

                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it does not already read the no-track
                        // text, so that placeholder survives a stop.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    break;

                    case Playing:
                        // updateSeekBar reloads duration, position and total time from the service
                        // and schedules the periodic progress update while the service is playing.
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);

                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    break;

                    case Paused:
                        activity.updatePlayButtons(false);

                        // Blinking elapsed time marks the paused state; the Preparing, Stopped and
                        // Playing cases stop it again.
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                    break;

                    default:
                    break;
                }

                // Rows are redrawn after every state change so each row's display follows the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            else if ( "com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The position extra defaults to 0; the same value sets the bar and, through
                    // TimeFormatter, the elapsed-time text.
                    int position = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime( TimeFormatter.format( position));
                }
            }
            else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action))
            {
                String title = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");

                // Missing or empty text becomes the no-track string. Non-empty text is replaced by
                // an empty title when the service is stopped and the current title is not the
                // no-track text, matching what the Stopped case leaves.
                if (title != null && title.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        title = "";
                    }
                }
                else {
                    title = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(title);
            }
            else if ( "com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ( "com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
