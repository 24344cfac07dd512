/*
 * Applies the playlist manager's results to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the playlist the manager left in its static current-playlist slot, reapply the stored
 * repeat and shuffle modes, pass it to the service through syncServicePlaylist, and refresh the
 * list and indicators. The loaded case also saves the playlist and restarts blinking when the
 * service is paused, and the expanded case also hides the refresh spinner. PLAYLIST_NOT_LOADED
 * falls back to expandPlaylist, and an ERROR carrying status ERROR_EXPANDING stops the spinner.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93118$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio93118 activity;

    public Audio93118$PlaylistManagerReceiver(Audio93118 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced, so the service's playlist is
            // compared with the one the activity showed until now.
            boolean updateService = false;
            if(this.activity.audioService != null) {
                // The service is re-pointed when it has no playlist or holds one that isSamePlaylist with the
                // activity's.
                checkPlaylist: {
                    if(this.activity.audioService.getPlaylist() != null) {
                        if(!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                            break checkPlaylist;
                        }
                    }

                    updateService = true;
                }
            }

            // The modes come from the shared preferences through the activity's getters, so the
            // user's choices override whatever the stored playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            // A null playlist leaves the activity's playlist, list and service untouched.
            Playlist loaded = Audio93118_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                // This runs after activity.playlist has been replaced, so the comparisons inside
                // syncServicePlaylist already see the loaded playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updatePlaylistView(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                this.activity.savePlaylist();
                // When updateService holds, the service is also pointed at the loaded object here
                // and refreshed.
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                // The seek bar is updated after the service has the new playlist, because
                // updateSeekBar enables it only when isPlayingOurPlaylist holds.
                this.activity.updateSeekBar();
                if(this.activity.audioService != null && this.activity.isPlayingOurPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if(this.activity.progressHelper != null) {
                        this.activity.progressHelper.startBlinking();
                    }
                }
            }
        } else if("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // On PLAYLIST_NOT_LOADED the playlist is rebuilt from the resource arrays by
            // expandPlaylist. This receiver handles the outcome of that request in its EXPANDED
            // and ERROR branches.
            this.activity.expandPlaylist();
        } else if("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same service check as in the loaded case, again made before
            // activity.playlist changes.
            boolean updateService = false;
            if(this.activity.audioService != null) {
                checkPlaylist: {
                    if(this.activity.audioService.getPlaylist() != null) {
                        if(!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                            break checkPlaylist;
                        }
                    }

                    updateService = true;
                }
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            Playlist expanded = Audio93118_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updatePlaylistView(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // This runs whether or not a playlist came back, so the spinner started by
            // expandPlaylist is stopped on every PLAYLIST_EXPANDED.
            this.activity.hideRefreshProgress();
        } else if(!"com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here, and PLAYLIST_SAVED changes nothing.
            // PlaylistStatus.valueOf throws IllegalArgumentException for an unknown status name.
            String statusName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
                    // Only a failed expansion stops the spinner; other error statuses leave the
                    // screen as it is.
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
