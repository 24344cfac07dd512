package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerThreePlaylistConnection implements ServiceConnection {
	final Audio93121 audio;

	PlayerThreePlaylistConnection(Audio93121 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
		AudioService audioservice = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		audio.audioService = audioservice;
		audio.audioServiceBound = true;
		audio.updateSeekBar();
		Audio93121.refreshPlayerState();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio93121.restorePlaybackUi(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes ours and resumes at the saved
			// position.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				AudioService audioservice1 = audio.audioService;
				int j = Audio93121.getSavedPosition();
				audioservice1.restorePosition(j);
			} else {
				// Otherwise the service's playlist wins when ours needs an update, and the adapter
				// follows it.
				boolean flag1 = audio.playlist.needsUpdateFrom(playlist);
				if (flag1) {
					audio.playlist = playlist;
					audio.audioService.preparePlaylist();
					AudioService audioservice2 = audio.audioService;
					int i = Audio93121.getSavedPosition();
					audioservice2.restorePosition(i);
					i = Audio93121.getSavedPosition();
					PlaylistAdapter playlistadapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistadapter != null) {
						playlistadapter.setPlaylist(playlist);
					}
				}
			}
			Audio93121.getSavedPosition();
			// Modes are pushed only while a sync is pending.
			if (audio.pendingModeSync) {
				Audio93121.syncShuffleMode(audio);
				Audio93121.syncRepeatMode(audio);
			}
		}
		Audio93121.finishServiceSetup(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the bound flag is cleared; audioService keeps its last value.
		audio.audioServiceBound = false;
	}
}
