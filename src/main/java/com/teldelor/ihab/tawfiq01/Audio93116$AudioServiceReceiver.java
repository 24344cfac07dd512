/*
 * Applies the audio service's broadcasts to the list screen, but only while the service holds the
 * same playlist as the activity, so playback of another playlist leaves this screen untouched.
 * State changes update the play and pause buttons, the seek bar, the time readout and its
 * blinking, then redraw the list rows. Position, now-playing text and error broadcasts update the
 * seek bar or the title. Every change goes through the activity's package-private fields and
 * methods, and the activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93116$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service reference each broadcast updates; set once by the
	 * constructor.
	 */
	final Audio93116 activity;

	public Audio93116$AudioServiceReceiver(Audio93116 audioActivity) {
		super();
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Don't process broadcasts if the activity isn't playing
		// the service's playlist
		if (activity.isPlayingThisPlaylist()) {
			if ("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);

				// Update play/pause buttons
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					// A new track is being prepared: show its title, show the pause button, stop
					// any pause blinking and reset the readout to 0:00.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					// Start progress report, in the UI
					if ((activity.updateTimer != null)
							&& (activity.currentTimeView != null)) {
						activity.updateTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:

					// Reset the seek bar and current time
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					// Show the progress report, in the UI
					if ((activity.updateTimer != null)
							&& (activity.currentTimeView != null)) {
						activity.updateTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Clear the status text unless it is the "no track" message
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// updateSeekBar sets the maximum, position and total time, and schedules the
					// one-second progress updates.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.updateTimer != null)
							&& (activity.currentTimeView != null)) {
						activity.updateTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					// Paused shows the play button and starts blinking the current time; the other
					// states stop the blinking.
					activity.updatePlayPauseButtons(false);
					if (activity.updateTimer != null) {
						activity.updateTimer.startBlinking();
					}
					break;

				default:
					break;
				}
				// Rows show per-item playback state, so the adapter is told to redraw after every
				// state change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action)) {
				// The position is in the same units as the seek bar maximum, which updateSeekBar
				// sets from the service duration; without a seek bar the broadcast is dropped,
				// time readout included.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent
						.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no_track string.
				if ((message == null) || (message.length() == 0)) {
					message = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)) {
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						message = ""; // Ignore status text while stopped
					}
				}
				activity.setTrackTitle(message);
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
				// An error message replaces the title; a broadcast without a message changes
				// nothing.
				if (message != null) {
					activity.setTrackTitle(message);
				}

			}
		}
	}
}
