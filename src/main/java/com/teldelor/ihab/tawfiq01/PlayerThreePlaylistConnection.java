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
		audio.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startProgressBlink();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes ours.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.configure(Audio93121.defaultEnabled);
			} else {
				// Otherwise the service's playlist wins when it is this same playlist, and the adapter
				// follows it.
				if (audio.playlist.isSamePlaylist(playlist)) {
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.configure(Audio93121.defaultEnabled);
					PlaylistAdapter playlistadapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistadapter != null) {
						playlistadapter.setPlaylist(playlist);
					}
				}
			}
			// Track 0 starts once, on a fresh start.
			if (audio.initialLoad) {
				audio.playTrack(0);
				audio.initialLoad = false;
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the bound flag is cleared; audioService keeps its last value.
		audio.serviceBound = false;
	}
}
