/*
 * Turns the audio service's broadcasts into updates of the activity's player controls, but only
 * while the service is playing the activity's own playlist. A state change is mapped onto the play
 * and pause buttons, the seek bar, the elapsed-time label and its blinking, and then the list
 * adapter is told to redraw. A position change moves the seek bar and the elapsed time, a
 * now-playing text change sets the track title, and an error shows its message as the title. The
 * receiver works directly on the activity's package-visible fields, so it needs the activity that
 * registered it.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93125$AudioServiceReceiver extends BroadcastReceiver {
    final Audio93125 activity;

    public Audio93125$AudioServiceReceiver(Audio93125 audio) {
        super();
        activity = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored while the service holds another playlist or is unbound, since
		// isPlayingPlaylist needs the service, a local playlist and a match between them.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
				intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
				// valueOf throws on a name PlaybackState does not define, and on a missing extra,
				// so the sender must always supply a valid state name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					// Preparing counts as playing for the buttons, so pause is offered while the
					// track loads; any blink is stopped and the clock restarts at 0:00.
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						// onStop clears seekBar, so it is looked up again before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no-track text, so that
						// placeholder survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused: {
						// Paused shows the play button and makes the elapsed time blink until
						// another state stops it.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) activity.progressTimer.startBlinking();
						break;
					}
					default: {
						break;
					}
				}
				// Runs after every state, unlisted ones included, so the rows are redrawn against
				// the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged(); //refresh
				}
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same value drives the seek bar and the formatted time, so it must use
					// the unit of the maximum that updateSeekBar takes from getDuration.
					int seekPosition = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string; a real text is still
				// blanked while the service is stopped and the title is not the no-track string,
				// matching the Stopped case.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			}
			else if (!"com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action)
					&& "com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED gets no handling; only ERROR reaches here, and a missing message
				// leaves the title as it was.
				String error = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
    }
}
