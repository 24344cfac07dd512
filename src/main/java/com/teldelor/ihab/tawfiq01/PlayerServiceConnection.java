package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// define callbacks for binding to the player service
final class PlayerServiceConnection
        implements ServiceConnection
{
    final Audio93133 activity;

    PlayerServiceConnection(Audio93133 activity)
    {
        this.activity = activity;
    }

    /**
     * On bind this stores the service, refreshes the UI, blinks the time of a paused player, and
     * then reconciles the activity's playlist with the service's.
     */
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // this gets called when the service is first connected
        // get a reference to it here so we can interact with it
        this.activity.audioService = ((AudioService) ((ServiceBinder) service).getService());

        // now update the UI
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();

        // is it paused?
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            // A service found in the Paused state makes the time blink as soon as the activity
            // connects.
            this.activity.progressIndicator.startBlinking();
        }

        // sync the playlists, if any change
        if (this.activity.playlist != null) {
            if (this.activity.audioService != null) {
                Playlist oldPlaylist = this.activity.playlist;

                // ask the service for its playlist
                Playlist newPlaylist = this.activity.audioService.getPlaylist();

                // if the service playlist is null or empty, update it from ours
                if ((newPlaylist == null) || (newPlaylist.size() == 0)) {

                    // update the audio service with our playlist and refresh
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                    this.activity.audioService.configure(Audio93133.keepPlaying);

                } else {
                    // if the service playlist is this same playlist,
                    // adopt it, refresh the ui, and refresh the service
                    if (oldPlaylist.isSamePlaylist(newPlaylist)) {
                        // sync them by copying new over old, then refresh
                        this.activity.playlist = newPlaylist;
                        this.activity.audioService.refresh();
                        this.activity.audioService.configure(Audio93133.keepPlaying);

                        // update the ui
                        PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                        // The list adapter may not be set yet, in which case only the field is
                        // updated.
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                }

                // Track 0 starts only on the initial load, not on later rebinds.
                if (this.activity.initialSelectionPending) {
                    this.activity.playTrackAt(0);
                    this.activity.initialSelectionPending = false;
                }
            }
        }

        // and update the controls
        this.activity.updateShuffleIcon(this.activity.getShuffleMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
    }

    /**
     * Only the connected flag is cleared. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className)
    {
        this.activity.serviceBound = false;
    }
}
