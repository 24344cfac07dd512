/*
 * On connect, stores the audio service, marks the player bound, refreshes the seek bar and clears
 * progress state, resuming if the service is paused. It then reconciles playlists: a missing or
 * empty service playlist receives the player's, while a differing one replaces the player's
 * playlist and adapter content. On first load the list position and view are restored, and
 * onServiceReady runs last in every case. Disconnecting only clears serviceBound.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyServiceConnection implements ServiceConnection
{
	final Audio93126 player;

	LegacyServiceConnection(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.player.serviceBound = true;
		this.player.updateSeekBar();
		Audio93126.clearProgressState();
		if (this.player.audioService.getState() == PlayerState.Paused)
		{
			Audio93126.resumeAfterPause(this.player);
		}
		if ((this.player.playlist != null) && (this.player.audioService != null))
		{
			Playlist loadedPlaylist = this.player.audioService.getPlaylist();
			if ((loadedPlaylist == null) || (loadedPlaylist.size() == 0))
			{
				this.player.audioService.setPlaylist(this.player.playlist);
				this.player.audioService.reload();
				this.player.audioService.playAt(Audio93126.getPlaybackPreference());
			}
			else if (this.player.playlist.differsFrom(loadedPlaylist))
			{
				// Here the service's playlist wins: the player adopts it instead of pushing its
				// own.
				this.player.playlist = loadedPlaylist;
				this.player.audioService.reload();
				this.player.audioService.playAt(Audio93126.getPlaybackPreference());
				Audio93126.getPlaybackPreference();
				PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(loadedPlaylist);
				}
			}
			Audio93126.getPlaybackPreference();
			if (this.player.firstLoad)
			{
				Audio93126.restoreListPosition(this.player);
				Audio93126.restorePlaylistView(this.player);
			}
		}
		Audio93126.onServiceReady(this.player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.player.serviceBound = false;
	}
}
