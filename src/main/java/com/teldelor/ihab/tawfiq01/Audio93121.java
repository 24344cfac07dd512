/*
 * Runs a playlist screen whose list, transport buttons, seek bar and mode icons mirror a bound
 * AudioService. Loading, expanding and saving the playlist are requested from
 * Audio93121_PlaylistManager through startService, and the results are handled by broadcast
 * receivers. onCreate builds the controls and either builds the playlist straight from resource
 * arrays or asks the manager to load or expand it; onStart binds AudioService and
 * AudioCacheService and registers four receivers, and onStop undoes each of these. The receivers
 * write into package-visible fields such as playlist, seekBar, statusText and audioService, so
 * they and the activity share one mutable state on the main thread. Play requests reach the
 * service as intents carrying a track index, and shuffle and repeat changes go to both the local
 * and the service side before they are persisted.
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
import android.media.AudioManager;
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
 * List screen for one playlist. It binds to AudioService while started, mirrors its state in the
 * controls, and keeps shuffle and repeat modes in the shared
 * "com.teldelor.ihab.tawfiq01.AudioActivity" preferences so other screens see the same modes.
 */
public class Audio93121 extends SherlockListActivity implements View.OnClickListener {
    static boolean defaultEnabled = true;
    /**
     * Shared by every instance; onCreate asks it, with the "classic" key, whether the action bar
     * home button should act as up.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    private Audio93121$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheRefreshTask expandTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState while the dialog shows
     * and handed to ScrollToPositionTask in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the contents of dialog 2: showTrackMetadata fills them,
     * onPrepareDialog renders them and hides any section whose string is empty, and they are
     * carried across recreation in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. The track info menu action sets it,
     * onSaveInstanceState saves it as GettingTrackInfo, and it is cleared when results are posted
     * or the asset cannot be opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running fetch, kept so onDestroy can cancel it; postTrackInfo clears it.
     */
    CancellableTask metadataTask;
    /**
     * Volatile, so a write from any thread is seen by the next read; a live stream whose URI
     * equals it skips the metadata request (see isNewTrack).
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need the manager to expand them; it gates loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only on a launch without saved state; updateList uses it up once to decide on autoplay.
     */
    boolean initialLoad;
    private boolean configChanging;
    /**
     * ListView state stored by onRestoreInstanceState; onResume applies it and then clears it.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * then shows it.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get a playlist index in the click and context menu handlers,
     * and subtracted when scrolling to the current track.
     */
    private int listOffset;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId.
     */
    int themeId = -1;
    Playlist playlist;
    DownloadTask downloadTask;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Marks that bindService was called for audioConnection during this start. Together with
     * serviceBound it stops onStart from binding twice, and it lets onStop unbind in either case.
     */
    private boolean serviceRequested = false;
    /**
     * These flags decide which context menu entries are added and whether their handlers act; all
     * of them start true here.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created together with the activity, so it posts to the looper of the thread that built it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    private ServiceConnection audioConnection = new PlayerThreePlaylistConnection(this);
    private ServiceConnection cacheConnection = new PlayerThreeCacheConnection(this);
    /**
     * Drives the time-text blink shown while paused; startProgressBlink starts it and
     * stopProgressBlink stops it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new VisibilityBlinkTask(this));
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Posted to the seek bar 1000 ms after updateSeekBar finds the service playing.
     */
    Runnable seekBarUpdater = new PlayerThreeProgressRunnable(this);
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. The service receiver compares it with the no_track
     * string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * May be null, and onDestroy sets it to null; the code below checks it directly or through
     * isServicePlayingPlaylist before use.
     */
    AudioService audioService;
    private Audio93121$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * Null means the cache service is not set yet; the cache actions then fall back to
     * startService intents.
     */
    AudioCacheService audioCacheService;
    private Audio93121$SetRingtoneReceiver setRingtoneReceiver;
    private Audio93121$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Builds the share text for one item: the title, then album, artist and year in parentheses,
     * joined by ", " in that order with missing parts skipped, then the URI if there is one, all
     * wrapped in the listening_to string. For title T, no album, artist Ar and year Y it gives "T
     * (Ar, Y)" followed by " " and the URI. An item without a title uses only its URI, and a null
     * item or one with neither title nor URI gives an empty label, which the share handler
     * detects.
     */
    private String getTrackLabel(AudioItem trackToDescribe) {
        String trackLabel = "";
        if (null != trackToDescribe) {
            String title = trackToDescribe.getTitle();
            if (title != null && title.length() > 0) {
                String trackAlbum = trackToDescribe.getAlbum();
                String trackArtist = trackToDescribe.getArtist();
                String trackYear = trackToDescribe.getYear();
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                trackLabel = title;
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel = trackLabel + " (";
                    if (hasAlbum) {
                        trackLabel = trackLabel + trackAlbum;
                        if (hasArtist) {
                            trackLabel = trackLabel + ", " + trackArtist;
                        }
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        trackLabel = trackLabel + trackArtist;
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + trackYear;
                        }
                    } else if (hasYear) {
                        trackLabel = trackLabel + trackYear;
                    }
                    trackLabel = trackLabel + ")";
                }

                // Only titled items reach this point, so the label is never empty here and the
                // space is always added.
                if (trackToDescribe.hasUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel = trackLabel + " ";
                    }
                    trackLabel = trackLabel + trackToDescribe.getUri();
                }
            } else {
                String file = trackToDescribe.getUri();
                if (file != null && file.length() > 0) {
                    trackLabel = trackToDescribe.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{trackLabel});
    }

    /**
     * Checks in order and shows a long toast for the first failure: external storage mounted, a
     * playlist present, a valid index, not a live stream, and a phone radio when type 1 (ringtone)
     * is requested. When all checks pass, SetRingtoneService receives the item, the playlist
     * folder and the type; the activity listens for its RINGTONE_SET and ERROR broadcasts from
     * onStart.
     */
    private void setAsRingtone(int which, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            // getTypeName throws for anything other than 1, 2 or 4, so ringtoneType must be one of
            // those even on this error path.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem audioItem = null;
            if (this.playlist.isValidIndex(which)) {
                audioItem = this.playlist.getItem(which);
            }
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                } else if (!this.isTelephonyAvailable() && ringtoneType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAge milliseconds.
     * PlaylistManagerReceiver handles the PLAYLIST_LOADED broadcast, and on PLAYLIST_NOT_LOADED it
     * falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.action.LOAD", null, this, Audio93121_PlaylistManager.class);
        i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93121_playlist.json");
        i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(i);
    }

    void updateList(ListView list) {
        if (list != null) {
            // The adapter is created once and afterwards only receives the new playlist, so the
            // ListView keeps the same adapter across loads.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio93121));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // getPreferences is private to this activity. listIndex and listTop default to 0,
            // which is the top of the list.
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int initialPosition = preferences.getInt("listIndex", 0);
                int initialOffset = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(initialPosition, initialOffset);
            }

            // This step needs the service. If the service is not set yet on the first call,
            // initialLoad stays true and a later call, such as the one after PLAYLIST_LOADED,
            // makes the decision.
            if (this.initialLoad && this.playlist != null && this.audioService != null) {
                boolean servicePlayThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Reads as shouldAutoplay() || (shouldAutoplayNewPlaylist() && !servicePlayThisPlaylist):
                // the first always starts track 0, the second only if the service is playing
                // another playlist.
                if (this.audioService.shouldAutoplay() || this.audioService.shouldAutoplayNewPlaylist() && !servicePlayThisPlaylist) {
                    this.playTrack(0);
                }

                // Cleared whether or not playback started, so autoplay is decided at most once per
                // launch.
                this.initialLoad = false;
            }
        }

    }

    // Fills the track info fields from a stream's metadata, or from the item alone when there is none.
    void showTrackMetadata(AudioItem track, StreamMetadata metadata) {
        // A metadata object that is the same reference as StreamMetadata.empty() counts as no
        // metadata. When there is a song title, trackInfoTitle becomes the item title, a blank
        // line and then the song title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = track.getTitle();
            }
            // Status reads online for any non-zero getStatus(); the listener counts and the
            // bitrate follow, one per line, each formatted by its own string resource.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = track.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so dialog 2 hides those sections for
        // items shown through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = track.getDescription();
    }

    void postTrackInfo(AudioItem track, StreamMetadata metadata) {
        // Clearing both first means onSaveInstanceState no longer stores the item as
        // GettingTrackInfo; the display step then runs later on the handler's thread.
        this.metadataTask = null;
        this.pendingTrackInfoItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new PlayerThreeTrackLoader(this, track, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; if the indicator view is missing, nothing
     * happens.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies the mode to the local playlist and reshuffles it on SHUFFLE. It then applies the
     * mode to the service's playlist, which is reshuffled only if its order differs from the local
     * one, so a playlist already shuffled above is not shuffled a second time. The mode is stored
     * under PLAYLIST_MODE in the shared AudioActivity preferences that getPlaylistMode reads. The
     * toast is skipped when the message is null or empty, which is what the menu handlers pass.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        Playlist servicePlaylist = null;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean samePlaylist;
                if (this.playlist != null) {
                    samePlaylist = servicePlaylist.hasSameOrder(this.playlist);
                } else {
                    samePlaylist = false;
                }

                if (!samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(playlistMode);
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", 0);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons, with the off icon as the fallback.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Unlike the playlist mode, repeat is set on the service itself as well as on the local
     * playlist. It is stored under REPEAT_MODE and toasted the same way as setPlaylistMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", 0);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible when both views exist: pause only when isPlaying is
     * true and the service is playing this playlist, play otherwise (8 is View.GONE, 0 is
     * View.VISIBLE). Both views are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean servicePlayingPlaylist = true;
        if (!isPlaying || !this.isServicePlayingPlaylist()) {
            servicePlayingPlaylist = false;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (servicePlayingPlaylist) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (servicePlayingPlaylist) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }

    }

    /**
     * True only when the cache service is set, the URI is non-empty and a file exists at the cache
     * service's path for that URI.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null URL is never new; any other URL is new unless it equals lastBadHtml.
     */
    boolean isNewTrack(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Starts a track by index. The index becomes current in the local playlist, the whole playlist
     * is pushed to the service, and a play intent carrying TRACK_INDEX is sent. The position is
     * looked up in the list adapter, which must already be set. While audioService is null nothing
     * is sent, although the local index has already moved.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem target = (AudioItem) this.getListAdapter().getItem(position);
        if (target != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent bindIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            bindIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", position);
            this.startService(bindIntent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // refresh the title from getNowPlayingText.
            this.trackTitleView = null;
            // The same intent both starts and binds the service; serviceRequested keeps onStart
            // from binding again.
            if (!this.serviceBound) {
                this.serviceRequested = true;
                this.bindService(bindIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }

    }

    // Points the service's playlist at the current track of a freshly loaded playlist, then hands it over.
    void syncServicePlaylist(Playlist loadedPlaylist) {
        // If the service holds a playlist that is neither isSameAs this screen's playlist nor
        // isSamePlaylist with the loaded one, nothing is handed over. When isSameAs holds, only
        // the playback state is copied. Otherwise the service's current track is located in
        // loadedPlaylist. Example: the service is at index 4, but that item is no longer its
        // current item; indexOf(item) returns -1 and indexOf(uri) returns 2, so the loaded
        // playlist becomes current at 2.
        if (this.audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.isSameAs(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The recorded index is trusted only if it is set and its item is still the
                    // service's current item; a null current item leaves -1 before the validity
                    // check.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The loaded playlist takes the service's playback state before it replaces the
                // service's playlist.
                loadedPlaylist.setState(this.audioService.getState());
            }
            this.audioService.setPlaylist(loadedPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Reuses one short Toast, so a new message replaces the text of the toast on screen instead of
     * queueing another.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Maps ringtone types to display names: 1 is the ringtone, 2 the notification sound and 4 the
     * alarm sound; any other value throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case 1:
                result = this.getString(R.string.ringtone);
                break;
            case 2:
                result = this.getString(R.string.notification_sound);
                break;
            case 4:
                result = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * Looks up the total-time view once and caches it; if the layout has no such view, the call
     * does nothing.
     */
    private void setTotalTime(String time) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.timeTotalView != null) {
            this.timeTotalView.setText(time);
        }

    }

    /**
     * Package-visible so the service receiver can write the position label; the view is cached
     * like the total-time view.
     */
    final void setCurrentTime(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }

    }

    /**
     * The playlist skeleton, built with the stored modes and this class as owner, goes into the
     * manager's static current-playlist slot. The EXPAND request then names the resource arrays
     * that hold the files, titles, descriptions and types, and the result is read back from that
     * slot on PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and the list is
     * refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio93121_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setName("Audio93121/playlist_523889_532887_93121").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Audio93121_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio93121_track_files);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93121_track_titles);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio93121_track_descriptions);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93121_track_types);
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93121_playlist.json");
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The receiver hides this spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
            // status.
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }

    }

    /**
     * statusText is recorded even when the title view is missing, so state saving and the
     * receivers' no_track comparisons still see the text.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * The stored name wins. Because getString falls back to OFF and valueOf never returns null,
     * the playlist, service and OFF fallbacks only run if getSharedPreferences returns null. An
     * unknown stored name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", 0);
        if (preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", 0);
        if (preferences != null) {
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset. For example, row 12 scrolled 40 px up
     * stores listIndex 12 and listTop -40, which updateList passes to setSelectionFromTop. The
     * playlist's state name and current index are stored beside them, and an empty list stores a
     * top of 0.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * The main switch between controlling the service and only updating the local playlist: true
     * only when a service is set, this screen has a playlist, and isSamePlaylist accepts the
     * service's playlist.
     */
    final boolean isServicePlayingPlaylist() {
        return null != this.audioService && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until setCurrentTime has found the time view; after that it also forces the
     * view visible (0 is View.VISIBLE).
     */
    void stopProgressBlink() {
        if (this.progressIndicator != null && this.timeCurrentView != null) {
            this.progressIndicator.stopBlinking();
            this.timeCurrentView.setVisibility(0);
        }
    }

    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE gives false.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telAvl = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telAvl == null || telAvl.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the text in this order. When the service has a track, it uses the service's
     * now-playing text (unless that is no_track) wrapped in listening_to, plus the current item's
     * URI. Otherwise it uses the label of the local current item. If the text is still empty, it
     * uses listening_to with the action bar title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String title = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String serviceMetadata = this.audioService.getNowPlayingText();
            if (serviceMetadata != null && serviceMetadata.length() > 0 && !serviceMetadata.equals(this.getString(R.string.no_track))) {
                title = this.getString(R.string.listening_to, new Object[]{serviceMetadata});
            }

            AudioItem current = this.audioService.getCurrentItem();
            if (null != current && current.hasUri()) {
                if (title.length() > 0) {
                    title = title + " ";
                }

                title = title + current.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            title = this.getTrackLabel(this.playlist.getCurrentItem());
        }

        if (title.length() == 0) {
            title = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
        }

        Intent i = new Intent("android.intent.action.SEND");
        i.setType("text/plain");
        i.putExtra("android.intent.extra.TEXT", title);
        return i;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; before the menu exists it only
     * records the request in progressPending.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    /**
     * Unlike updateSeekBar, it keeps a cached seek bar and only zeroes the progress and the time
     * label.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Also drops a pending request, so a menu created later will not show the spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Finds the seek bar again on each call, because onStop clears the cached one. The bar is
     * enabled, sized to the duration and set to the position only when the service plays this
     * playlist; a -1 from getPosition or getDuration shows 0:00. For a playing track it posts
     * seekBarUpdater once, after 1000 ms, and the listener is reinstalled on every call.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isServicePlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                int position;
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // A null title view means playTrack or onStop dropped it, so the title is
                    // refreshed from the service here.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    position = this.audioService.getDuration();
                    if (position != -1) {
                        this.setTotalTime(TimeFormatter.format(position));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekBarUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new PlayerThreeSeekBarListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, which is set
     * before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.action.SAVE", null, this, Audio93121_PlaylistManager.class);
        intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93121_playlist.json");
        Audio93121_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startProgressBlink() {
        if (this.progressIndicator != null) {
            this.progressIndicator.startBlinking();
        }
    }

    /**
     * Reads both modes from preferences, so the icons show the stored choice rather than the
     * playlist's.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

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
     * Play pushes the local playlist to the service and starts at its current index, or 0 without
     * a playlist; pause and stop only send their actions. Previous and next control the service
     * when it plays this playlist; otherwise they just move the local current index and redraw the
     * rows. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            Intent i;
            RepeatMode currentRepeatMode;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    i.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    i.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                    this.startService(i);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            } else if (id == R.id.prev) {
                if (this.isServicePlayingPlaylist()) {
                    i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isServicePlayingPlaylist()) {
                    i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle follows the stored mode from preferences, not the playlist object.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                currentRepeatMode = this.getRepeatMode();
                switch (currentRepeatMode) {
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
     * Item ids are list positions (see onCreateContextMenu), shifted by listOffset into playlist
     * indexes; an id of -1 goes to the superclass. Groups 1 to 3 set ringtone types 1, 2 and 4,
     * group 4 shares, and group 6 opens the track info progress dialog. Groups 11 to 13 and 19
     * drive the cache, 14 and 15 play, and 16 to 18 pause, stop or rewind. Every listed group
     * returns true, even when its flag or a null check made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isDefault;
        int index = item.getItemId();
        if (index != -1) {
            index += this.listOffset;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setAsRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setAsRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setAsRingtone(index, 4);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        intent = null;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(index);
                            String shareText;
                            if (selectedItem != null) {
                                shareText = this.getTrackLabel(selectedItem);
                                // An empty label means the item had neither a title nor a URI, so
                                // the action bar title is shared instead.
                                if (shareText.equals(this.getString(R.string.listening_to, new Object[]{""}))) {
                                    shareText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            this.pendingTrackInfoItem = selectedItem;
                            // Dialog 3 is the progress dialog; onPrepareDialog starts the fetch
                            // for pendingTrackInfoItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        // Group 11 sends AUTOPLAY true and group 12 sends false; without a cache
                        // service set, the request goes out as a DOWNLOAD intent instead.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the cache service to be set; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only on the item that is current in the playlist the
                    // service is playing; for any other row the choice does nothing.
                    if (this.audioService != null && this.playlist != null) {
                        boolean handled = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (handled) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean handled = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (handled) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean positionReset;
                        // Rewinding the current track seeks the service to 0. For any track, the
                        // cache's stored progress is zeroed when the cache service is set, and the
                        // rows are redrawn if either step happened.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            }

                            positionReset = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            positionReset = true;
                        } else {
                            positionReset = false;
                        }

                        if (positionReset) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(selectedItem.getUri());
                            } else {
                                intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", selectedItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            isDefault = true;
        } else {
            isDefault = super.onContextItemSelected(item);
        }

        return isDefault;
    }

    /**
     * Builds the controls, restores the saved fields, then picks the playlist source. If the
     * manager is idle, an expandable playlist is loaded from the saved JSON, with a max age of 0
     * when track info was showing or being fetched and 86400000 ms (24 hours) otherwise; a plain
     * playlist is built straight from the resource arrays and shown. If the manager is busy,
     * nothing new is requested, and the spinner is shown while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated != null) {
                TextView header = (TextView) inflated.findViewById(R.id.track_title);
                if (header != null) {
                    try {
                        header.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep the layout's own text color
                    }
                }
            } else {
                // Hides the stub when inflation gave no view (8 is View.GONE).
                controlsStub.setVisibility(8);
            }
        }

        // Cached here so updatePlayPauseButtons skips its own lookups.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View boxView = this.findViewById(R.id.indicator_shuffle_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }

        boxView = this.findViewById(R.id.indicator_repeat_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, this.themeId);
        }

        ListView list = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(list);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio93121_background_image);
        }

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        boolean wasGettingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key is spelled LastBad7Html, matching onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            wasGettingTrackInfo = this.pendingTrackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Shows the saved title at once, before any service broadcast arrives.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a launch without saved state lets updateList autoplay.
        this.initialLoad = savedInstanceState == null;
        if (!Audio93121_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio93121_track_types, R.array.Audio93121_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(this.showingTrackInfo || wasGettingTrackInfo ? 0L : 86400000L);
            } else {
                // A non-expandable playlist needs no manager round trip, so the list is filled
                // immediately.
                this.playlist = (new PlaylistExpander(this)).setName("Audio93121/playlist_523889_532887_93121").setTracks(this, R.array.Audio93121_track_files, R.array.Audio93121_track_titles, R.array.Audio93121_track_descriptions, R.array.Audio93121_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateList(list);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio93121_track_types, R.array.Audio93121_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audio93121_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        // Records the display rotation; lastRotation stays -1 if there is no display.
        Display d = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            this.lastRotation = d.getRotation();
        }

    }

    /**
     * Each entry uses the row position as its item id, which onContextItemSelected shifts by
     * listOffset. Rows without a valid playlist index get no entries, the track info entry needs a
     * non-null item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.isTelephonyAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track info view, kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog whose
     * cancel goes to ProgressCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        Dialog dialog2;
        switch (id) {
            case 0:
                dialog2 = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog2 = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new CancelResetListener(this)).create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new ProgressCancelListener(this));
                dialog2 = dialog;
                break;
            default:
                dialog2 = super.onCreateDialog(id);
        }

        return dialog2;
    }

    /**
     * The share provider gets its intent once, when the menu is built, so it carries the
     * now-playing text of that moment. The refresh item is kept only when needRefreshAction is
     * set, and it is then remembered for the spinner; a spinner requested earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem;
        ShareActionProvider sap;
        if (this.shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels a running metadata fetch and drops the service, pending item and background image
     * references; the image view's drawables are cleared first.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * A tap plays the row's playlist index; a negative index can only come from a negative
     * listOffset and is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled cases set isDefault. The shuffle cases leave it false, so those items are also
     * passed to ActionBarHelper.handleOptionsItem and the superclass. Repeat items count as
     * handled only when a playlist exists. Refresh saves the scroll position before expanding, so
     * updateList can restore it when the new playlist arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDefault = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }

                isDefault = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                isDefault = true;
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                isDefault = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    isDefault = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isDefault = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isDefault = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService localAudioService = this.audioService;
                    // The list scrolls to the track the service is playing from this playlist.
                    if (localAudioService != null && this.isServicePlayingPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                        // The row to select is the playlist index minus listOffset.
                        this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                        isDefault = true;
                        break;
                    }
                }

                // Reached for goto_current_track whenever the branch above did not break,
                // including when there is no playlist.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isDefault = true;
        }

        if (!isDefault) {
            isDefault = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return isDefault;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving here means every path away from the screen keeps the scroll position for
        // updateList.
        this.saveListPosition();
        this.configChanging = false;
    }

    /**
     * For dialog 2, each section other than the title is shown with its heading and underline when
     * its text is non-empty, and hidden with View.GONE (8) otherwise; an empty title shows
     * track_has_no_title. For dialog 3, it starts the fetch for pendingTrackInfoItem: asset items
     * read an asset file descriptor, other files go through FileInfoTask, and live streams go
     * through MetadataTask unless their URI equals lastBadHtml.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View underline = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(0);
                    }

                    if (underline != null) {
                        underline.setVisibility(0);
                    }

                    if (null != textView) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(0);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(8);
                    }

                    if (underline != null) {
                        underline.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                underline = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(0);
                    }

                    if (underline != null) {
                        underline.setVisibility(0);
                    }

                    if (null != textView) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(0);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(8);
                    }

                    if (underline != null) {
                        underline.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                underline = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(0);
                    }

                    if (underline != null) {
                        underline.setVisibility(0);
                    }

                    if (null != textView) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(0);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(8);
                    }

                    if (underline != null) {
                        underline.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                underline = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(0);
                    }

                    if (underline != null) {
                        underline.setVisibility(0);
                    }

                    if (null != textView) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(0);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(8);
                    }

                    if (underline != null) {
                        underline.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                underline = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(0);
                    }

                    if (underline != null) {
                        underline.setVisibility(0);
                    }

                    if (null != textView) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(0);
                        ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (null != scroller) {
                            // Posted so the saved trackInfoScrollY is applied after the current
                            // work on the main thread.
                            scroller.post(new ScrollToPositionTask(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(8);
                    }

                    if (underline != null) {
                        underline.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem pendingTrackInfo = this.pendingTrackInfoItem;
            if (pendingTrackInfo != null) {
                if (!pendingTrackInfo.getType().isLiveStream()) {
                    this.pendingTrackInfoItem = pendingTrackInfo;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, pendingTrackInfo);
                    if (pendingTrackInfo.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        this.metadataTask = assetInfoTask;

                        try {
                            String filename = pendingTrackInfo.getUri();
                            // Asset paths get the playlist folder as a prefix when the folder is
                            // non-empty; for example, folder a and URI t.mp3 open a/t.mp3.
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            assetInfoTask.execute(this.getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.pendingTrackInfoItem = null;
                            if (null != this.uiHandler) {
                                this.uiHandler.post(new TrackInfoLoadTask(this, pendingTrackInfo));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        this.metadataTask = fileInfoTask;
                        fileInfoTask.execute(pendingTrackInfo.getUri());
                    }
                } else if (this.isNewTrack(pendingTrackInfo.getUri())) {
                    this.pendingTrackInfoItem = pendingTrackInfo;
                    TrackResultListener trackResultListener = new TrackResultListener(this, pendingTrackInfo);
                    MetadataTask streamTask = new MetadataTask(trackResultListener);
                    this.metadataTask = streamTask;
                    streamTask.execute(new String[]{pendingTrackInfo.getUri()});
                } else {
                    this.postTrackInfo(pendingTrackInfo, StreamMetadata.empty());
                }
            } else if (null != this.uiHandler) {
                // With no pending item, only UnableToGetInfoToast is posted.
                this.uiHandler.post(new UnableToGetInfoToast(this));
            }
        }

    }

    /**
     * Each time the menu is prepared, checks the submenu items that match the stored modes, with
     * repeat off as the fallback.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu;
        MenuItem checkedItem;
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                checkedItem = subMenu.findItem(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        int id;
        RepeatMode repeatMode;
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                repeatMode = this.getRepeatMode();
                switch (repeatMode) {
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
                }

                checkedItem = subMenu.findItem(id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        boolean isDefault = super.onPrepareOptionsMenu(menu);
        return isDefault;
    }

    /**
     * Only expandable playlists react here. A manager status of EXPANDED runs expandPlaylist
     * again, SAVED reloads with the 24-hour max age, and any other status leaves the playlist as
     * it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio93121_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets configChanging, which onPause resets to false.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. TrackInfoScrollY is refreshed only while the info
     * dialog shows, and GettingTrackInfo is written only while a fetch is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        this.listState = this.getListView().onSaveInstanceState();
        state.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        state.putString("LastBad7Html", this.lastBadHtml);
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", this.trackInfoTitle);
        state.putString("TrackInfoAlbum", this.trackInfoAlbum);
        state.putString("TrackInfoArtist", this.trackInfoArtist);
        state.putString("TrackInfoYear", this.trackInfoYear);
        state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        state.putString("TrackInfoDescription", this.trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", this.progressPending);
        state.putBoolean("NeedRefreshAction", this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService unless it is already bound or requested, binds the cache service,
     * registers the four receivers if they are not registered, and syncs the seek bar with
     * whatever is already set. The receiver fields double as registered flags, so a start after
     * onStop registers fresh receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!this.serviceBound && !this.serviceRequested) {
            this.serviceRequested = true;
            intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Cache actions go through audioCacheService once its connection has set it.
        if (!this.cacheServiceBound) {
            this.bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio93121$AudioServiceReceiver(this);
            if (null != this.audioServiceReceiver) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio93121$SetRingtoneReceiver(this);
            if (null != this.setRingtoneReceiver) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93121.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio93121$PlaylistManagerReceiver(this);
            if (null != this.playlistManagerReceiver) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Audio93121$AudioCacheServiceReceiver();
            // This receiver has no constructor argument, so the activity is assigned through its
            // field.
            this.cacheReceiver.activity = this;
            this.registerReceiver(this.cacheReceiver, filter);
        }

        // With no service set, or another playlist playing, this only disables the bar.
        this.updateSeekBar();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the expand task, unbinds both services, and unregisters each receiver and
     * nulls its field. The cached title and seek bar views are dropped so the next start looks
     * them up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio93121_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }

        // Unbinding when the service was only requested matches the bindService call already made
        // in onStart or playTrack.
        if (this.serviceBound || this.serviceRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceRequested = false;
        }

        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
