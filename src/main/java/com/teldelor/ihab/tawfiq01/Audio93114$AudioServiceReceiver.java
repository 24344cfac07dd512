/*
 * Turns the audio service's playback broadcasts into updates of the activity's title, seek bar,
 * clock label, play/pause buttons and list rows. Every broadcast is ignored unless
 * isServicePlayingPlaylist reports that the service is playing the activity's own playlist. A
 * state change picks the controls and the blinking clock for each PlaybackState and then redraws
 * the list. A position change moves the seek bar and clock. A text change sets the title, falling
 * back to the no-track string when the text is empty. An error puts the error message in the
 * title.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio93114$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * These action strings have to match the actions onStart adds to this receiver's IntentFilter
     * for the branches below to run.
     */
    private static final String STATE_CHANGED = "com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED";
    private static final String POSITION_CHANGED = "com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED = "com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String TRACK_CHANGED = "com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED";
    private static final String ERROR = "com.teldelor.ihab.tawfiq01.broadcast.ERROR";

    final Audio93114 audio;

    public Audio93114$AudioServiceReceiver(Audio93114 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Gate for every action: broadcasts about a different playlist the service may be playing
        // leave this screen untouched.
        if (audio.isServicePlayingPlaylist()) {
            if (STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
                intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is absent, so the sender has to
                // include a valid PlaybackState constant name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing: takes the title from the service, shows the pause button, stops
                    // the clock blinking, and zeroes the seek bar and clock for the track that is
                    // about to start.
                    case Preparing:

                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }

                        // setPlayingControls(true) shows pause only while the service plays this
                        // playlist, which the gate above has already confirmed.
                        Audio93114.setPlayingControls(audio, true);

                        Audio93114.showProgressIndicator(audio);

                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }

                        audio.setTimeCurrent("0:00");
                        break;

                    // Stopped: resetSeekBar looks the seek bar up again if onStop set it to null,
                    // zeroes it and the clock, shows the play button and stops the blinking.
                    case Stopped:

                        Audio93114.resetSeekBar(audio);

                        Audio93114.setPlayingControls(audio, false);

                        Audio93114.showProgressIndicator(audio);

                        // The empty then-branch keeps a null title or the no-track placeholder
                        // unchanged. Any other title is cleared, so a stopped player shows a blank
                        // title line.
                        if ((audio.statusText == null) ||
                                 audio.statusText.equals(audio.getString(R.string.no_track))) {
                        } else {
                            audio.setTrackTitle("");
                        }
                        break;

                    // Playing: updateSeekBar re-reads the duration and position from the service
                    // and, while the service reports playing, posts seekUpdater to run one second
                    // later.
                    case Playing:

                        Audio93114.traceStateEnabled();

                        audio.updateSeekBar();

                        Audio93114.setPlayingControls(audio, true);

                        Audio93114.showProgressIndicator(audio);
                        break;

                    // Paused: shows the play button and starts blinking the clock label through
                    // viewFader.
                    case Paused:

                        Audio93114.setPlayingControls(audio, false);

                        Audio93114.hideProgressIndicator(audio);
                        break;

                    default:
                        break;
                }

                // The rows depend on playback state, so the list is redrawn after every
                // STATE_CHANGED, including states the switch does not handle. The cast assumes the
                // list adapter extends BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (POSITION_CHANGED.equals(action)) {

                // onStop sets seekBar to null, so until updateSeekBar finds it again the position
                // updates are dropped, the clock label included.
                if (audio.seekBar != null) {

                    // The same value sets the seek bar progress and, through formatPosition, the
                    // clock text, so it has to be in the same units as the duration that
                    // updateSeekBar uses as the seek bar maximum.
                    int position = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);

                    audio.seekBar.setProgress(position);

                    audio.setTimeCurrent(Audio93114.formatPosition(position));
                } else {
                    Audio93114.tracePositionEnabled();
                }
            } else if (NOW_PLAYING_TEXT_CHANGED.equals(action)) {

                Audio93114.traceTextEnabled();
                String text = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. When the service is stopped
                // and the shown title is real, the incoming text is blanked instead. Example: the
                // title is "Song A", the service is stopped and "Song B" arrives, so the title
                // becomes empty. If the title were the placeholder, "Song B" would be shown.
                if ((text == null) || (text.length() == 0)) {

                    text = audio.getString(R.string.no_track);
                } else if (audio.audioService != null) {
                    if (audio.audioService.getState() == PlaybackState.Stopped) {

                        if ((audio.statusText == null) ||
                                 audio.statusText.equals(audio.getString(R.string.no_track))) {
                        } else {
                            text = "";
                        }
                    }
                }

                audio.setTrackTitle(text);
            } else if (!TRACK_CHANGED.equals(action) && ERROR.equals(action)) {

                // Only ERROR reaches this point, since TRACK_CHANGED is excluded above. A null
                // message leaves the title as it is.
                String message = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
                if (message != null) {
                    audio.setTrackTitle(message);
                }
            }
        }
    }
}
