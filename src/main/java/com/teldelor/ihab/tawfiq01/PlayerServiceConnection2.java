/*
 * Handles binding of the player service for Audio93127. On connect it stores the service,
 * refreshes the list adapter and player state, and shows the paused state when needed. It then
 * reconciles the activity's playlist with the service's, runs the first-load steps once and
 * refreshes the UI. On disconnect, only serviceBound drops.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio93127 activity;

    PlayerServiceConnection2(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.refreshListAdapter();
        Audio93127 audio93127 = this.activity;
        Audio93127.refreshPlayerState();

        if (this.activity.audioService.getPlaybackState() == PlayerState.Paused) {
            Audio93127.showPausedState(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();

            // A non-empty service playlist is adopted only when differsFrom reports a difference;
            // it is then reloaded, given the activity's list position and set on the adapter. A
            // null or empty one gets the activity's playlist pushed to it instead.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.differsFrom(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.reloadPlaylist();
                    AudioService service2 = this.activity.audioService;
                    Audio93127 audio93127_2 = this.activity;
                    service2.setListPosition(Audio93127.getListPosition());

                    Audio93127 audio93127_3 = this.activity;
                    Audio93127.getListPosition();

                    ListAdapter adapter = this.activity.getListAdapter();
                    // The list adapter must be a PlaylistAdapter or the cast throws. A null
                    // adapter is skipped.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reloadPlaylist();
                AudioService service2 = this.activity.audioService;
                Audio93127 audio93127_2 = this.activity;
                service2.setListPosition(Audio93127.getListPosition());
            }

            Audio93127 audio93127_4 = this.activity;
            Audio93127.getListPosition();

            // resetFirstLoad runs before applyFirstLoad, and both run only while firstLoad is set.
            if (this.activity.firstLoad) {
                Audio93127.resetFirstLoad(this.activity);
                Audio93127.applyFirstLoad(this.activity);
            }
        }

        // Runs on every connect, including when the activity has no playlist.
        Audio93127.updateUi(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
