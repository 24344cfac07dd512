/*
 * Binds the activity to the playback service. On connect it stores the service, sets serviceBound,
 * refreshes the seek bar and starts blinking if playback is paused. It then reconciles playlists:
 * an empty service gets the activity's playlist, while a matching service playlist replaces the
 * activity's copy and the adapter's. On the initial load it plays track 0, then updates the
 * indicators. On disconnect only serviceBound is cleared.
 */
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
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressIndicator.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is playing yet, so the activity's
            // playlist is handed over before refresh and configure.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.configure(Audio93122.ringtoneChecked);
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.configure(Audio93122.ringtoneChecked);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Track 0 auto-plays only on the initial load.
            if (this.audio.initialLoad) {
                // This runs in every case above, including when the playlists differ, and
                // initialLoad is cleared so it never happens a second time.
                this.audio.playTrack(0);
                this.audio.initialLoad = false;
            }
        }
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
