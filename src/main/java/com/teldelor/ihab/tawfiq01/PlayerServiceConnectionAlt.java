/*
 * Handles binding of the player service for Audio93134. On connect it stores the service, sets
 * connected, updates the seek bar and starts the blink when playback is paused. It then reconciles
 * the playlists, plays the first track on the initial load, and refreshes the shuffle and repeat
 * indicators.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio93134 activity;

    PlayerServiceConnectionAlt(Audio93134 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.service = (AudioService) ((ServiceBinder) service).getService();
        this.activity.connected = true;
        this.activity.updateSeekBar();

        if (this.activity.service.getState() == PlaybackState.Paused) {
            this.activity.progressIndicator.startBlinking();
        }

        if (this.activity.playlist != null && this.activity.service != null) {
            Playlist playlist = this.activity.service.getPlaylist();

            // A non-empty service playlist of the same list wins: the activity adopts it and points
            // the adapter at it. A null or empty one gets the activity's own list pushed to it
            // instead.
            if (playlist != null && playlist.size() != 0) {
                // If the lists are not the same, nothing changes: the activity keeps its own list
                // and the service keeps its own.
                if (this.activity.playlist.isSamePlaylist(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.service.refresh();
                    // configure follows refresh in both branches and passes the static
                    // featureEnabled flag.
                    this.activity.service.configure(Audio93134.featureEnabled);

                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.refresh();
                this.activity.service.configure(Audio93134.featureEnabled);
            }

            // initialLoad is cleared after playTrack(0), so a later reconnect does not restart
            // from the first track.
            if (this.activity.initialLoad) {
                this.activity.playTrack(0);
                this.activity.initialLoad = false;
            }
        }

        // Indicators are refreshed from the saved settings on every connect, even when there is no
        // playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistModeSetting());
        this.activity.updateRepeatIndicator(this.activity.getRepeatModeSetting());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops; service keeps the old reference.
        this.activity.connected = false;
    }
}
