/*
 * Reacts to the playlist manager service's results for this activity. A loaded or expanded
 * playlist replaces the activity's playlist and takes the user's current shuffle and repeat modes.
 * It is then handed to the audio service, and the list and indicators are redrawn. A failed load
 * falls back to expanding from resources, and an expansion error only hides the refresh spinner.
 * The playlist itself travels through Audio93116_PlaylistManager's static current playlist, not
 * through the intent.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93116$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio93116 activity;

	public Audio93116$PlaylistManagerReceiver(Audio93116 audioActivity) {
		super();
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// True if the service has no playlist or is playing this activity's playlist
			boolean mustReload = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Update activity's playlist
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio93116_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Called after the swap, so inside syncServicePlaylist the activity's playlist
				// field and the argument are the same object.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save the loaded playlist
				activity.savePlaylist();
				// Hands the playlist to the service again when it had none or was on this
				// playlist; syncServicePlaylist may already have done so.
				if (mustReload) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				// Blink the time if playback is paused
				if ((activity.audioService != null)
						&& activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.updateTimer != null) {
							activity.updateTimer.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so it is rebuilt from the resource arrays; the
			// result arrives later as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// True if the service has no playlist or is playing this activity's playlist
			boolean mustReload = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Update activity's playlist
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio93116_PlaylistManager.getCurrentPlaylist();
			// Unlike PLAYLIST_LOADED, nothing is saved here; expandPlaylist already asks the
			// manager to save after expanding.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (mustReload) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden whether or not a playlist arrived, ending the spinner started by
			// expandPlaylist.
			activity.hideRefreshProgress();
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name PlaylistStatus does
				// not define; only ERROR_EXPANDING needs UI work, hiding the spinner so it does
				// not keep spinning.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
