/*
 * Forwards user drags on Audio93133's seek bar to the audio service and shows the dragged time in
 * the label.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

// user is changing the track player position
final class ProgressSeekListener
        implements SeekBar.OnSeekBarChangeListener
{
    final Audio93133 activity;

    ProgressSeekListener(Audio93133 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Ignoring progress set by code keeps ProgressUpdateRunnable3's own setProgress calls from
        // seeking back into the track.
        if (fromUser && (this.activity.audioService != null)) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label is updated even when the service plays a different playlist and no seek is
            // sent.
            String time = TimeFormatter.format(progress);
            this.activity.setCurrentTime(time);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
