/*
 * Turns playback broadcasts from the audio service into screen updates on the owning activity.
 * State changes drive the play and pause buttons, seek bar, elapsed time, blinking progress
 * indicator and list rows. Position broadcasts move the seek bar, and text and error broadcasts
 * set the track title. Every broadcast is ignored unless the activity's playlist is the one the
 * service is playing, so a service busy with another playlist leaves this screen alone. The
 * receiver reads and writes the activity's package-visible fields directly; the activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receives AudioService broadcasts. */
public class Audio93122$AudioServiceReceiver
	extends BroadcastReceiver
{
	final Audio93122 activity;
    
	public Audio93122$AudioServiceReceiver(Audio93122 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// Broadcasts for another playlist are dropped here; isPlaylistActive is also false while
		// no service is available or no playlist is loaded.
		if(activity.isPlaylistActive())
		{
			if("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
				intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE",
					0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName); 
				
				switch(state)
				{
					case Preparing:
						// Update title and seek bar if track just changed.
						if(activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						// Preparing counts as playing for the buttons, so pause shows while the
						// track loads; the indicator stops blinking and the time is reset to 0:00
						// until position broadcasts arrive.
						activity.updatePlayButtons(true);
						if((activity.progressIndicator != null) &&
							(activity.currentTimeView != null))
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// Display status on seek bar.
						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						
						break;
					// The seek bar is looked up again when its field is null, for example after
					// onStop cleared it, so the reset to zero still reaches the view.
					case Stopped:
						// Clear seek bar and current time.
						if(activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar); 
						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayButtons(false);
						if((activity.progressIndicator != null) &&
							(activity.currentTimeView != null))
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	
				 		// A stopped player clears the title unless it already shows the no-track
				 		// text; a null statusText leaves the title as it is.
				 		if((activity.statusText != null) &&
				 			!activity.statusText.equals(activity.getString(R.string.no_track)))
			 			{
	    			    	activity.setTrackTitle("");
				 		}
						
						break;
					// updateSeekBar reads duration and position from the service, fills the title
					// if its view was cleared, and schedules the seek updater while playing.
					case Playing:
					{
						// Update track label and initialize seek bar.
						activity.updateSeekBar();
						activity.updatePlayButtons(true);
						if((activity.progressIndicator != null) &&
							(activity.currentTimeView != null))
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Paused keeps the elapsed time but blinks the progress indicator, and the
					// buttons switch back to play.
					case Paused:
						activity.updatePlayButtons(false);
						if(activity.progressIndicator != null)
							activity.progressIndicator.startBlinking();
						break;
					default:
						break;
				}
				// Redisplay corresponding item(s) in the list.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Whichever case ran, the adapter is told its data changed so rows that depend on
				// playback state are redrawn.
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action))
			{
				if(activity.seekBar != null)
				{
					// Display elapsed time.
					int seekPosition = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
					// The same position extra sets the seek bar progress and the formatted elapsed
					// time; a missing extra gives 0.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Update track label if track just changed.
				String nowPlaying = intent.getStringExtra(
					"com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string; a non-empty text arriving
				// while the service is stopped blanks the title instead, unless it already shows
				// the no-track string, matching the Stopped case.
				if((nowPlaying == null) || (nowPlaying.length() == 0))
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if((activity.audioService != null) &&
					(activity.audioService.getState() == PlaybackState.Stopped))
			 	{
			 		if((activity.statusText != null) &&
			 			!activity.statusText.equals(activity.getString(R.string.no_track)))
		 			{
	    		    	nowPlaying = "";
			 		}
			 	}
				activity.setTrackTitle(nowPlaying);
			}
			else if("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do.
			}
			else if("com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action))
			{
				// Handle a service error.
				String errMsg = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if(errMsg != null)
				{
					activity.setTrackTitle(errMsg);
				}
			}
		}
	}
}
