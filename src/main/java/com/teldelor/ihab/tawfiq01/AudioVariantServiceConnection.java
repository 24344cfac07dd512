/*
 * Receives the Audio93116 screen's binding to the playback service. On connect it stores the
 * service, sets serviceBound, syncs the seek bar, starts the update timer's blink if playback is
 * paused, reconciles playlists, then refreshes the shuffle and repeat indicators. On disconnect
 * only serviceBound is cleared.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioVariantServiceConnection implements ServiceConnection {

    private final Audio93116 audio;

    AudioVariantServiceConnection(Audio93116 audio) {
        this.audio = audio;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        //get service
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.updateTimer.startBlinking();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist localServicePlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's and configured with
            // defaultEnabled. A different non-empty one is neither replaced nor adopted, and no
            // refresh or configure call is made.
            if (localServicePlaylist == null || localServicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.configure(Audio93116.defaultEnabled);
            } else {
                if (audio.playlist.isSamePlaylist(localServicePlaylist)) {
                    // The screen takes the service's instance and the adapter is repointed at it,
                    // so both read one playlist object.
                    audio.playlist = localServicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.configure(Audio93116.defaultEnabled);

                    // Update list
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(localServicePlaylist);
                }
            }
            // The first track is auto-played only on the first load, after the playlists are
            // settled.
            if (audio.initialLoad) {
                audio.playTrack(0);
                audio.initialLoad = false;
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
