/*
 * A list-based player screen for one bundled playlist. It shows the tracks in a ListView, drives a
 * separately running AudioService through start-service intents, and keeps a seek bar, clock,
 * title and play/pause buttons in step with the service's broadcasts. The playlist is built
 * directly from resource arrays or, when it is expandable, from the Audio93114_PlaylistManager
 * service, which loads, expands and saves it and passes the result back through its static current
 * playlist. onStart binds the audio and cache services and registers four receivers, and onStop
 * saves the playlist, unbinds the services and unregisters the receivers. The shuffle and repeat
 * modes are stored in shared preferences and copied into both the activity's and the service's
 * playlist.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import android.widget.ListAdapter;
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
 * Implements OnClickListener so that onCreate can register the activity on the transport and mode
 * buttons, with onClick dispatching on the view id.
 */
public class Audio93114 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids used with showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * fills TRACK_INFO_DIALOG and starts the lookup behind RESOLVING_DIALOG.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int RESOLVING_DIALOG = 3;

    /**
     * Context-menu items use one of these values as their group id and the clicked row position as
     * their item id. onContextItemSelected switches on the group and adds pageOffset to the item
     * id. onCreateContextMenu adds the track info, ringtone, notification, alarm and share groups.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_RESUME = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_RESTART = 18;
    private static final int CONTEXT_MENU_DELETE_CACHE = 19;

    static boolean defaultFlag = true;
    /**
     * Shared by all instances. onCreate asks it whether the action bar should show home-as-up for
     * the "classic" style.
     */
    private static HomeAsUpChecker themeHelper =
            new HomeAsUpChecker();

    /**
     * A value of -1 means not yet resolved. onCreate fills it once from ActionBarHelper. It themes
     * the action bar and supplies the title used as the share fallback.
     */
    int themeIndex = -1;

    /**
     * The playlist the list shows. The playlist receiver replaces it after each load or expansion,
     * so other code should read the field each time rather than keep a reference. It is null until
     * the playlist is built or loaded.
     */
    Playlist playlist;
    /**
     * Null until the audio service is available and cleared in onDestroy. Callers test it for null
     * because clicks and broadcasts can arrive before binding completes.
     */
    AudioService audioService;
    /**
     * Receivers exist only between onStart and onStop. A null field means the receiver is not
     * registered, which is how onStart avoids registering it twice.
     */
    private Audio93114$AudioServiceReceiver audioReceiver;
    private Audio93114$PlaylistManagerReceiver playlistReceiver;
    private Audio93114$SetRingtoneReceiver ringtoneReceiver;
    private Audio93114$AudioCacheServiceReceiver cacheReceiver;
    /**
     * The bound cache service, or null. While it is null, cache actions fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configRetained;
    /**
     * showToast reuses this one Toast, so repeated messages update its text instead of creating
     * new toasts.
     */
    private Toast toast = null;
    /**
     * The content view of the track info dialog. It is created in onCreateDialog and read in
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * True when the resource arrays describe a playlist that needs the manager service. It decides
     * whether onCreate loads the playlist, onRestart reloads it and onStop saves it, and it is
     * kept across recreation.
     */
    private boolean playlistExpandable;

    /**
     * The ListView state captured in onRestoreInstanceState and applied once in onResume, after
     * which it is cleared.
     */
    private Parcelable listState;
    /**
     * True only for a fresh create with no saved state. refreshListAdapter consumes it so the
     * first-launch auto-play runs once.
     */
    boolean firstLaunch;
    /**
     * serviceBindRequested stops onStart from binding a second time while a bind is still pending.
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Each switch both hides its context-menu entry and blocks the matching action in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;

    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;

    private ImageView backgroundImage;

    /**
     * The rotation of the default display, recorded at the end of onCreate. It is -1 until then.
     */
    private int displayRotation = -1;

    /**
     * The same connection object is passed to bindService and unbindService, so onStop releases
     * the binding made in onStart or playTrack.
     */
    private ServiceConnection audioConnection = new Audio93114PlaybackServiceConnection(this);

    /**
     * onStart binds the cache service while this is false. onStop unbinds it and clears the flag.
     */
    boolean cacheServiceBound;
    /**
     * Both buttons are looked up by id on first use and then kept. updatePlayPauseButtons shows
     * one and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The cached title view. playTrack and onStop set it to null so that the next setTrackTitle
     * finds it again. updateSeekBar takes a null value as the cue to fetch the service's
     * now-playing text.
     */
    private TextView trackTitleView;

    TextView timeCurrentView;

    private TextView timeTotalView;

    /**
     * Looked up again on each updateSeekBar call and set to null in onStop. The receivers treat
     * null as a signal to skip position updates.
     */
    SeekBar seekBar;

    /**
     * The texts shown in the track info dialog. applyTrackInfo fills them, and they go through the
     * instance-state bundle so an open dialog survives recreation.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Tells onPrepareDialog to fill the track info view. In onCreate it also forces a playlist
     * load with a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * The refresh menu item, which exists only when needsRefresh is set. While it is null,
     * showRefreshProgress records the request instead of showing a spinner.
     */
    private MenuItem refreshItem;
    /**
     * The running lookup task and the item it resolves for RESOLVING_DIALOG. showTrackInfo clears
     * both when results arrive, onDestroy cancels the task, and pendingItem is saved so that a
     * recreated activity knows a lookup was running.
     */
    CancellableTask pendingTask;
    AudioItem pendingItem;
    CancellableTask backgroundTask;
    /**
     * Whether the refresh menu item is kept. It is set for expandable playlists and saved across
     * recreation.
     */
    private boolean needsRefresh;

    /**
     * Remembers a spinner that was requested before the menu existed. onCreateOptionsMenu shows it
     * once the menu is built.
     */
    private boolean refreshInProgress;
    /**
     * The offset between list row positions and playlist indices. It is added to row positions
     * before playlist lookups and subtracted when scrolling to the current track.
     */
    private int pageOffset;
    private ServiceConnection cacheConnection = new Audio93114CacheServiceConnection(this);

    /**
     * Cancelled and cleared in onStop.
     */
    private Audio93114CacheRefreshTask trackInfoLoader;

    private static final String SAVED_TITLE = "StatusText";

    private static final String SAVED_LIST_STATE = "listState";

    /**
     * The file name the manager service is told to load from and save to.
     */
    private static final String PLAYLIST_FILENAME = "Audio93114_playlist.json";

    private static final String PLAYLIST_NAME = "Audio93114/playlist_523889_532887_93114";

    /**
     * Actions understood by Audio93114_PlaylistManager. Its results come back as the PLAYLIST_*
     * broadcasts handled by the playlist receiver.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.action.SAVE";

    private static final String PLAYLIST_EXTRA_FILENAME = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME";

    /**
     * These extras carry resource array ids, not the array contents.
     */
    private static final String PLAYLIST_FILES = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_TITLES = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_DESCRIPTIONS = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String PLAYLIST_TYPES = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String PLAYLIST_SAVE_AFTER_EXPANDING = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key for the age limit loadPlaylist sends: 0 from onCreate while track info is shown or
     * pending, and ONE_DAY_MILLIS otherwise.
     */
    private static final String PLAYLIST_MAX_AGE = "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Extras for the audio service's intents. TRACK_INDEX is the playlist index to start.
     */
    private static final String AUDIO_TRACK_INDEX = "com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX";
    private static final String AUDIO_PLAYER_TYPE = "com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE";

    /**
     * Cache-service actions and extras, used only when the cache service is not bound.
     */
    private static final String CACHE_ACTION_DOWNLOAD = "com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD";
    private static final String CACHE_ACTION_DELETE = "com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE";
    private static final String CACHE_EXTRA_FROM_URI = "com.teldelor.ihab.tawfiq01.extra.FROM_URI";
    private static final String CACHE_EXTRA_AUTO_PLAY = "com.teldelor.ihab.tawfiq01.extra.AUTOPLAY";

    private static final String SHARE_HISTORY_FILE = "share_history.xml";

    /**
     * The name of the shared preferences file that holds the repeat and shuffle mode names, read
     * back by getRepeatMode and getPlaylistMode.
     */
    private static final String PLAYLIST_ACTIVITY = "com.teldelor.ihab.tawfiq01.AudioActivity";

    private static final String PLAYLIST_SHUFFLE_KEY = "PLAYLIST_MODE";

    private static final String PLAYLIST_REPEAT_KEY = "REPEAT_MODE";

    /**
     * The same key as SAVED_TITLE, so onCreate restores statusText from what onSaveInstanceState
     * wrote under SAVED_TITLE.
     */
    private final static String SAVED_CURRENT_TITLE = "StatusText";

    /**
     * Formats a position, in the service's units, for the clock label. The audio receiver uses it
     * for position updates.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    // Constant trace switches read by the receivers.
    static boolean traceStateEnabled() {
        return true;
    }

    static boolean tracePositionEnabled() {
        return false;
    }

    static boolean traceTextEnabled() {
        return true;
    }

    static boolean traceCacheEnabled() {
        return false;
    }

    /**
     * Static bridge that lets the receivers reach the private refreshListAdapter.
     */
    static void refreshList(Audio93114 audio, ListView listView) {
        audio.refreshListAdapter(listView);
    }

    /**
     * Fills the dialog fields from an item and optional stream metadata. With metadata, the title
     * gets the song title two line breaks below the item title. The shoutcast text then lists, one
     * per line, online or offline (a nonzero status means online), current and unique listeners,
     * peak listeners, maximum listeners and bitrate. Without metadata, the shoutcast text is
     * empty. Artist, album and year are cleared in both cases, and the description comes from the
     * item.
     */
    static void applyTrackInfo(Audio93114 audio, AudioItem item, StreamMetadata metadata) {
        // The comparison uses identity, so only the exact instance returned by
        // StreamMetadata.empty() counts as no metadata.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            // getSongTitle is dereferenced directly, so the metadata has to supply a non-null song
            // title.
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(newline)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(newline)
                    .append(audio.getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * path the service gives for it. With the service unbound the answer is false even if the file
     * is on disk.
     */
    static boolean isCached(Audio93114 audio, String uri) {
        return (audio.cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audio.cacheService.getPath(uri)).exists();
    }

    /**
     * Static bridge to the private showTrackInfo for the task callbacks.
     */
    static void postTrackInfo(Audio93114 audio, AudioItem item, StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    /**
     * Hands target to the bound service. When the service was playing a different object for the
     * same playlist, it first carries over the service's current track and playback state. If the
     * service's list is a different playlist altogether, it returns without touching the service.
     * Example: the service is on item X at index 4 of its old list. If index 4 no longer holds X,
     * X is looked up in target by item, then by URI, and only a valid result becomes target's
     * current index.
     */
    static void syncServicePlaylist(Audio93114 audio, Playlist target) {
        if ((audio.audioService != null) && (target != null)) {
            Playlist source = audio.audioService.getPlaylist();
            if (source != null) {
                Playlist.reset();
                // Compares with audio.playlist, which callers have already set to target. When it
                // is the same object there is no index to carry over, and only the state copy and
                // hand-over below run.
                if (!source.isSameAs(audio.playlist)) {
                    if (!source.isSamePlaylist(target)) {
                        return;
                    }
                    int trackIndex = source.getCurrentIndex();
                    // The service's index is trusted only if it still points at the service's
                    // current item. A value of -1 or a mismatch falls back to searching target,
                    // and a null service item gives -1.
                    if ((trackIndex == -1)
                            || !AudioItem.isSame(source.getItem(trackIndex), audio.audioService.getCurrentItem())) {
                        AudioItem serviceItem = audio.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = target.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = target.indexOf(serviceItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves target's own current index
                    // unchanged.
                    if (target.isValidIndex(trackIndex)) {
                        target.setCurrentIndex(trackIndex);
                    }
                }
                // Reached when the service's playlist is the same object or the same playlist. In
                // both cases target takes the service's playback state.
                target.setState(audio.audioService.getState());
            }
            // Also reached when the service had no playlist, so a service with an empty slot
            // receives target as well.
            audio.audioService.setPlaylist(target);
            audio.audioService.refresh();
        }
    }

    /**
     * Static bridge to the private button toggle for the receivers.
     */
    static void setPlayingControls(Audio93114 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * True for a non-null string that differs from lastBadHtml. For the URI stored there,
     * onPrepareDialog shows empty metadata instead of starting a fetch.
     */
    static boolean isUnseenBadHtml(Audio93114 audio, String html) {
        return audio.isNewBadHtml(html);
    }

    /**
     * Helpers for the callback and listener classes. Each one clears a single field and returns
     * the cleared value so callers can use it in an assignment.
     */
    static int resetTrackInfoScrollY(Audio93114 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Audio93114 audio) {
        audio.pendingItem = null;
        return null;
    }

    static CancellableTask clearPendingTask(Audio93114 audio) {
        audio.pendingTask = null;
        return null;
    }

    /**
     * Stops the clock label blinking and makes it visible. It does nothing until both the fader
     * and the clock view exist.
     */
    static void showProgressIndicator(Audio93114 audio) {
        if ((audio.viewFader != null) && (audio.timeCurrentView != null)) {
            audio.viewFader.stopBlinking();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar again if onStop set it to null, then zeroes the progress and the clock
     * text.
     */
    static void resetSeekBar(Audio93114 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    /**
     * Starts blinking the clock label. The receivers use it for paused playback.
     */
    static void hideProgressIndicator(Audio93114 audio) {
        if (audio.viewFader != null) {
            audio.viewFader.startBlinking();
        }
    }

    /**
     * The icons follow the modes stored in preferences, not the playlist object's own modes.
     */
    static void updateModeIcons(Audio93114 audio) {
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Static bridge to the private playTrack, starting at index 0.
     */
    static void playFirstTrack(Audio93114 audio) {
        audio.playTrack(0);
    }

    static boolean clearFirstLaunch(Audio93114 audio) {
        audio.firstLaunch = false;
        return false;
    }

    static CancellableTask clearBackgroundTask(Audio93114 audio) {
        audio.backgroundTask = null;
        return null;
    }

    /**
     * Any mode other than SHUFFLE shows the off icon. A missing indicator view skips the update.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * OFF and any unlisted mode show the off icon. ONE_TRACK and ALL_TRACKS each have their own
     * icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pause is shown only when playing is true and the service is on this playlist. Otherwise play
     * is shown. Example: while the service plays a different playlist, the play button stays
     * visible even though audio is running.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = (playing && isServicePlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream and, for ringtones only, that the device has a phone
     * radio. Each failure shows a long toast. On success, SetRingtoneService is started with the
     * item, the playlist folder and the RingtoneManager type, and its outcome comes back as a
     * broadcast to the ringtone receiver.
     */
    private void setItemAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(state);
        if (hasExternalStorage) {
            AudioItem selected = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selected = playlist.getItem(position);
                }
                if (selected != null) {
                    if (selected.getType().isLiveStream()) {
                        String error = getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type));
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds need no radio. Only TYPE_RINGTONE is
                        // refused on a device without one.
                        if (hasPhoneRadio() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            String error = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    String error = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else {
                String error = getString(R.string.error_no_playlist);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        } else {
            String error = getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type));
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks index as current in the activity's playlist, hands that playlist to the service and
     * starts the service's play action with the index. The current index is set even when no
     * service is bound or the adapter has no item at index, in which case nothing starts.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter, so the adapter has to be set, and index is used
        // both as an adapter position and as a playlist index.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(AUDIO_TRACK_INDEX, index);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar fetch the
                // now-playing text for the new track.
                trackTitleView = null;
                // If the service is not bound yet, the same intent is used to bind to it.
                // Otherwise the seek bar is refreshed at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Ignores null or empty text.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types. Any other value throws
     * IllegalArgumentException, so callers have to pass one of them.
     */
    private String getTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Looked up lazily. When the layout has no time_total view, the call is skipped.
     */
    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME. The answer arrives later as PLAYLIST_LOADED, or
     * as PLAYLIST_NOT_LOADED, which the receiver turns into expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, this, Audio93114_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_MAX_AGE, maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Looked up lazily. When the layout has no time_current view, the call is skipped.
     */
    final void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Builds a named playlist carrying the stored modes, publishes it as the manager's current
     * playlist and asks the manager to fill it from the four resource arrays and save it. The
     * spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder
     * returns null, a toast is shown and the list is rebuilt from the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(ACTION_EXPAND_PLAYLIST, null, getApplicationContext(), Audio93114_PlaylistManager.class);
        Playlist exp = new PlaylistExpander(this)
                .setName(PLAYLIST_NAME)
                .setLoadMode(LoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (exp != null) {
            // The playlist receiver later reads the result back through getCurrentPlaylist.
            Audio93114_PlaylistManager.setCurrentPlaylist(exp);
            intent.putExtra(PLAYLIST_FILES, R.array.Audio93114_track_files);
            intent.putExtra(PLAYLIST_TITLES, R.array.Audio93114_track_titles);
            intent.putExtra(PLAYLIST_DESCRIPTIONS, R.array.Audio93114_track_descriptions);
            intent.putExtra(PLAYLIST_TYPES, R.array.Audio93114_track_types);
            intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
            intent.putExtra(PLAYLIST_SAVE_AFTER_EXPANDING, true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the title still reaches the saved
     * state and the receivers' placeholder checks.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds the title followed by a bracketed list of whichever of artist, album and year are
     * non-empty, then the URI. Example: title "T", artist "A", year "Y" and uri "u" give "T (A, Y)
     * u" inside the listening_to string. With an empty title only the URI is used, and a null item
     * gives empty text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.hasUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // A null or empty URI leaves empty text.
                text = item.getUri();
                if ((text == null) || (text.length() <= 0)) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            }
        }
        // The result is always the listening_to format with the text inserted, even when the text
        // is empty. The share case in onContextItemSelected detects that by comparing with
        // listening_to of an empty string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Creates the PlaylistAdapter on first use, or points the existing one at the current
     * playlist. It then restores the scroll position that savePlaylistPosition stored as listIndex
     * and listTop. A null listView skips everything, including the first-launch auto-play.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio93114);
                setListAdapter(adapter);
            } else {
                // The cast assumes the adapter is the PlaylistAdapter created above.
                PlaylistAdapter page = (PlaylistAdapter)getListAdapter();
                if (page != null) {
                    page.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
            if (sharedPrefs != null) {
                int position = sharedPrefs.getInt("listIndex", 0);
                int top = sharedPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // The first-launch auto-play runs once: track 0 starts if the service should autoplay,
            // or should autoplay a different playlist. firstLaunch is cleared either way.
            if (firstLaunch && (playlist != null) && (audioService != null)) {
                boolean match = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.shouldAutoplay() || (audioService.shouldAutoplayNewPlaylist() && !match)) {

                    playTrack(0);
                }
                firstLaunch = false;
            }
        }
    }

    /**
     * Prefers the service's now-playing text, unless it is the no-track placeholder, plus the
     * current item's URI. Without a service track it uses the playlist's current item through
     * buildNowPlayingText. If the text is still empty, it shares "listening to" with the
     * action-bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                    && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                AudioItem item = playlist.getCurrentItem();
                text = buildNowPlayingText(item);
            }
        }
        if (text.length() == 0) {
            String station = ActionBarHelper.getTitle(this, themeIndex);
            text = getString(R.string.listening_to, station);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the menu item exists, the spinner replaces it and nothing needs to be remembered.
     * Otherwise refreshInProgress records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the visible spinner and any request that was waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Clears the pending lookup and posts the dialog work to uiHandler, so it runs on the thread
     * that created the handler whatever thread calls this method.
     */
    private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Audio93114TrackLoadRunnable(this, item, metadata));
        }
    }

    /**
     * Null never counts as new. Any other value counts as new when it differs from lastBadHtml.
     */
    private boolean isNewBadHtml(String html) {
        return ((html != null) && !html.equals(lastBadHtml));
    }

    /**
     * Assumes a radio when no TelephonyManager is returned. Otherwise only PHONE_TYPE_NONE means
     * there is no radio.
     */
    private boolean hasPhoneRadio() {
        boolean hasRadio = true;
        TelephonyManager manager =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            hasRadio = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasRadio;
    }

    private static final String SAVED_STATUS = "StartProgressWhenActionReady";
    private static final String SAVED_REFRESH = "NeedRefreshAction";
    private static final String SAVED_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private final Handler uiHandler = new Handler();
    private static final String SAVED_PENDING_ITEM = "GettingTrackInfo";

    /**
     * volatile so that reads and writes from different threads see the latest value. It is also
     * saved in instance state.
     */
    volatile String lastBadHtml;

    private static final String SAVED_HTML = "LastBad7Html";
    private static final String SAVED_INFO = "ShowingTrackInfo";
    private static final String SAVED_TRACK_TITLE = "TrackInfoTitle";
    private static final String SAVED_TRACK_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_TRACK_ARTIST = "TrackInfoArtist";
    private static final String SAVED_TRACK_YEAR = "TrackInfoYear";
    private static final String SAVED_TRACK_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_TRACK_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * The scroll offset of the track info dialog. It is saved in onSaveInstanceState and zeroed by
     * resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The last title passed to setTrackTitle. The receivers compare it with the no-track string.
     */
    String statusText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id. Play hands the activity's playlist to the service and starts the
     * play action at the playlist's current index, or 0 without a playlist. Pause and stop only
     * fire service actions. Prev and next go through the service only when it is playing this
     * playlist; otherwise they move the activity's own cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(AUDIO_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(AUDIO_PLAYER_TYPE, 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String error = getString(R.string.error_no_playlist);
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String error = getString(R.string.error_no_playlist);
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between two modes. Any mode other than SEQUENTIAL switches to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, showing a different toast at each
                // step.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position set in onCreateContextMenu, and adding pageOffset turns it
     * into a playlist index. An item id of -1 or an unknown group goes to the superclass. Every
     * handled group returns true, whether or not its action ran.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            index += pageOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneAllowed) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_NOTIFICATION:
                    if (notificationAllowed) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_ALARM:
                    if (alarmAllowed) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Deletes through the bound cache service when there is one. Otherwise it starts
                // AudioCacheService with a DELETE intent carrying the URI.
                case CONTEXT_MENU_DELETE_CACHE:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(index);
                        if (deleteItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(deleteItem.getUri());
                            } else {
                                Intent deleteIntent =
                                        new Intent(CACHE_ACTION_DELETE, null,
                                                getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(CACHE_EXTRA_FROM_URI,
                                        deleteItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service. Without one the request is dropped.
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                cacheService.cancelDownload(item2.getUri());
                            }
                        }
                    }
                    break;

                // Only cacheable items that are not live streams are downloaded. The third
                // startDownload argument is false here and true for DOWNLOAD_PLAY, the same as the
                // AUTOPLAY extra sent on the intent path.
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if ((item2 != null) && item2.isCacheable()
                                && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(item2.getUri(), false, false);
                            } else {
                                Intent downloadIntent =
                                        new Intent(CACHE_ACTION_DOWNLOAD, null,
                                                getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(CACHE_EXTRA_FROM_URI,
                                        item2.getUri());
                                downloadIntent.putExtra(CACHE_EXTRA_AUTO_PLAY,
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_DOWNLOAD_PLAY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if ((item2 != null) && item2.isCacheable()
                                && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(item2.getUri(), false, true);
                            } else {
                                Intent downloadIntent =
                                        new Intent(CACHE_ACTION_DOWNLOAD, null,
                                                getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(CACHE_EXTRA_FROM_URI,
                                        item2.getUri());
                                downloadIntent.putExtra(CACHE_EXTRA_AUTO_PLAY,
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                // Play and resume both call playTrack with the same index.
                case CONTEXT_MENU_PLAY:
                    playTrack(index);
                    break;

                case CONTEXT_MENU_RESUME:
                    playTrack(index);
                    break;

                // Pause and stop act only on the row that is the current index of the playlist the
                // service is playing. Other rows are ignored.
                case CONTEXT_MENU_PAUSE:
                    boolean pausable = false;
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            pausable = true;
                        }
                    }
                    if (pausable) {
                        audioService.refresh();

                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case CONTEXT_MENU_STOP:
                    boolean stopped = false;
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            stopped = true;
                        }
                    }
                    if (stopped) {
                        audioService.refresh();

                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // Builds share text for the chosen row. If buildNowPlayingText produced only the
                // empty "listening to" string, the action-bar title is shared instead.
                case CONTEXT_MENU_SHARE:
                    if (shareAllowed) {
                        boolean sent = false;
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                String text = buildNowPlayingText(item2);
                                if (text.equals(getString(R.string.listening_to, ""))) {
                                    String station = ActionBarHelper.getTitle(
                                            this, themeIndex);
                                    text = getString(R.string.listening_to, station);
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                                sent = true;
                            } else {
                                String error = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String error = getString(R.string.error_no_playlist);
                            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        }
                        if (sent) {
                            if (intent != null) {
                                this.startActivity(intent);
                            }
                        }
                    }
                    break;

                // Needs a bound audio service. On the service's current row it seeks to 0 and
                // resets the cached progress. On other rows only the cached progress is reset, and
                // only when the cache service is bound. The rows are redrawn when either path
                // changed something.
                case CONTEXT_MENU_RESTART:
                    boolean updated = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean match = playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                            if (match) {
                                audioService.refresh();

                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }
                                updated = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                                updated = true;
                            }
                        }
                    }
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Stores the item and opens the progress dialog. onPrepareDialog for
                // RESOLVING_DIALOG then starts the lookup that ends in showTrackInfo.
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            item2.getType().isLiveStream();

                            pendingItem = item2;
                            showDialog(RESOLVING_DIALOG);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the controls stub, wires the click listeners, themes the action bar and restores
     * the track-info and refresh state. It then obtains the playlist: an expandable playlist is
     * requested from the manager unless the manager is already loading or expanding, and any other
     * playlist is built synchronously from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it.
            controls.setInflatedId(View.NO_ID);
            View inflatedControls = controls.inflate();
            if (inflatedControls == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView)inflatedControls.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        title.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        // Resolved only once for each instance.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }
        ListView view = getListView();

        // A long press on a row opens onCreateContextMenu.
        registerForContextMenu(view);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio93114_background_image);
        }
        View coverTint = findViewById(R.id.background_frosting);
        if (coverTint != null) {
            coverTint.setBackgroundColor(2134061875);
        }
        boolean trackInfoPending = false;

        // Restores what onSaveInstanceState wrote. A saved pendingItem marks a track-info lookup
        // that was running.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(SAVED_INFO);
            lastBadHtml = icicle.getString(SAVED_HTML);
            pendingItem = (AudioItem)icicle.getParcelable(SAVED_PENDING_ITEM);
            if (pendingItem != null) {

                trackInfoPending = true;
            }
            trackInfoTitle = icicle.getString(SAVED_TRACK_TITLE);
            trackInfoAlbum = icicle.getString(SAVED_TRACK_ALBUM);
            trackInfoArtist = icicle.getString(SAVED_TRACK_ARTIST);
            trackInfoYear = icicle.getString(SAVED_TRACK_YEAR);
            trackInfoShoutcast = icicle.getString(SAVED_TRACK_SHOUTCAST);
            trackInfoDescription = icicle.getString(SAVED_TRACK_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(SAVED_TRACK_INFO_SCROLL_Y, 0);
            statusText = icicle.getString(SAVED_CURRENT_TITLE);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = icicle.getBoolean(SAVED_STATUS);
            needsRefresh = icicle.getBoolean(SAVED_REFRESH);
            playlistExpandable = icicle.getBoolean(SAVED_EXPANDABLE);
        }

        // Only a fresh start may auto-play. See refreshListAdapter.
        firstLaunch = (icicle == null);

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is sent.
        if (!Audio93114_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio93114_track_types, R.array.Audio93114_track_files);
            if (playlistExpandable) {
                needsRefresh = true;

                // 0 is passed while track info is shown or pending, and one day (86,400,000 ms)
                // otherwise.
                long maxAge = (showingTrackInfo || trackInfoPending)
                        ? 0 : ONE_DAY_MILLIS;

                loadPlaylist(maxAge);
            } else {

                playlist = new PlaylistExpander(this)
                        .setName(PLAYLIST_NAME)
                        .setTracks(this,
                                R.array.Audio93114_track_files,
                                R.array.Audio93114_track_titles,
                                R.array.Audio93114_track_descriptions,
                                R.array.Audio93114_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                refreshListAdapter(view);
            }
        } else {
            // After recreation these flags came from the bundle, so only a fresh start recomputes
            // them.
            if (icicle == null) {

                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio93114_track_types, R.array.Audio93114_track_files);
                needsRefresh = playlistExpandable;
            }
            // Restarts the spinner for an expansion that is still running. It waits for the menu
            // if the menu does not exist yet.
            if (Audio93114_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this,
                (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are the raw row position. pageOffset is added here only for the lookup and again in
     * onContextItemSelected. No items are added without a playlist or for an invalid position, and
     * the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu came from a list row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + pageOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (hasPhoneRadio()) {
                        menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationAllowed) {
                    menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(CONTEXT_MENU_ALARM, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The activity's managed dialogs call this once per id. Content that changes each time a
     * dialog is shown is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:

                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case TRACK_INFO_DIALOG:

                // Kept in a field because onPrepareDialog and onSaveInstanceState read its child
                // views.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio93114OkListener(this))
                        .setOnCancelListener(new Audio93114CancelListener(this))
                        .create();
                break;

            case RESOLVING_DIALOG:

                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Audio93114DialogCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider gets an intent built
     * now, so it reflects the track playing when the menu is created. The refresh item is kept
     * only when needsRefresh is set, and a spinner requested earlier is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = false;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        success = super.onCreateOptionsMenu(menu);

        return success;
    }

    /**
     * Cancels a running lookup, drops the service reference and releases the background image's
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it. Negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position,
                                   long id) {
        int index = position + pageOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handled cases set success. The shuffle items leave success false, so after changing the mode
     * they also go on to ActionBarHelper and the superclass. The repeat items count as handled
     * only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.stop:
                success = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // Saves the scroll position first, so the rebuilt list returns to it in
            // refreshListAdapter.
            case R.id.refresh:
                success = true;
                savePlaylistPosition();
                expandPlaylist();
                break;

            case R.id.share:
                success = true;
                Intent intent = createShareIntent();
                this.startActivity(intent);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    success = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;

            // Scrolls to the current track only when the service is playing this playlist and the
            // index is valid. Every other case shows a toast.
            case R.id.goto_current_track:
                success = true;
                if (playlist != null) {
                    AudioService service = audioService;
                    if ((service != null) && isServicePlayingPlaylist()
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - pageOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;
        }
        if (!success) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                success = super.onOptionsItemSelected(item);
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * The scroll position and playback cursor are written to preferences on each pause.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        savePlaylistPosition();

        configRetained = false;
    }

    /**
     * For TRACK_INFO_DIALOG, fills in the title (or a no-title text) and shows artist, album,
     * year, shoutcast and description, each with its heading and divider, only when non-empty. For
     * RESOLVING_DIALOG, starts the lookup that suits the pending item: stream metadata for live
     * streams, unless the URI equals lastBadHtml, asset info for bundled assets, and file info
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView title;
        ScrollView scroller;
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View labelView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (labelView != null) labelView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) labelView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (labelView != null) labelView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) labelView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (labelView != null) labelView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) labelView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (labelView != null) labelView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) labelView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (labelView != null) labelView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Posted to the scroll view, so the runnable runs on a later turn of
                            // the UI loop, after the new text is set.
                            scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new Audio93114ScrollRunnable(this, scroller));
                            }
                        }
                    } else {
                        if (labelView != null) labelView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == RESOLVING_DIALOG) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (isNewBadHtml(item.getUri())) {
                        pendingItem = item;
                        Audio93114TrackCallback callback = new Audio93114TrackCallback(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    Audio93114PlaylistCallback callback = new Audio93114PlaylistCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Assets in a playlist folder are opened as folder/uri, and an empty
                            // or null folder uses the uri unchanged. Example: folder "f" and uri
                            // "a.mp3" open "f/a.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending lookup is cleared and a
                            // fallback runnable is posted with the item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio93114LoadRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted instead of a lookup.
                if (uiHandler != null) {
                    uiHandler.post(new Audio93114ErrorToastRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean success = false;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                item = subMenu.findItem(
                        (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        success = super.onPrepareOptionsMenu(menu);
        return success;
    }

    /**
     * On return to a stopped screen, an EXPANDED status starts a new expansion and a SAVED status
     * reloads with the one-day limit. Any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio93114_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, any pending lookup item, the track info texts, the dialog's
     * scroll offset (only while it is showing), the refresh flags and the title. onCreate reads
     * them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        listState = getListView().onSaveInstanceState();
        outstate.putParcelable(SAVED_LIST_STATE, listState);

        if (pendingItem != null) {
            outstate.putParcelable(SAVED_PENDING_ITEM, pendingItem);
        }
        outstate.putString(SAVED_HTML, lastBadHtml);
        outstate.putBoolean(SAVED_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outstate.putInt(SAVED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outstate.putString(SAVED_TRACK_TITLE, trackInfoTitle);
        outstate.putString(SAVED_TRACK_ALBUM, trackInfoAlbum);
        outstate.putString(SAVED_TRACK_ARTIST, trackInfoArtist);
        outstate.putString(SAVED_TRACK_YEAR, trackInfoYear);
        outstate.putString(SAVED_TRACK_SHOUTCAST, trackInfoShoutcast);
        outstate.putString(SAVED_TRACK_DESCRIPTION, trackInfoDescription);
        outstate.putBoolean(SAVED_STATUS, refreshInProgress);
        outstate.putBoolean(SAVED_REFRESH, needsRefresh);
        outstate.putBoolean(SAVED_EXPANDABLE, playlistExpandable);

        outstate.putString(SAVED_TITLE, statusText);
    }

    /**
     * Binds the audio service once, with serviceBindRequested guarding against a second bind. It
     * then binds the cache service, registers any of the four receivers not yet registered and
     * refreshes the seek bar. onStop releases each of these.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                Intent intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
                intent.putExtra(AUDIO_PLAYER_TYPE, 0);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio93114$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio93114$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio93114$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets its activity through a field set after construction rather than a
            // constructor argument.
            cacheReceiver = new Audio93114$AudioCacheServiceReceiver();
            cacheReceiver.audio = this;
            registerReceiver(cacheReceiver, filter);
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the track info loader. It then unbinds and unregisters everything onStart set up and drops
     * the cached title and seek bar views, so they are looked up again later.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio93114_PlaylistManager.isSavingOrExpanding(this)) {

                savePlaylist();
            }
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        // Unbinding when only a bind was requested matches the bindService call made in onStart or
        // playTrack.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // While these are null, the receivers skip position updates, and the next setTrackTitle or
        // updateSeekBar looks the views up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * False without a bound service or a playlist. Otherwise it is the playlist's isSamePlaylist
     * result against the service's playlist.
     */
    final boolean isServicePlayingPlaylist() {
        boolean match = false;
        if ((audioService != null) && (playlist != null)) {
            match = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return match;
    }

    /**
     * Reads the stored name with OFF as the default. Enum.valueOf either returns a constant or
     * throws, so the fallbacks below run only when no preferences object is returned. An unknown
     * stored name throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(
                PLAYLIST_ACTIVITY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            mode = RepeatMode.valueOf(sharedPrefs.getString(
                    PLAYLIST_REPEAT_KEY, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and the last fallback.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_ACTIVITY,
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            mode = PlaylistMode.valueOf(sharedPrefs.getString(PLAYLIST_SHUFFLE_KEY,
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, which refreshListAdapter restores
     * through setSelectionFromTop, plus the playlist's state name and current index. commit writes
     * synchronously.
     */
    private void savePlaylistPosition() {
        int position = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        // With no child views, as in an empty list, the offset is 0.
        int top = (first == null) ? 0 : first.getTop();
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon, stores it so
     * getRepeatMode returns it later, and shows the toast when there is one.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences sharedPrefs = getSharedPreferences(
                PLAYLIST_ACTIVITY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_REPEAT_KEY, mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Sets and, for SHUFFLE, shuffles the activity's playlist first. The service's list is then
     * reshuffled only when hasSameOrder says its order differs from the activity's, and it is
     * reshuffled whenever there is no activity playlist. The mode is then stored and the icon
     * updated.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioList = null;
        if (audioService != null) {
            audioList = audioService.getPlaylist();
        }
        if (audioList != null) {
            audioList.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                boolean reshuffle = true;
                if (playlist != null) {
                    reshuffle = !audioList.hasSameOrder(playlist);
                }
                if (reshuffle) {
                    audioList.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences sharedPrefs = getSharedPreferences(
                PLAYLIST_ACTIVITY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_SHUFFLE_KEY, mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Enables the bar only when the service is playing this playlist. With a track, the maximum is
     * the service duration, progress and clock come from the position (-1 gives 0 and "0:00"), and
     * the total label comes from the duration (-1 gives "0:00"). While playing, seekUpdater is
     * posted to run after 1000 ms. A new listener is attached on each call, and the play/pause
     * buttons follow isPlaying.
     */
    final void updateSeekBar() {
        // Looked up on each call because onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean visible = ((audioService != null) && isServicePlayingPlaylist());
            if (visible) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means the title has not been set since playTrack or
                    // onStop, so the service's now-playing text is fetched.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio93114SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Posted by updateSeekBar to run one second later while the service is playing.
     */
    Runnable seekUpdater = new Audio93114ProgressRunnable(this);

    /**
     * Blinks the clock label through Audio93114BlinkRunnable. It is started for paused playback
     * and stopped by showProgressIndicator.
     */
    ProgressIndicator viewFader = new ProgressIndicator(
            new Audio93114BlinkRunnable(this));

    /**
     * Publishes the activity's playlist as the manager's current playlist and asks the manager to
     * save it to PLAYLIST_FILENAME. Completion arrives as PLAYLIST_SAVED, which needs no UI
     * handling.
     */
    final void savePlaylist() {
        Intent intent = new Intent(ACTION_SAVE_PLAYLIST, null,
                this, Audio93114_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        Audio93114_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
