package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerTwoPlaylistConnection implements ServiceConnection {
    final Audio93120 audio;
    
    PlayerTwoPlaylistConnection(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.tickerHelper.startBlinking();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.configure(Audio93120.enabledFlag);
            } else {
                // Otherwise the service's playlist wins when it is this same playlist, and the list
                // adapter is pointed at it.
                if (audio.playlist.isSamePlaylist(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.configure(Audio93120.enabledFlag);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            }
            // Track 0 starts once, on a fresh start, while a sync is pending.
            if (audio.needsSync) {
                audio.playTrack(0);
                audio.needsSync = false;
            }
        }
        // Runs on every connect, even when the activity has no playlist.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceConnected = false;
    }
}
