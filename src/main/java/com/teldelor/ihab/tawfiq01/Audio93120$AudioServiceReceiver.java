/*
 * Turns AudioService broadcasts into updates on the Audio93120 screen. State changes reset or
 * refresh the seek bar, time label, play/pause buttons and blinking time display, then redraw the
 * list. Position broadcasts move the seek bar, and text or error broadcasts set the track title.
 * Every broadcast is dropped unless the activity's playlist is the one the service holds, so
 * playback of another playlist never touches this screen.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio93120$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views and fields every branch reads and writes directly; set once in the
	 * constructor.
	 */
	final Audio93120 activity;

	public Audio93120$AudioServiceReceiver(Audio93120 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isServicePlayingPlaylist is false while either the service or the activity's playlist is
		// null, so broadcasts that arrive before the service connects are ignored.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action))
			{
				// Player state has changed
				String stateName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
				intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);

				switch (state)
				{
					case Stopped:
					{
						// onStop clears seekBar, so it is looked up again before being reset to
						// zero.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						// The label is made visible after the blink stops, so it does not stay
						// hidden.
						if (activity.tickerHelper != null && activity.currentTimeView != null)
						{
							activity.tickerHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it is not null and does not already show
						// the no-track string, so a no-track message survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					}

					case Preparing:
					{
						// While preparing, the title comes from the service itself rather than
						// from this broadcast.
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());

						activity.updatePlayPauseButtons(true);
						if (activity.tickerHelper != null && activity.currentTimeView != null)
						{
							activity.tickerHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					}

					case Playing:
					{
						// updateSeekBar reads duration and position from the service and schedules
						// progressUpdater while playing.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.tickerHelper != null && activity.currentTimeView != null)
						{
							activity.tickerHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}

					case Paused:
					{
						activity.updatePlayPauseButtons(false);

						// Paused is the only state that starts the blinking; Stopped, Preparing
						// and Playing all stop it.
						if (activity.tickerHelper != null)
							activity.tickerHelper.startBlinking();
						break;
					}

					// all other states only need notification of list item state changes
					default:
					{
						break;
					}
				}

				// Runs after the switch for every state; the cast requires the list adapter to
				// extend BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The bar's maximum is the service duration set in updateSeekBar, so this
					// position must use the same unit.
					int pos = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				}
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String status = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");

				// Missing or empty text shows the no-track string. Non-empty text that arrives
				// while the service is Stopped becomes an empty title, unless the title is null or
				// already shows no-track, in which case the new text is shown.
				if (status == null || status.length() == 0)
					status = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
				{
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						status = "";
				}

				activity.setTrackTitle(status);
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action))
			{
				// nothing to update
			}
			else if ("com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action))
			{
				// A null error message leaves the title unchanged.
				String status = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
				if (status != null)
					activity.setTrackTitle(status);
			}
		}
	}
}
