/*
 * Receives AudioService for Audio93130, marks it bound and updates the controls. It then
 * reconciles playlists: an empty service playlist is filled with the activity's one, while a
 * service playlist that the activity's needsUpdate accepts replaces the activity's playlist and
 * the adapter's. Actions deferred through startPending run only after this reconciliation.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio93130 audio;
    
    PlayerServiceConnection3(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateControls();
        Audio93130.access$4000();
        // A service already paused at bind time gets the extra access$6800 step.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio93130.access$6800(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // Example: a null service playlist, or one of size 0, receives audio.playlist and is
            // prepared with a new client.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                AudioService player = audio.audioService;
                player.setClient(Audio93130.access$4800());
            }
            else if (audio.playlist.needsUpdate(playlist)) {
                // The service's playlist wins here, and the adapter is repointed so that the list
                // shows the same items.
                audio.playlist = playlist;
                audio.audioService.preparePlaylist();
                AudioService player = audio.audioService;
                player.setClient(Audio93130.access$4800());
                Audio93130.access$4800();
                ListAdapter adapter = audio.getListAdapter();
                if (adapter != null) {
                    ((PlaylistAdapter)adapter).setPlaylist(playlist);
                }
            }

            Audio93130.access$4800();
            if (audio.startPending) {
                Audio93130.access$7600(audio);
                Audio93130.access$7700(audio);
            }
        }

        Audio93130.access$7100(audio);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old reference.
        audio.serviceBound = false;
    }
}
