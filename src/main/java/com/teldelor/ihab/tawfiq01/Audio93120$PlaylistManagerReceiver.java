/*
 * Handles the playlist manager's broadcasts for Audio93120. A loaded or expanded playlist is taken
 * from Audio93120_PlaylistManager's static current playlist and given the repeat and shuffle modes
 * stored in preferences. It is then shown in the list, synced with the audio service, and handed
 * to the service when the service has no playlist or holds this one. A failed load starts an
 * expansion. An expansion result, or an expansion error, hides the refresh spinner. Only loaded
 * playlists are saved back here.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93120$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose playlist, service reference and views are read and replaced.
	 */
	final Audio93120 activity;

	public Audio93120$PlaylistManagerReceiver(Audio93120 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// only hand the new playlist to the service if it has none or is playing this one
			boolean needToSyncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The stored modes overwrite whatever modes the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio93120_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Copies the service's current index and playback state into the new playlist
				// where the two playlists match, before it is displayed.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The EXPANDED branch does not save; expandPlaylist instead sends
				// SAVE_AFTER_EXPANDING to the manager.
				activity.savePlaylist();

				if (needToSyncService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				// A paused service that is playing this playlist restarts the blinking time
				// display after the list and seek bar are rebuilt.
				if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
				{
					if (activity.tickerHelper != null)
						activity.tickerHelper.startBlinking();
				}
			}
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With nothing loaded, a fresh expansion is requested; its result comes back as
			// PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// only hand the new playlist to the service if it has none or is playing this one
			boolean needToSyncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio93120_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (needToSyncService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist was returned, so the spinner shown by expandPlaylist is
			// removed either way.
			activity.hideRefreshProgress();
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// nothing to update
		}
		else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String errorStatus = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
			if (errorStatus != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect, which is hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				switch (status)
				{
					case ERROR_EXPANDING :
					{
						activity.hideRefreshProgress();
						break;
					}
					default :
						break;
				}
			}
		}
	}
}
