/*
 * Responds when the audio service binds. It stores the service on the Audio93118 screen, updates
 * the seek bar and the shuffle and repeat indicators, and reconciles the screen's playlist with
 * the playlist held by the service.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio93118 audio;

    AudioServiceConnection2(Audio93118 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, whose service is cast to AudioService.
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A paused service starts the blinking time display.
        if(this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressHelper.startBlinking();
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A matching, non-empty service playlist wins: the screen takes over that instance and
            // its adapter is updated. A different non-empty playlist is left as it is.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.configure(Audio93118.defaultFlagOn);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the screen's own.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.configure(Audio93118.defaultFlagOn);
            }

            // needsInitialLoad is cleared after track 0 starts, so it starts only once.
            if(this.audio.needsInitialLoad) {
                this.audio.playTrack(0);
                this.audio.needsInitialLoad = false;
            }
        }

        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceConnected = false;
    }
}
