/*
 * Shows one fixed playlist as a list with transport controls and drives AudioService by starting
 * it with play, pause, stop, previous and next intents. State flows back from the bound service
 * object and from receivers that update this activity's package-private fields. When the track
 * list is expandable, the playlist is loaded or expanded by Audio93118_PlaylistManager, which
 * hands it over through a static current-playlist slot and answers by broadcast; otherwise the
 * playlist is built at once from resource arrays. Scroll position and track state go to the
 * activity's private preferences. Track details are fetched asynchronously while dialog 3 shows,
 * then displayed in dialog 2.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Lists the tracks of one fixed playlist and drives AudioService. The audio and cache services are
 * bound in onStart and unbound in onStop. Four receivers are registered in onStart and unregistered in onStop.
 * Shuffle and repeat choices live in the shared "com.teldelor.ihab.tawfiq01.AudioActivity" preferences,
 * so they are shared with any other screen that reads that file.
 */
public class Audio93118 extends SherlockListActivity implements View.OnClickListener {
    static boolean defaultFlagOn = true;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme; later uses pass it to the theme
     * and title helpers.
     */
    int themeIndex = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
    private Toast toast = null;
    /**
     * Nothing in this class assigns a service here apart from onDestroy clearing it, so it is set
     * from outside. Each use in these files null-checks it or goes through isPlayingOurPlaylist
     * first.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private Audio93118$AudioServiceReceiver audioServiceReceiver;
    private Audio93118$SetRingtoneReceiver ringtoneReceiver;
    private Audio93118$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio93118$AudioCacheServiceReceiver cacheReceiver;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    /**
     * serviceConnected and bindRequested together track the audio binding. onStart binds only when
     * both are false, and onStop unbinds when either is true and then clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds and clears it
     * only when it is true.
     */
    boolean cacheServiceBound;
    /**
     * These switches gate the ringtone, notification, alarm and share context-menu entries, their
     * handlers and the share options item. They all start true, and nothing in this class changes
     * them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;
    /**
     * Saved and restored across recreation. When true, onPrepareDialog fills dialog 2, and
     * onCreate passes a zero max age to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog for dialog 2, then searched by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    Playlist playlist;
    DownloadTask playlistLoadTask;
    private CacheRefreshTask3 loadTask;
    /**
     * Text shown in dialog 2, filled by setTrackInfo and saved in onSaveInstanceState so the
     * dialog can be rebuilt after recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, stored only while that dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Compared with a live stream's URI in isNewErrorHtml. When the two are equal, dialog 3 skips
     * the metadata fetch and shows empty metadata.
     */
    volatile String lastErrorHtml;
    /**
     * The track-info task in progress and its item. showTrackInfo and onDestroy clear both, and
     * pendingItem is saved so that onPrepareDialog for dialog 3 finds it again after recreation.
     */
    CancellableTask pendingTask;
    AudioItem pendingItem;
    /**
     * True when the track resources can be expanded by the playlist manager; it selects the
     * load-or-expand path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only after a create without saved state. updatePlaylistView clears it once both a
     * playlist and the service exist, so the autoplay check runs at most once.
     */
    boolean needsInitialLoad;
    /**
     * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied then cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * then starts the spinner.
     */
    private boolean refreshSpinnerPending;
    /**
     * Held only while needRefreshAction is true; it is null otherwise.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Private and never assigned, so it stays 0 and list positions equal playlist indexes.
     */
    private int playlistOffset;
    /**
     * Package-private because the receivers reset it. onStop nulls it, and updateSeekBar looks it
     * up again on every call.
     */
    SeekBar seekBar;
    private TextView totalTimeView;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track text by the receivers.
     */
    String statusText;
    /**
     * Created while the activity is constructed, so posts run on the main thread. showTrackInfo
     * and the dialog-3 failure paths post here.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * progressHelper blinks the elapsed time while paused. positionUpdater is posted by
     * updateSeekBar one second after each refresh while playing.
     */
    ProgressIndicator progressHelper = new ProgressIndicator(new BlinkRunnable2(this));
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);
    private boolean configRetained;

    /**
     * Formats an item as the listening_to string. After the title, whichever of artist, album and
     * year are present are joined by commas inside parentheses, and the URI, when the item has
     * one, follows after a space. For example, title "Song", artist "A", no album, year "1999" and
     * URI "u" give "Song (A, 1999) u". Without a title only the URI is used. A null item, or one
     * with neither title nor URI, gives listening_to with an empty argument, which
     * onContextItemSelected tests for.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                if(artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }

                boolean hasAlbum;
                if(album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }

                boolean hasYear;
                if(year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }

                // The parentheses are added only when at least one detail is present, and each
                // detail after the first is preceded by a comma and a space.
                if(hasArtist || hasAlbum || hasYear) {
                    String details;
                    details = text + " (";
                    if(hasArtist) {
                        details = details + artist;
                        if(hasAlbum) {
                            details = details + ", " + album;
                        }

                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(hasAlbum) {
                        details = details + album;
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(hasYear) {
                        details = details + year;
                    }

                    text = details + ")";

                }

                if(item.hasUri()) {
                    if(text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }

        } else {
            text = "";

        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to use the track at position as a system sound, where type 1, 2 and
     * 4 mean ringtone, notification and alarm, as getTypeLabel maps them. External storage must be
     * mounted, a playlist must exist, the index must be valid and the item must not be a live
     * stream; a ringtone also needs a device with telephony. Each failed check shows a long toast
     * instead.
     */
    private void setAsRingtone(int position, int type) {
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem item = null;
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if(item != null) {
                    if(item.getType().isLiveStream()) {
                        // The literal 1 passed as duration is Toast.LENGTH_LONG. getTypeLabel
                        // throws for any type other than 1, 2 or 4.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(type)}), 1).show();
                    } else if(!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {

                        // The item, the playlist's folder and the type travel as extras of the
                        // start intent.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }

        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(type)}), 1).show();
        }
    }

    /**
     * Starts Audio93118_PlaylistManager's LOAD action for the saved playlist file, with
     * maxAgeMillis sent as MAX_AGE_MILLISECS. onCreate and onRestart pass 86400000 (24 × 60 × 60 ×
     * 1000, one day) or 0. PlaylistManagerReceiver handles the outcome and expands the playlist
     * when the load is reported as not done.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.action.LOAD", null, this, Audio93118_PlaylistManager.class);
        intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93118_playlist.json");
        intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows this.playlist in the list: the first call creates the PlaylistAdapter with the row
     * layout, and later calls only swap its playlist. The scroll position is then restored from
     * the listIndex and listTop values written by saveListState, defaulting to the top. The
     * listView argument only has to be non-null; the list itself is taken from getListView.
     */
    void updatePlaylistView(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio93118));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // needsInitialLoad stays true until a call finds both the playlist and the service, so
            // a call made before binding leaves the autoplay decision to a later one.
            if(this.needsInitialLoad && this.playlist != null && this.audioService != null) {
                boolean isOurs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so shouldAutoplay alone is enough to auto-play track
                // 0. shouldAutoplayNewPlaylist triggers it only when it holds a different playlist.
                if(this.audioService.shouldAutoplay() || this.audioService.shouldAutoplayNewPlaylist() && !isOurs) {
                    this.playTrack(0);
                }

                this.needsInitialLoad = false;
            }
        }

    }

    /**
     * Fills the dialog-2 fields for item, which must be non-null. Stream metadata other than the
     * shared empty instance (compared by identity) puts the song title under the item title after
     * two line separators. It also builds a five-line block: online or offline, where any non-zero
     * status counts as online; current and unique listeners; peak; maximum; and bitrate. Without
     * metadata only the item title is kept and the block is empty. Artist, album and year are
     * always cleared, so dialog 2 hides their rows.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Ends the dialog-3 fetch. The task and item are dropped first, then PlaybackStartRunnable is
     * posted so the rest runs on the main thread whichever thread called in.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if(this.mainHandler != null) {
            this.mainHandler.post(new PlaybackStartRunnable(this, item, metadata));
        }

    }

    /**
     * A null mode throws NullPointerException in the switch. SHUFFLE shows the on icon, and every
     * other mode shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(indicator != null) {
            switch(mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));

                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies the mode to the activity's playlist, shuffling it for SHUFFLE, and then to the
     * service's playlist. The service's playlist is shuffled separately only when the activity has
     * no playlist or the two orders differ, so a service playlist already in the activity's new
     * order is left as it is. The choice is committed to the shared preferences that
     * getShuffleMode reads. The toast appears only for a non-empty message, so the options-menu
     * path, which passes null, stays silent.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        Playlist servicePlaylist = null;
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE && (this.playlist != null?!servicePlaylist.hasSameOrder(this.playlist):true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value falls back to the off icon,
     * and a null mode throws.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(indicator != null) {
            switch(mode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Unlike setShuffleMode, this sets the mode on the service itself rather than on its playlist,
     * as well as on the activity's playlist. The mode is then shown, committed under REPEAT_MODE
     * and, for a non-empty message, toasted.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * When both buttons exist, exactly one is visible. Pause shows only when playing is true and
     * the service holds this playlist; play shows in every other case, including a playing service
     * on another playlist. Buttons are looked up lazily and skipped while missing.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if(playing && this.isPlayingOurPlaylist()) {
            showPause = true;
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps the URI to.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getPath(uri)).exists();
    }

    /**
     * Null counts as not new; any other value is new unless it equals lastErrorHtml.
     * onPrepareDialog passes a stream URI here.
     */
    boolean isNewErrorHtml(String html) {
        return html != null && !html.equals(this.lastErrorHtml);
    }

    /**
     * The index is set on the playlist first, and the item is then taken from the list adapter,
     * which must already be set. Only with an item and a bound service is the playlist handed
     * over, autoplay turned off and the play action started with TRACK_INDEX. trackTitleView is
     * nulled so the next updateSeekBar copies the service's now-playing text into the title. When
     * not yet connected, the same intent is used to bind; otherwise the seek bar is refreshed at
     * once.
     */
    void playTrack(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.trackTitleView = null;
            if(!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }

    }

    // Hands a newly loaded playlist to the service, moving it to the track the service is playing.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers in PlaylistManagerReceiver assign newPlaylist to this.playlist first, so
        // the isSameAs test below compares the service's playlist with the new one. When the
        // service holds a different playlist altogether, the method returns without touching the
        // service.
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                // Must run before isSameAs() is called.
                Playlist.reset();
                if(!servicePlaylist.isSameAs(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's own index is kept while the item at that index is the
                    // service's current item; otherwise the current item is looked up in
                    // newPlaylist, first as an item and then by URI. For example, a service at
                    // index 3 holding and playing X keeps 3. If the service plays Y instead, Y's
                    // position in newPlaylist is used, or -1 when Y is absent.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or outside the new list leaves newPlaylist's own current
                    // index in place.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied whenever the service had a playlist, so newPlaylist
                // reports the service's current PlaybackState.
                newPlaylist.setState(this.audioService.getState());
            }

            // A service with no playlist yet receives newPlaylist unconditionally.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * One Toast is created lazily and reused, so quick repeated messages replace its text instead
     * of queuing new toasts. Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }

        }
    }

    /**
     * Maps 1, 2 and 4 to the ringtone, notification and alarm labels; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch(type) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Looks the view up on first use and does nothing while the layout lacks it; setCurrentTime
     * works the same way for the elapsed time.
     */
    private void setTotalTime(String time) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }

    }

    final void setCurrentTime(String time) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }

    }

    /**
     * Builds a playlist carrying this screen's name, the stored shuffle and repeat modes and this
     * class as owner, but, unlike the non-expandable path in onCreate, no track arrays. The
     * playlist is left in the manager's static current-playlist slot before the EXPAND action
     * starts with the four track resource arrays, the save file name and SAVE_AFTER_EXPANDING. The
     * spinner started here is stopped by PlaylistManagerReceiver on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status. If the builder returns null, a long toast shows and the list is
     * redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio93118_PlaylistManager.class);
        Playlist expanded = (new PlaylistExpander(this))
                .setName("Audio93118/playlist_523889_532887_93118")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setPlaylistMode(this.getShuffleMode())
                .setRepeatMode(this.getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if(expanded != null) {
            Audio93118_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio93118_track_files);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93118_track_titles);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio93118_track_descriptions);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93118_track_types);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93118_playlist.json");
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.updatePlaylistView(this.getListView());
        }

    }

    /**
     * statusText is updated before the view lookup, so the text is kept and saved even while the
     * title view is not found.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * The stored REPEAT_MODE name wins, with OFF when the key is absent. Enum.valueOf either
     * returns a constant or throws, so the fallback to the playlist, then the service, then OFF,
     * runs only if getSharedPreferences returns null. A stored name that matches no constant
     * throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Follows the same rules as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
     * default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its top offset in pixels, 0 when the list has no children,
     * so updatePlaylistView can restore the same scroll with setSelectionFromTop. With a playlist,
     * its playback state name and current index are stored too. The values go to this activity's
     * own preferences, not to the shared mode file.
     */
    private void saveListState() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null?0:firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * The gate most UI updates use: true only when the service is bound, this activity has a
     * playlist, and isSamePlaylist matches the service's playlist.
     */
    final boolean isPlayingOurPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * "phone" is the telephony service name. A missing manager counts as telephony being present,
     * so only a device reporting PHONE_TYPE_NONE is treated as having none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text SEND intent. While the service has a track, the text is listening_to
     * with its now-playing text, skipped when empty or no_track, followed by the current item's
     * URI. Otherwise, when the playlist has a current index, buildNowPlayingText of that item is
     * used. Any path that leaves the text empty falls back to listening_to with the action bar
     * title.
     */
    private Intent createShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if(item != null && item.hasUri()) {
                if(text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        if(text.length() == 0) {
            text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Puts the indeterminate progress layout into the refresh item's action view. With no item
     * yet, refreshSpinnerPending makes onCreateOptionsMenu do it later.
     */
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshSpinnerPending = false;
        } else {
            this.refreshSpinnerPending = true;
        }

    }

    /**
     * Also clears the pending flag, so a menu created afterwards does not start the spinner.
     */
    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.refreshSpinnerPending = false;
    }

    /**
     * Looks the seek bar up on every call and enables it only while the service plays this
     * playlist. With a track, the maximum is the service's duration, and the progress and labels
     * show position and duration, each -1 shown as 0:00; without a track the bar is reset to 0.
     * While playing, positionUpdater is posted one second later. A fresh SeekPositionListener is
     * installed each time, and the buttons follow isPlaying.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlayingOurPlaylist()) {
                this.seekBar.setEnabled(true);
                if(!this.audioService.hasTrack()) {
                    this.seekBar.setProgress(0);
                } else {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is copied from the service only when trackTitleView is null, that
                    // is, after playTrack or onStop cleared it or before it was first found.
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int time = this.audioService.getPosition();
                    if(time != -1) {
                        this.seekBar.setProgress(time);
                        this.setCurrentTime(TimeFormatter.format(time));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    time = this.audioService.getDuration();
                    if(time != -1) {
                        this.setTotalTime(TimeFormatter.format(time));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.positionUpdater, 1000L);
                    }
                }

                SeekPositionListener listener = new SeekPositionListener(this);
                this.seekBar.setOnSeekBarChangeListener(listener);
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist is placed in the manager's static slot before SAVE starts, so the request goes
     * out with this.playlist as the current playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.action.SAVE", null, this, Audio93118_PlaylistManager.class);
        intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93118_playlist.json");
        Audio93118_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker sees the back press before the default handling finishes the activity.
     */
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and plays its current index, or 0 without a
     * playlist; pause and stop send the service's own actions. All three do nothing while the
     * service is unbound.
     */
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    playIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    playIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if(id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they just move this playlist's current index and redraw the rows, without
                // starting playback.
                if(this.isPlayingOurPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(prevIntent);
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingOurPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(nextIntent);
                } else if(this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, reading the current
                // value from the shared preferences.
                PlaylistMode shuffleMode = this.getShuffleMode();
                if(shuffleMode == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with
                // its toast.
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }
        }

    }

    /**
     * The item id is the list row position, as onCreateContextMenu adds it, and playlistOffset
     * turns it into a playlist index; the group id picks the action. Group 3 maps to sound type 4,
     * alarm. Every handled group returns true even when its checks stop it, while an unknown group
     * or an item id of -1 goes to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if(itemId != -1) {
            int position = this.playlistOffset + itemId;
            switch(item.getGroupId()) {
                case 1:
                    if(this.ringtoneEnabled) {
                        this.setAsRingtone(position, 1);
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        this.setAsRingtone(position, 2);
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        this.setAsRingtone(position, 4);
                    }
                    break;
                // Sharing one row builds its text the way the share menu does, but from the
                // selected item.
                case 4:
                    if(this.shareEnabled) {
                        Intent shareIntent = null;
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if(audioItem != null) {
                                // listening_to always wraps the item text, so an empty item gives it
                                // with an empty argument.
                                String text = this.buildNowPlayingText(audioItem);
                                if(text.equals(this.getString(R.string.listening_to, ""))) {
                                    text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is stored for onPrepareDialog, which starts the track-info
                            // fetch when dialog 3 is shown.
                            this.pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Groups 11 and 12 download a cacheable, non-live item, with autoplay set
                        // in group 11 and not in group 12. With the cache service unbound, the
                        // request goes out as a DOWNLOAD intent instead.
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if(this.cacheService != null) {
                                this.cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if(this.cacheService != null) {
                                this.cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if(this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        // Pause and stop apply only when the row is the current track of the
                        // playlist the service holds.
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        boolean changed = false;
                        // Rewinding the playing track also seeks the service to 0. For any other
                        // row only the cached progress is reset, and only a bound cache service
                        // can do that.
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if(this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        }

                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            // Deletion falls back to a DELETE intent when the cache service is not
                            // bound.
                            if(this.cacheService != null) {
                                this.cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, View.NO_ID, keeps the controls layout's own root id.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // An unparseable colour is ignored, and the default text colour remains.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        ;
                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if(this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }

        ListView listView = this.getListView();
        // Long-pressing a row opens onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio93118_background_image);
        }

        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo;
        // Restores the fields onSaveInstanceState wrote. restoringTrackInfo is true when a fetch
        // was in progress or dialog 2 was showing.
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = this.pendingItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Only a fresh start may autoplay in updatePlaylistView.
        this.needsInitialLoad = savedInstanceState == null;
        // When the manager is not already loading, an expandable list is loaded with a one-day age
        // limit, or 0 when track info is shown or being restored, and the refresh action is
        // enabled. A non-expandable list is built from the resource arrays right away and shown.
        // While the manager is still loading, no new request is made: a fresh start recomputes the
        // refresh action, and a running expansion gets its spinner back.
        if(!Audio93118_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio93118_track_types, R.array.Audio93118_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo?86400000L:0L);
            } else {
                this.playlist = (new PlaylistExpander(this))
                        .setName("Audio93118/playlist_523889_532887_93118")
                        .setTracks(this, R.array.Audio93118_track_files, R.array.Audio93118_track_titles, R.array.Audio93118_track_descriptions, R.array.Audio93118_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getShuffleMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                this.updatePlaylistView(listView);
            }
        } else {
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio93118_track_types, R.array.Audio93118_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Audio93118_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            // The display rotation is recorded once, here.
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Menu items use the adapter position as item id and the group id as the action;
     * onContextItemSelected adds playlistOffset back. Nothing is added for an invalid index. Track
     * info needs a non-null item, and the ringtone entry needs a device with telephony.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.playlistOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track-info view, kept in trackInfoView for
     * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose cancel listener gets
     * this activity.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog trackInfoDialog;
                trackInfoDialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListenerB(this))
                        .setOnCancelListener(new DialogCancelListenerB(this))
                        .create();
                dialog = trackInfoDialog;
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListenerB(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at menu
     * creation. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is started once the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.refreshSpinnerPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info task with interruption allowed and drops the references to the
     * service, the pending item and the background drawables.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * Rows map to playlist indexes through playlistOffset; a negative index plays nothing.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = this.playlistOffset + position;
        if(trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items left unhandled are offered to ActionBarHelper and then to the superclass. These
     * include both shuffle entries after they change the mode, and the repeat entries when there
     * is no playlist.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        boolean handled;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so updatePlaylistView can restore
                // it when the expanded playlist arrives.
                this.saveListState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                    if(service != null && this.isPlayingOurPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                        // The selection is the current index minus playlistOffset, the row that
                        // shows that track.
                        this.getListView().setSelection(this.playlist.getCurrentIndex() - this.playlistOffset);
                        handled = true;
                        break;
                    }
                }

                // Without a current track of this playlist, the no_current_track toast shows.
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            default:
                handled = false;
        }

        if(!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * List position and track state are written on every pause.
     */
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        this.saveListState();
        this.configRetained = false;
    }

    /**
     * Dialog 2 is filled only while showingTrackInfo is set. The title falls back to
     * track_has_no_title. Artist, album, year, stream status and description each show their
     * heading, divider line and text only when the value is non-empty, and all three are hidden
     * otherwise.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View lineView;
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // Dialog 3 starts the fetch for pendingItem.
            AudioItem item = this.pendingItem;
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    // A live stream whose URI equals lastErrorHtml is not fetched again; the
                    // dialog goes straight to showTrackInfo with empty metadata.
                    if(this.isNewErrorHtml(item.getUri())) {
                        this.pendingItem = item;
                        PlaybackErrorCallback callback = new PlaybackErrorCallback(this, item);
                        MetadataTask metadataTask = new MetadataTask(callback);
                        this.pendingTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUri()});
                    } else {
                        this.showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    this.pendingItem = item;
                    TrackInfoCallbackB callback = new TrackInfoCallbackB(this, item);
                    // Assets are opened with the playlist folder as a prefix, so folder "audio"
                    // and URI "a.mp3" open "audio/a.mp3". An empty or missing folder leaves the
                    // URI as it is.
                    if(item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.pendingTask = assetTask;

                        try {
                            String path = item.getUri();
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if(folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor descriptor = this.getAssets().openFd(path);
                            AssetFileDescriptor[] descriptors = new AssetFileDescriptor[]{descriptor};
                            assetTask.execute(descriptors);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoDialogRunnableB is posted instead.
                            e.printStackTrace();
                            this.pendingTask = null;
                            this.pendingItem = null;
                            if(this.mainHandler != null) {
                                this.mainHandler.post(new TrackInfoDialogRunnableB(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        this.pendingTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if(this.mainHandler != null) {
                // Without a pending item there is nothing to fetch, so a failure toast runnable is
                // posted.
                this.mainHandler.post(new TrackInfoFailureToastB(this));
            }
        }

    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is about to show. A repeat mode outside the three known ones checks the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu;
        if(modeItem != null) {
            subMenu = modeItem.getSubMenu();
            if(subMenu != null) {
                PlaylistMode shuffleMode = this.getShuffleMode();
                MenuItem checkedItem = subMenu.findItem(shuffleMode == PlaylistMode.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if(modeItem != null) {
            subMenu = modeItem.getSubMenu();
            if(subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int checkedId;
                switch(repeatMode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's stored status decides: EXPANDED expands again,
     * SAVED reloads with the one-day age limit, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio93118_PlaylistManager.getStoredStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    /**
     * The list state is kept here, applied in onResume, and then cleared so it is used only once.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Sets configRetained, which onPause clears again.
     */
    public Object onRetainNonConfigurationInstance() {
        this.configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, plus listState for onRestoreInstanceState. The item is
     * stored only while a fetch is pending, and the dialog scroll only while dialog 2 is shown.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinnerPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with the START action unless it is bound or binding, and binds the
     * cache service unless it is bound. Each receiver is registered only if none is registered
     * yet. Finally the seek bar is updated from whatever the service reports.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(this.getSupportActionBar(), this.themeIndex);
        this.playbackType = PodcastPreferences.getPlayerType(this);
        // bindRequested is set before bindService, so a second onStart before the connection
        // arrives does not bind twice.
        if(!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
            this.bindService(startIntent, this.audioConnection, BIND_AUTO_CREATE);
        }

        // Cache actions go through cacheService once its connection has set it.
        if(!this.cacheServiceBound) {
            Intent cacheIntent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this, AudioCacheService.class);
            this.bindService(cacheIntent, this.cacheConnection, BIND_AUTO_CREATE);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio93118$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }

        if(this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio93118$SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93118.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio93118$PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }

        if(this.cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            // This receiver has no constructor taking the activity, so the field is set before
            // registration.
            this.cacheReceiver = new Audio93118$AudioCacheServiceReceiver();
            this.cacheReceiver.activity = this;
            this.registerReceiver(this.cacheReceiver, cacheFilter);
        }

        this.updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless a save is already running, unbinds
     * the services, and unregisters all receivers, clearing their fields so that onStart registers
     * fresh ones.
     */
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Audio93118_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Unbinds when connected or still binding; a connection that was never bound would throw
        // IllegalArgumentException.
        if(this.serviceConnected || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }

        if(this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        if(this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // View references are dropped so later lookups find the views again and updateSeekBar
        // copies the title again.
        this.trackTitleView = null;
        this.seekBar = null;
        // The spinner is hidden and its pending flag cleared.
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    protected void onUserLeaveHint() {
    }
}
