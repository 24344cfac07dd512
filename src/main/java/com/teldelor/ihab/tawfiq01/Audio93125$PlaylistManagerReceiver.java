/*
 * Reacts to the playlist manager's broadcasts for the activity. After a load or an expansion it
 * adopts the manager's current playlist, reapplies the shuffle and repeat modes stored in
 * preferences, aligns it with the audio service, rebinds the list and refreshes both mode
 * indicators. A failed load falls back to expanding the playlist, and an expansion error only
 * hides the refresh spinner. Whether the service gets the new list is decided before
 * activity.playlist is replaced, so the check compares the service's list with the old one.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93125$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio93125 activity;

	public Audio93125$PlaylistManagerReceiver(Audio93125 audio) {
        super();
        activity = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			//hand the new playlist to the service only if it has none or is playing the same list
			boolean updateService = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false);
			// The user's stored modes overwrite whatever the adopted playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio93125_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager nothing is updated.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncPlaylist copies the service's current track and state into the new list
				// before the list view shows it.
				activity.syncPlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only a load saves the list back here; expandPlaylist already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, the rebuilt seek bar is paired with
				// a blinking elapsed time again, as in the receiver's Paused case.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
				}
			}
		} else if ("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so it is rebuilt from the resource arrays by an
			// expansion.
			activity.expandPlaylist();
		} else if ("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			//hand the new playlist to the service only if it has none or is playing the same list
			boolean updateService = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false);
			// The same adoption as after a load, without the save and without restarting the
			// paused blink.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio93125_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when no playlist was picked up, so the spinner never outlasts the
			// expansion.
			activity.hideRefreshProgress();
		} else if (!"com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED is ignored and only ERROR reaches here; valueOf throws on a status
			// name PlaylistStatus does not define, and only ERROR_EXPANDING changes the UI.
			String statusText = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING: {
						//turn off progress indicator
						activity.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
}
