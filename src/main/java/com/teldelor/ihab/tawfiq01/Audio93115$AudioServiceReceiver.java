/*
 * Turns playback broadcasts from the audio service into updates of the owning Audio93115 screen.
 * State changes switch the play and pause buttons, reset or keep the seek bar and time text, and
 * start or stop the paused-time blink. Position updates move the seek bar, now-playing text
 * updates the title, and errors replace the title with the message. Every broadcast is ignored
 * unless the activity's playlist is the one the service holds, so a screen showing another
 * playlist never reflects that playback. Audio93115.onStart registers it with registerReceiver and
 * no handler, so onReceive runs on the main thread and can touch the activity's views directly.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93115$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen whose package-visible views and playback fields this receiver reads and writes;
     * set once in the constructor, so each receiver serves exactly one activity instance.
     */
    final Audio93115 activity;

    public Audio93115$AudioServiceReceiver(final Audio93115 listActivity)
    {
        activity = listActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String receivedAction = intent.getAction();

        // If we are showing a playlist other than the one the service is
        // using, we want to ignore everything.

        if (activity.isServicePlayingPlaylist())
        {
            // Each action name is the package prefix with a suffix appended; the actions tested
            // here are the ones in the filter Audio93115.onStart registers for this receiver.
            if ("com.teldelor.ihab.tawfiq01".concat(".broadcast.STATE_CHANGED").equals(receivedAction))
            {
                final String stateName =
                        intent.getStringExtra("com.teldelor.ihab.tawfiq01".concat(".extra.STATE"));

                int type = intent.getIntExtra("com.teldelor.ihab.tawfiq01".concat(".extra.PLAYER_TYPE"),
                        0);

                // The broadcast must carry a state extra naming a PlaybackState constant, because
                // Enum.valueOf throws on a null or unknown name.
                final PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // A new track is starting, so the title is refreshed from the service, the
                    // counter is reset to 0:00 and the blink is stopped so the time stays visible.
                    case Preparing:
                    	if (null != activity.audioService)
                    	{
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    	}

                        // Passing true still shows the pause button only if the service is playing
                        // this activity's playlist, because updatePlayPauseButtons checks that
                        // again.
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressController != null &&
                                activity.currentTimeView != null)
                        {
                            activity.progressController.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // updateSeekBar reads duration and position from the service and, while it is
                    // playing, schedules the once-a-second progress updater.
                    case Playing:
                        activity.updateSeekBar();

                        activity.updatePlayPauseButtons(true);

                        if (activity.progressController != null &&
                                activity.currentTimeView != null)
                        {
                            activity.progressController.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused playback is shown by making the current time blink rather than by
                    // resetting it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressController != null)
                        {
                            activity.progressController.startBlinking();
                        }
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here to make sure
                        // the reset to zero reaches the view.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar =
                                    (SeekBar) activity
                                            .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.progressController != null &&
                                activity.currentTimeView != null)
                        {
                            activity.progressController.stopBlinking();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        // A title that already equals the no-track text is kept; any other title
                        // is blanked when playback stops.
                        if (activity.statusText != null &&
                                !activity.statusText
                                        .equals(
                                                activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so each row can reflect the new
                // playback state.
                final BaseAdapter adapter =
                        (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.teldelor.ihab.tawfiq01".concat(".broadcast.POSITION_CHANGED").equals(receivedAction))
            {
                if (activity.seekBar != null)
                {
                    // The extra defaults to 0 when missing, and the same value feeds both the seek
                    // bar and the formatted time, so the two stay in step.
                    int seekPos =
                            intent.getIntExtra(
                            		"com.teldelor.ihab.tawfiq01" +
                                    ".extra.SEEK_POSITION",
                                    0);

                    activity.seekBar.setProgress(seekPos);

                    activity.setCurrentTime(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.teldelor.ihab.tawfiq01".concat(".broadcast.NOW_PLAYING_TEXT_CHANGED").equals(receivedAction))
            {
                String title =
                        intent.getStringExtra(
                        		"com.teldelor.ihab.tawfiq01" +
                                ".extra.NOW_PLAYING_TEXT");
                // A missing or empty now-playing text is shown as the no-track string.
                if (null == title || title.length() == 0)
                {
                    title =
                            activity
                                    .getString(R.string.no_track);
                }
                else
                {

                    if (activity.audioService != null)
                    {
                        // While stopped, a real title is blanked unless the no-track text is
                        // already showing, matching the Stopped case above.
                        if (activity.audioService.getState() == PlaybackState.Stopped)
                        {
                            if (activity.statusText != null &&
                                    !activity.statusText
                                            .equals(activity.getString(R.string.no_track)))
                            {
                                title = ""; // Don't set the track title.
                            }
                        }
                    }

                }
                activity.setTrackTitle(title);
            }
            else if ("com.teldelor.ihab.tawfiq01".concat(".broadcast.TRACK_CHANGED").equals(receivedAction))
            {
            }
            else if ("com.teldelor.ihab.tawfiq01".concat(".broadcast.ERROR").equals(receivedAction))
            {
                // Post this message to the screen so users know what's
                // going on.
                String playerErrorMessage =
                        intent.getStringExtra(
                        		"com.teldelor.ihab.tawfiq01" +
                                ".extra.ERROR_MESSAGE");
                // Without a message the current title is left as it is.
                if (playerErrorMessage != null)
                {
                    activity.setTrackTitle(playerErrorMessage);
                }
            }
        }
    }
}
