/*
 * Reacts to the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the repeat and playlist modes saved in
 * preferences, is handed to the audio service with its playing track migrated, and is redrawn with
 * its indicators. The loaded path also saves the playlist and refreshes the seek bar and paused
 * indicator. A failed load asks the activity to expand the playlist from resources, and a finished
 * expansion or an expansion error hides the refresh progress.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93122$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio93122 activity;
    
	public Audio93122$PlaylistManagerReceiver(Audio93122 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
    		RepeatMode repeatMode;
    		PlaylistMode playlistMode;
    		// samePlaylist is computed before activity.playlist is replaced, so it tells whether
    		// the service held no playlist or the old version of this one; it is false while no
    		// service is available.
    		boolean samePlaylist =
    			(activity.audioService != null) &&
    			((activity.audioService.getPlaylist() == null) ||
    				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from preferences rather than from the loaded playlist, so the user's
			// current shuffle and repeat choices survive a reload.
			repeatMode = activity.getRepeatMode();
    		playlistMode = activity.getPlaylistMode();
	    	Playlist newPlaylist =
	    		Audio93122_PlaylistManager.getCurrentPlaylist();
    		// A null current playlist leaves the activity and service untouched.
    		if(newPlaylist != null)
    		{
    			activity.playlist = newPlaylist;
           		activity.playlist.setRepeatMode(repeatMode);
   				activity.playlist.setPlaylistMode(playlistMode);
   				
		    	// Migrate index from current playing item
		    	// in old version to that item in new playlist.
		    	activity.updateAudioService(activity.playlist);
		    	activity.updateList(activity.getListView());
		    	
		   		activity.updateIndicators();
			    
	            // Save current playlist.
	            activity.savePlaylist();
            
	            // When the service held this playlist or none, the new object is given to it again
	            // and refreshed; samePlaylist being true implies audioService is non-null.
	            if(samePlaylist)
	            {
		           	activity.audioService.setPlaylist(activity.playlist);
			    	activity.audioService.refresh();
	            }
            
                // Initialize seek bar.
    		    activity.updateSeekBar();
            
                // Show paused state if the player is paused.
            	if(activity.audioService != null)
                {
                    // Only the audio receiver's Paused broadcast starts blinking, so a playlist
                    // loaded while the service is already paused on it starts the blinking here.
                    if(activity.isPlaylistActive() &&
                       (activity.audioService.getState() == PlaybackState.Paused))
                    {
				        if(activity.progressIndicator != null)
				        	activity.progressIndicator.startBlinking();
                    }
                }
    		}
		}
		else if("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
    		// Generate from resources.
    		activity.expandPlaylist();
		}
		else if("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
            RepeatMode repeatMode;
            PlaylistMode playlistMode;
    		// The expanded path repeats the loaded path's replacement and migration but neither
    		// saves nor updates the seek bar.
    		boolean samePlaylist =
    			(activity.audioService != null) &&
    			((activity.audioService.getPlaylist() == null) ||
    				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
		    Playlist newPlaylist =
		    	Audio93122_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
    		{
    			activity.playlist = newPlaylist;
	    		activity.playlist.setRepeatMode(repeatMode);
   				activity.playlist.setPlaylistMode(playlistMode);
   			
		    	// Migrate index from current playing item
		    	// in old version to that item in new playlist.
		    	activity.updateAudioService(activity.playlist);
		    	activity.updateList(activity.getListView());
		    	
		    	activity.updateIndicators();
			    
	            if(samePlaylist)
	            {
	            	activity.audioService.setPlaylist(activity.playlist);
			    	activity.audioService.refresh();
	            }
    		}
			// Progress is hidden even when no playlist came back, ending the animation that
			// expandPlaylist started.
			activity.hideRefreshProgress();
		}
		else if("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do.
		}
		else if("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.ERROR".equals(action))
		{
	    	String status =
	    		intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
	    	if(status != null)
	    	{
	    		// valueOf throws on a status name that is not a PlaylistStatus constant; only
	    		// ERROR_EXPANDING gets handling.
	    		PlaylistStatus playlistStatus =
	    			PlaylistStatus.valueOf(status);
	    		switch(playlistStatus)
	    		{
	    			case ERROR_EXPANDING:
						activity.hideRefreshProgress();
	    				break;
	    			default:
	    				break;
	    		}
	    	}
		}
	}
}
