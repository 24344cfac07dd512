package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio93122 audio;

    PlaybackServiceConnection(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService. Anything else
        // throws ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio93122.refreshState();
        // A paused service is synced before the playlist is handled.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.syncPausedState();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist takes this playlist. A matching one replaces the
            // local copy, so both share one instance. A differing nonempty one is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.onPlaylistChanged();
                this.audio.audioService.setPlaylistPosition(Audio93122.getPlaylistPosition());
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.onPlaylistChanged();
                this.audio.audioService.setPlaylistPosition(Audio93122.getPlaylistPosition());
                Audio93122.getPlaylistPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio93122.getPlaylistPosition();
            // List and scroll state are restored only on the initial load.
            if (this.audio.initialLoad) {
                this.audio.restoreListState();
                this.audio.restoreScrollState();
            }
        }
        // Runs even when there is no playlist.
        this.audio.onPlaybackReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
