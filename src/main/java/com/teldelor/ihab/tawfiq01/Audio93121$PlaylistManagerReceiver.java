/*
 * Applies Audio93121_PlaylistManager results to an Audio93121 screen. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, given the screen's stored
 * shuffle and repeat modes, shown in the list and synced to AudioService. A failed load triggers
 * an expansion, and the refresh spinner is hidden when an expansion ends or fails with
 * ERROR_EXPANDING.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93121$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio93121 activity;

    public Audio93121$PlaylistManagerReceiver(Audio93121 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        boolean updateService = true;
        String action = receivedIntent.getAction();
        if ("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This check runs before activity.playlist is replaced. The service is left alone when
            // it is unbound or holds a different playlist than the one the screen showed, so a
            // true updateService also guarantees that audioService is non-null when it is used
            // below.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            // Modes are read from shared preferences and pushed onto the loaded playlist, so the
            // user's current choice wins over whatever modes the loaded playlist carries.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio93121_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path saves here; the expand request already carries
                // SAVE_AFTER_EXPANDING, so the expanded path below does not call savePlaylist.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateSeekBar();
                // Restarts the time blink when the service is paused on this playlist.
                if (this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startProgressBlink();
                }
            }
        } else if ("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio93121_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back, so it never outlives the
            // expansion.
            this.activity.hideRefreshProgress();
        } else if (!"com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.ERROR".equals(action)) {
            String result = receivedIntent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
            if (result != null) {
                // STATUS must be an exact PlaylistStatus name; ERROR_EXPANDING is the only status
                // that acts.
                PlaylistStatus status = PlaylistStatus.valueOf(result);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
