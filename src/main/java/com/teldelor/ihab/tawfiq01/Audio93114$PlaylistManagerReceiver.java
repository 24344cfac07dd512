/*
 * Applies the playlist manager service's results to the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both adopt the manager's current playlist, copy the repeat and shuffle modes
 * read from preferences onto it, reconcile it with the audio service's playlist, rebuild the list
 * and mode icons, and hand it to the service again when the service had no playlist or was playing
 * the one being replaced. Loading also saves the playlist and refreshes the seek bar. A not-loaded
 * result starts an expansion. An expansion result, or an ERROR_EXPANDING status, ends the refresh
 * spinner.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93114$PlaylistManagerReceiver extends BroadcastReceiver {
    private static final String PLAYLIST_LOADED = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.ERROR";

    final Audio93114 audio;

    public Audio93114$PlaylistManagerReceiver(Audio93114 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService;
        RepeatMode repeatMode;
        PlaylistMode shuffleMode;
        Playlist list;
        PlaylistStatus status;
        String action = intent.getAction();
        if (PLAYLIST_LOADED.equals(action)) {
            // This is worked out before audio.playlist is replaced, so the test compares the
            // service against the old list. The service is updated only if it has no playlist or
            // was playing the list that is being swapped out.
            updateService = (audio.audioService != null) &&
                    ((audio.audioService.getPlaylist() == null) ||
                     audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            // Both modes come from shared preferences, so the user's shuffle and repeat choices
            // carry over onto the freshly loaded list object.
            repeatMode = audio.getRepeatMode();
            shuffleMode = audio.getPlaylistMode();
            list = Audio93114_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity unchanged. For loads this also leaves
            // the seek bar and indicators untouched.
            if (list != null) {
                audio.playlist = list;

                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(shuffleMode);

                // When the activity and service lists are the same playlist, syncServicePlaylist
                // moves the service's current index and state onto the new list. It also hands the
                // list to any bound service.
                Audio93114.syncServicePlaylist(audio, audio.playlist);
                Audio93114.refreshList(audio, audio.getListView());
                Audio93114.updateModeIcons(audio);

                // savePlaylist publishes this same object back to the manager as its current
                // playlist before it starts the save.
                audio.savePlaylist();

                if (updateService) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }

                Audio93114.traceStateEnabled();
                audio.updateSeekBar();
                Audio93114.tracePositionEnabled();

                // After updateSeekBar, a paused service that is playing this list gets its
                // blinking clock back.
                if ((audio.audioService != null) && audio.isServicePlayingPlaylist() &&
                        (audio.audioService.getState() == PlaybackState.Paused)) {

                    Audio93114.hideProgressIndicator(audio);
                }
                Audio93114.traceCacheEnabled();
            }
        } else if (PLAYLIST_NOT_LOADED.equals(action)) {

            // Nothing usable was loaded, so the activity rebuilds the list from resources through
            // expandPlaylist, which also starts the refresh spinner.
            audio.expandPlaylist();
        } else if (PLAYLIST_EXPANDED.equals(action)) {
            updateService = (audio.audioService != null) &&
                    ((audio.audioService.getPlaylist() == null) ||
                     audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            repeatMode = audio.getRepeatMode();
            shuffleMode = audio.getPlaylistMode();
            list = Audio93114_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                audio.playlist = list;

                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(shuffleMode);

                Audio93114.syncServicePlaylist(audio, audio.playlist);
                Audio93114.refreshList(audio, audio.getListView());
                Audio93114.updateModeIcons(audio);

                if (updateService) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }

                Audio93114.traceCacheEnabled();
            }
            // The spinner is hidden even when the manager returned no playlist.
            audio.hideRefreshProgress();
        } else if (!PLAYLIST_SAVED.equals(action) && ERROR.equals(action)) {
            // Only ERROR is handled. PLAYLIST_SAVED needs no UI work.
            String errorText =
                    intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
            if (errorText != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING stops the
                // spinner, and any other error status leaves it running.
                status = PlaylistStatus.valueOf(errorText);
                switch (status) {
                    case ERROR_EXPANDING:

                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
