package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    private final Audio93115 audio;

    AudioServiceConnection(Audio93115 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service, then reconciles the playlists. An empty service playlist takes
     * this screen's playlist. A service playlist with the same items replaces the local one, so
     * both share one object.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        //get service
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio93115.refreshStatus();
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            audio.resumeFromPaused();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist localServicePlaylist = audio.audioService.getPlaylist();
            if (localServicePlaylist == null || localServicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                audio.audioService.setPlaybackSetting(Audio93115.getCurrentPlaybackSetting());
            } else {
                // When the items differ, the service keeps its own playlist and the local list is
                // left unchanged.
                boolean same = audio.playlist.hasSameItems(localServicePlaylist);
                if (same) {
                    audio.playlist = localServicePlaylist;
                    audio.audioService.reloadPlaylist();
                    audio.audioService.setPlaybackSetting(Audio93115.getCurrentPlaybackSetting());

                    Audio93115.getCurrentPlaybackSetting();
                    // Update list
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(localServicePlaylist);
                }
            }
            Audio93115.getCurrentPlaybackSetting();
            // The saved position and track are restored only on the first load, after the
            // playlists are settled.
            if (audio.firstLoad) {
                audio.restorePlaybackPosition();
                audio.restoreSavedTrack();
            }
        }
        audio.onServiceReady();
    }

    /**
     * Only the flag is cleared. audioService keeps its last reference.
     */
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
