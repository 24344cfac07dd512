/*
 * Shows one fixed audio playlist as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives a bound AudioService through Intents. The playlist is either built
 * at once from resource arrays or, when expandable, loaded, expanded and saved in the background
 * by Audio93115_PlaylistManager, whose results come back as broadcasts to the receivers registered
 * here. onStart binds the audio and cache services and registers four receivers; onStop saves the
 * playlist, unbinds and unregisters, so each start is paired with a stop. Shuffle and repeat modes
 * live in a shared preferences file and are applied to both the activity's playlist and the
 * service's playlist. Track details are fetched by background tasks behind a progress dialog and
 * then shown in an info dialog.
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

public class Audio93115 extends SherlockListActivity implements View.OnClickListener
{
    static boolean sEnabled = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar home button should act as
     * up.
     */
    private static HomeAsUpChecker sActionBarThemer = new HomeAsUpChecker();

    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once per instance, and
     * the share text and action bar theming read it.
     */
    int themeIndex = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType streamSource = PlayerType.STREAM;

    /**
     * The four receivers are non-null exactly from registration in onStart until onStop
     * unregisters them, and onStart's null checks keep each from being registered twice.
     */
    private Audio93115$AudioServiceReceiver audioServiceReceiver;
    private Audio93115$SetRingtoneReceiver setRingtoneReceiver;
    private Audio93115$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio93115$AudioCacheServiceReceiver audioCacheServiceReceiver;

    // Toast used for status messages.
    private Toast statusToast = null;

    // Set while the configuration is being retained.
    private boolean retainingConfiguration;
    /**
     * The list's scroll state, written by onSaveInstanceState and onRestoreInstanceState and used
     * up and cleared by the next onResume.
     */
    private Parcelable savedListState;

    // The playlist shown by this activity.
    Playlist playlist;
    DownloadTask pendingRequest;
    /**
     * True only when the activity was created without saved state; bindListAdapter clears it after
     * its auto-play check, so auto-play is considered at most once per fresh start.
     */
    boolean firstLoad;
    /**
     * Whether the track list can be expanded through the playlist manager; it decides whether
     * onRestart reloads and onStop saves, and it survives recreation through the saved state.
     */
    private boolean playlistExpandable;

    // The audio service.
    AudioService audioService;
    /**
     * serviceBound picks between binding and refreshing in playTrackAt; bindRequested is set as
     * soon as bindService is called so onStart does not bind a second time, and onStop clears
     * both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Null until the cache service connection provides it; context menu cache actions fall back to
     * sending Intents to AudioCacheService while it is null.
     */
    AudioCacheService audioCacheService;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;

    /**
     * Set outside the shown methods and cleared in onStop after unbinding; while false, onStart
     * binds the cache service again.
     */
    boolean cacheServiceBound;

    // Which context menu items to enable.
    private boolean ringtoneEnabled = true;
    /**
     * These flags start true and decide which context menu entries are added and which selections
     * are acted on; shareMenuVisible also decides whether the options menu keeps its share item.
     */
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    // The refresh action item.
    private MenuItem refreshMenuItem;
    /**
     * True means a progress spinner is owed to the refresh item once refreshMenuItem exists;
     * onCreateOptionsMenu pays it off, and it is carried across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; false removes it in onCreateOptionsMenu.
     */
    private boolean needRefreshAction;

    // The progress bar, and the time indicators.
    ProgressIndicator progressController =
            new ProgressIndicator(new BlinkRunnable(this));
    /**
     * Posted by updateSeekBar with a one-second delay while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable(this);
    /**
     * These view fields are looked up lazily by their setters and cleared in onStop, so the next
     * use finds them again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Set to null by playTrackAt and onStop so the next updateSeekBar refills the title from the
     * service.
     */
    private TextView trackTitleView;

    // Offset from list positions to playlist indices.
    private int listOffset;

    // The track information dialog.
    AudioItem pendingTrackItem;
    /**
     * The info dialog's content, inflated in onCreateDialog and then filled in onPrepareDialog and
     * read for its scroll position in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * The running track info fetch; cancelled in onDestroy and cleared by showTrackInfo once
     * results arrive.
     */
    CancellableTask pendingTrackTask;
    /**
     * Compared by hasNewHtml against a live stream's URI; volatile, so a write from any thread is
     * seen on the UI thread.
     */
    volatile String lastBad7Html;
    /**
     * Saved and restored with the instance state so the info dialog content can be rebuilt after
     * recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The info dialog's scroll offset, captured in onSaveInstanceState while the dialog is showing
     * and restored through the saved state.
     */
    int trackInfoScrollY;

    // The background image.
    private ImageView backgroundImage;

    // The Play & Pause buttons.
    private ImageButton playButton;
    private ImageButton pauseButton;

    boolean blinkVisible = false;

    // Handler for posting work to the UI thread.
    private final Handler uiHandler = new Handler();

    // The display rotation at creation.
    private int displayRotation = -1;

    // Connections to the audio service and the cache service.
    private ServiceConnection audioServiceConnection = new Audio93115ServiceConnection(this);
    /**
     * Both connections hold this activity and are passed to bindService in onStart or playTrackAt
     * and to unbindService in onStop.
     */
    private ServiceConnection cacheServiceConnection = new Audio93115CacheServiceConnection(this);

    // Various text displayed on the activity.
    String statusText;

    // --------------------Private Functions--------------------

    private String buildTrackLabel(final AudioItem audioItem)
    {
        // Builds the text behind listening_to from the item, with the title first. For example,
        // title "Song", artist "A", no album, year "1999" and URI "u" give "Song (A, 1999) u". An
        // item without a title uses its URI alone, and a null item or one with neither gives an
        // empty label.
        String trackText = "";
        if (audioItem != null)
        {
            trackText = audioItem.getTitle();
            if (null != trackText && trackText.length() > 0)
            {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean haveArtist =
                        artist != null && artist.length() > 0;
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // present, and those present are joined by ", ".
                if (haveArtist || haveAlbum || haveYear)
                {
                    trackText += " (";

                    if (haveArtist)
                    {
                        trackText += artist;
                        if (haveAlbum)
                        {
                            trackText += ", " + album;
                        }
                        if (haveYear)
                        {
                            trackText += ", " + year;
                        }
                    }
                    else if (haveAlbum)
                    {
                        trackText += album;
                        if (haveYear)
                        {
                            trackText += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        trackText += year;
                    }

                    trackText += ")";
                }
                // The URI is appended after the title part only in this branch, where the item has
                // a title.
                if (audioItem.hasUri())
                {
                    if (trackText.length() > 0)
                    {
                        trackText += " ";
                    }
                    trackText += audioItem.getUri();
                }
            }
            else
            {
                // With no title, the URI stands alone, and a null or empty URI becomes "" so the
                // format call below still gets a string.
                trackText = audioItem.getUri();
                if (null == trackText || trackText.length() <= 0)
                {
                    trackText = "";
                }
                else
                {
                    trackText = audioItem.getUri();
                }
            }
        }
        // The label always goes through listening_to, even when empty; onContextItemSelected
        // compares its result with the empty form of this format to notice that case.
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Asks SetRingtoneService to use the playlist item at listIndex (a playlist index, since
     * callers have already added listOffset) as a ringtone, notification or alarm sound. External
     * storage must be mounted, the playlist must exist, the index must be valid, the item must not
     * be a live stream, and a ringtone also needs a phone radio; each failed check shows its own
     * toast and sends nothing. ringtoneType must be one of the three RingtoneManager types,
     * because getTypeLabel throws on any other value.
     */
    private void setAsRingtone(final int listIndex, final int ringtoneType)
    {
        String unableToSetMessage;
        // Only the "mounted" state counts; any other external storage state ends in the no-storage
        // message.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            // Get the item.
            AudioItem selectedItem = null;
            if (playlist != null)
            {
                // An invalid index leaves selectedItem null, which leads to the could-not-get-item
                // toast below.
                if (playlist.isValidIndex(listIndex))
                {
                    selectedItem = playlist.getItem(listIndex);
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            if (null != selectedItem)
            {
                // Live streams are refused, and the message names the requested sound type.
                if (selectedItem.getType().isLiveStream())
                {
                    unableToSetMessage =
                            getString(R.string.unable_to_set_live_stream,
                                    getTypeLabel(ringtoneType));
                    Toast.makeText(this, unableToSetMessage, Toast.LENGTH_LONG)
                            .show();
                }
                else
                {
                    final boolean hasRadio = hasPhoneRadio();
                    // Only the ringtone type depends on hasPhoneRadio; notification and alarm sounds
                    // are always passed on to SetRingtoneService.
                    if (hasRadio ||
                            ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        // The item, the playlist's folder and the type travel as extras; the
                        // outcome comes back as a broadcast that SetRingtoneReceiver matches.
                        final Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.teldelor.ihab.tawfiq01" + ".SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        setRingtoneIntent.putExtra(
                        		"com.teldelor.ihab.tawfiq01" + ".SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent
                                .putExtra(
                                		"com.teldelor.ihab.tawfiq01" + ".SetRingtoneService.RINGTONE_TYPE",
                                        ringtoneType);
                        startService(setRingtoneIntent);
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            unableToSetMessage =
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType));
            Toast.makeText(this, unableToSetMessage, Toast.LENGTH_LONG).show();
        }
    }

    // Load the playlist in the background.
    private void loadPlaylist(final long maxAge)
    {
        // Starts Audio93115_PlaylistManager's LOAD action for the saved playlist file. The result
        // arrives as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED, which
        // makes PlaylistManagerReceiver call expandPlaylist.
        Intent loadPlaylistIntent =
                new Intent(
                		"com.teldelor.ihab.tawfiq01" + ".Audio93115.PlaylistManager.action.LOAD", null, this,
                        Audio93115_PlaylistManager.class);
        loadPlaylistIntent.putExtra(
        		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.FILENAME",
                "Audio93115_playlist.json");
        // onCreate passes 0 when track info was showing or pending and 86400000 (24 hours)
        // otherwise, and onRestart passes 86400000.
        loadPlaylistIntent.putExtra(
        		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(loadPlaylistIntent);
    }

    // Bind our adapter to the list, and set the list to scroll to the last
    // position it was in when the activity last ran.
    void bindListAdapter(final ListView lv)
    {
        // Works only with a list view. The first call creates the adapter and later calls hand the
        // current playlist to the existing one, so PLAYLIST_LOADED and PLAYLIST_EXPANDED can
        // rebind without losing the adapter.
        if (lv != null)
        {
            // Bind our adapter to the list, if necessary.
            if (null == getListAdapter())
            {
                // The adapter may start with a null playlist; later calls replace it through
                // setPlaylist.
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio93115));
            }
            else
            {
                final PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list scroll position from the preferences.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // These keys are written by saveListPosition into the activity's own preferences;
                // when missing, both default to 0, which is the top of the list.
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play needs the service to be bound. If it is not bound yet, firstLoad stays
            // true, so a later call on first load can still start playback.
            if (firstLoad && playlist != null && audioService != null)
            {
                boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts track 0 only when the service is not already on this playlist;
                // shouldAutoplay starts it regardless.
                if (audioService.shouldAutoplay() ||
                        (audioService.shouldAutoplayNewPlaylist() && !samePlaylist))
                {
                    // Always starts at index 0, not at a remembered track.
                    playTrackAt(0);
                }
                // Cleared even when nothing was played, so later rebinds on this instance never
                // auto-play.
                firstLoad = false;
            }
        }
    }

    // Fill in the track info fields from the item and its stream metadata.
    void setTrackInfo(final AudioItem audioItem, final StreamMetadata metadata)
    {
        // Builds the info dialog fields from the item and any stream metadata; the metadata is
        // compared by reference with StreamMetadata.empty(), so only that exact object counts as
        // empty.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // The stream's song title follows the item title after a blank line; for example,
                // "Station" and "Live" give "Station", an empty line, then "Live".
                trackInfoTitle = audioItem.getTitle() + lineSeparator +
                        lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.getTitle();
            }
            // A non-zero status reads as online and zero as offline, followed by one line each for
            // current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    void showTrackInfo(final AudioItem audioItem, final StreamMetadata metadata)
    {
        // Clearing these first stops onSaveInstanceState from saving the item as still pending
        // once results exist.
        pendingTrackTask = null;
        pendingTrackItem = null;
        if (uiHandler != null)
        {
            // The dialog work is posted to uiHandler so it runs on the thread that created the
            // activity, whatever thread calls this method.
            uiHandler.post(new PlayTrackRunnable(this, audioItem, metadata));
        }
    }

    void updateShuffleIndicator(final PlaylistMode shuffleMode)
    {
        final ImageView shuffleIndicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            // Any mode other than SHUFFLE shows the shuffle-off icon.
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a playlist mode to the activity's playlist and to the service's playlist, updates
     * the indicator, stores the mode under PLAYLIST_MODE in the file getPlaylistMode reads, and
     * shows message if it is non-empty. The options menu passes null, so it changes the mode
     * without a toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message)
    {
        // If we have a playlist, set its playlist mode.
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);

            // Switching to SHUFFLE reshuffles the activity's playlist every time it is applied,
            // even if it was already shuffled.
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        // If the service has a playlist, set its playlist mode, as well.
        final Playlist servicePlaylist =
                audioService != null ? audioService.getPlaylist() :
                        null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE)
            {
                if (playlist != null)
                {
                    // If the service's playlist already has the same order as the freshly shuffled
                    // activity playlist, it is not reshuffled, so the two keep matching orders.
                    if (!servicePlaylist.hasSameOrder(playlist))
                    {
                        servicePlaylist.shuffle();
                    }
                }
                else
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        final SharedPreferences prefs =
                getSharedPreferences(
                		"com.teldelor.ihab.tawfiq01" + ".AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value right away.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    void updateRepeatIndicator(final RepeatMode repeatMode)
    {
        final ImageView repeatIndicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            // Any value outside the three handled modes shows the repeat-off icon.
            switch (repeatMode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service, if bound, and on the activity's playlist, then updates
     * the indicator and stores the mode under REPEAT_MODE for getRepeatMode. The toast appears
     * only for a non-empty message.
     */
    private void setRepeatMode(final RepeatMode mode, final String message)
    {
        // If we've got the audio service bound, set its mode.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        // Set our playlist's repeat mode, as well.
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        final SharedPreferences prefs =
                getSharedPreferences(
                		"com.teldelor.ihab.tawfiq01" + ".AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                // Committed synchronously so the next getRepeatMode call reads the new mode.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(final boolean playing)
    {
    	// The pause button shows only when playing is true and the service is playing this
    	// activity's playlist; for example, while the service plays a different playlist, the play
    	// button stays visible. Exactly one of the two buttons is visible after this method.
    	boolean audioServicePlaying = playing ? isServicePlayingPlaylist() : false;
    	// Buttons are looked up lazily and the lookups are kept; a missing view is skipped.
    	if (playButton == null)
    	{
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null)
		{
			if (audioServicePlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (audioServicePlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

    // See if the cached copy of this item exists.
    boolean isCached(final String uri)
    {
        // False while the cache service is not bound or the URI is null or empty; otherwise true
        // when a file exists at the path the cache service gives for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getPath(uri)).exists();
    }

    // See if this page differs from the last bad one.
    boolean hasNewHtml(final String html)
    {
        // False for null; otherwise true unless the string equals lastBad7Html. onPrepareDialog
        // passes a live stream's URI and fetches metadata only when this is true.
        return html != null && !html.equals(lastBad7Html);
    }

    // Start playing the track at this playlist index.
    void playTrackAt(final int playlistIndex)
    {
        // Marks playlistIndex as current, then asks the service to play it. The item is read from
        // the list adapter at the same position, so an adapter must already be bound, as
        // bindListAdapter does. Nothing is sent when the adapter has no item there or the service
        // is not bound.
        if (playlist != null)
        {
            playlist.setCurrentIndex(playlistIndex);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(playlistIndex);
        if (item != null && audioService != null)
        {
            // The service gets this playlist first, so the track index in the play Intent refers
            // to this list.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-play is turned off so the explicit play request decides what plays.
            audioService.setAutoPlay(false);
            final Intent playIntent =
                    new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
            playIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".extra.TRACK_INDEX",
                    playlistIndex);
            startService(playIntent);
            // Clearing the cached title view makes the next updateSeekBar refill the title from
            // the service.
            trackTitleView = null;
            // When not yet bound, the same play Intent is used to bind; once bound, the seek bar
            // is refreshed right away.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    // Bring the service's playlist in line with the given one and hand it to
    // the service.
    void syncServicePlaylist(final Playlist newPlaylist)
    {
        // Hands newPlaylist to the service while keeping the service's current track. If the
        // service's playlist is not the same as the activity's and not the same playlist as
        // newPlaylist, the method returns without changing anything. Otherwise the current index
        // is carried over to newPlaylist and the service's state is copied before newPlaylist
        // replaces the service's playlist.
        if (audioService != null && newPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.reset();
                if (!servicePlaylist.isSameAs(playlist))
                {
                    // Leave a different playlist alone.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item. For example, if index 3 now holds another item and the current item
                    // sits at 5 in newPlaylist, the search below returns 5.
                    if (currentIndex == -1 ||
                            !AudioItem.isSame(
                                    servicePlaylist.getItem(currentIndex),
                                    audioService.getCurrentItem()))
                    {
                        // Find the current track in the new playlist.
                        final AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            // The item is searched first and then its URI, so a rebuilt item with
                            // the same URI is still found.
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1)
                            {
                                currentIndex =
                                        newPlaylist.indexOf(audioItem.getUri());
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range is not applied, so newPlaylist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(currentIndex))
                    {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setState(audioService.getState());
            }
            // Reached both after syncing and when the service had no playlist, in which case
            // newPlaylist is handed over as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // Display a Toast.
    private void showToast(final String message)
    {
        if (message != null && message.length() > 0)
        {
            // One toast is created and reused, so a new message replaces the text of the one
            // already showing instead of stacking another toast.
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    // Get a human-readable label for this ringtone type.
    private String getTypeLabel(final int ringtoneType)
    {
        // Maps the three RingtoneManager types to their labels; any other value throws
        // IllegalArgumentException, so callers must pass only those three.
        String label = "";

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return label;
    }

    // Set the total time.
    private void setTotalTime(final String time)
    {
        // Looked up once and kept; until the view exists, the call does nothing.
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    // Set the current time.
    final void setCurrentTime(final String currentTime)
    {
        // Same lazy lookup as setTotalTime; onStop does not clear currentTimeView, unlike seekBar.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(currentTime);
        }
    }

    // Expand the playlist in the background.
    final void expandPlaylist()
    {
        // Starts a background expansion of the track resources. A playlist with this activity's
        // name, modes and owner is built and registered as the manager's current playlist, and the
        // service is then sent the resource array ids to fill it and told to save afterwards.
        // PLAYLIST_EXPANDED or ERROR later hides the progress shown here.
        final Intent expandPlaylistIntent =
                new Intent(
                		"com.teldelor.ihab.tawfiq01" + ".Audio93115.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(),
                        Audio93115_PlaylistManager.class);

        // Create the playlist object.
        final Playlist playlistObject =
                new PlaylistExpander(this).setName(
                        "Audio93115/playlist_523889_532887_93115")
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();

        // If no playlist can be built, the user is told, and the list is bound to whatever
        // playlist the activity already has.
        if (playlistObject != null)
        {
            // Give the playlist to the loader.
            Audio93115_PlaylistManager.setCurrentPlaylist(playlistObject);

            // Pass all the parameters to expander.
            expandPlaylistIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio93115_track_files);
            expandPlaylistIntent
                    .putExtra("com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.TITLES_RES_ID",
                    		R.array.Audio93115_track_titles);
            expandPlaylistIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" +
                            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio93115_track_descriptions);
            expandPlaylistIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio93115_track_types);
            expandPlaylistIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.FILENAME",
                    "Audio93115_playlist.json");
            expandPlaylistIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(expandPlaylistIntent);

            // Shows the spinner at once if the refresh item exists, or marks it owed until
            // onCreateOptionsMenu creates the item.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(Audio93115.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            bindListAdapter(getListView());
        }
    }

    // Set the track title.
    final void setTrackTitle(final String title)
    {
        // statusText mirrors the shown title; it is saved with the instance state, and the
        // receivers compare it with the no-track text before blanking it.
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode()
    {
        // The preference wins whenever the preferences exist, with OFF when REPEAT_MODE is
        // missing. valueOf needs the stored text to name a RepeatMode constant, and setRepeatMode
        // stores mode.name() for that reason.
        RepeatMode mode = null;

        final SharedPreferences prefs =
                getSharedPreferences(
                		"com.teldelor.ihab.tawfiq01" + ".AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            mode =
                    RepeatMode.valueOf(prefs.getString(
                            "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    final PlaylistMode getPlaylistMode()
    {
        // Read the same way as getRepeatMode: PLAYLIST_MODE from the shared file, defaulting to
        // SEQUENTIAL, written by setPlaylistMode through mode.name().
        PlaylistMode mode = null;

        final SharedPreferences prefs =
                getSharedPreferences(
                		"com.teldelor.ihab.tawfiq01" + ".AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            mode =
                    PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                            PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    // Save the current position in the list.
    private void saveListPosition()
    {
        // Save the ListView position.
        final int listIndex = getListView().getFirstVisiblePosition();
        // The top of the first visible row is kept in pixels; for example, row 7 scrolled up by 20
        // pixels stores 7 and -20, and bindListAdapter restores them with setSelectionFromTop(7,
        // -20).
        final View v = getListView().getChildAt(0);
        final int listTop = (v == null) ? 0 : v.getTop();
        // These go to the activity's own preferences, separate from the shared file that holds the
        // modes.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);
                // Player state and current track are stored only when a playlist exists.
                if (playlist != null)
                {
                    prefsEditor.putString("playerState",
                            playlist.getState().name());
                    prefsEditor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    // See if the playlist this activity is connected to is the playlist that
    // the service is using.
    final boolean isServicePlayingPlaylist()
    {
        // False whenever the service is not bound or there is no playlist; otherwise it asks
        // whether the service's playlist is this same playlist.
        boolean audioServicePlaying = false;
        if (audioService != null && playlist != null)
        {
            audioServicePlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return audioServicePlaying;
    }

    // See if the device has telephony, or whether that can't be determined.
    private boolean hasPhoneRadio()
    {
        final TelephonyManager telManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as having a radio, so ringtone options stay available;
        // only PHONE_TYPE_NONE counts as no radio.
        return telManager == null ||
                telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Build an Intent to share information about the current track.
    private Intent createShareIntent()
    {
        // Picks the share text in order: the service's now-playing text plus the current URI, then
        // the label of the playlist's current item, then the action bar title. For example,
        // now-playing "X" with URI "u" gives listening_to("X") followed by " u".
        String shareMessage = "";

        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            // The no-track text is left out, so a stopped service can still contribute its URI.
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track)))
            {
                shareMessage = getString(R.string.listening_to, title);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasUri())
            {
                if (shareMessage.length() > 0)
                {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        }
        else if (playlist != null)
        {
            // Used only when the service has no track; a current index of -1 means no item was
            // ever selected.
            if (playlist.getCurrentIndex() != -1)
            {
                shareMessage = buildTrackLabel(playlist.getCurrentItem());
            }
        }

        // When nothing else gave text, the action bar title is shared instead.
        if (shareMessage.length() == 0)
        {
            shareMessage = getString(R.string.listening_to,
                            ActionBarHelper.getTitle(
                                    Audio93115.this,
                                    themeIndex));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return intent;
    }

    // Start the refresh progress indicator.
    private void showRefreshProgress()
    {
        // With a menu item, the spinner is attached and nothing stays owed; without one,
        // refreshInProgress is set so onCreateOptionsMenu calls this method again once the item
        // exists.
        if (refreshMenuItem != null)
        {
            // Show an indeterminate progress indicator in the action bar.
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            // There's no action bar item available yet, so remember to show one
            // as soon as we have one.
            refreshInProgress = true;
        }
    }

    // Stop the refresh progress indicator.
    final void hideRefreshProgress()
    {
        // Also clears any owed spinner, so a later menu creation does not show it.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    // Update the seek bar, the time indicators and the play/pause buttons.
    final void updateSeekBar()
    {
        // Looks the seek bar up on every call, because onStop nulls it. The bar is disabled unless
        // the service is bound and playing this activity's playlist.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService == null || !isServicePlayingPlaylist())
            {
                seekBar.setEnabled(false);
            }
            else
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The bar's maximum is the service's duration, so progress values are
                    // positions on the same scale.
                    seekBar.setMax(audioService.getDuration());
                    // Set the track title.
                    if (trackTitleView == null)
                    {
                        // The title is filled only when the cached view was cleared, which
                        // playTrackAt and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPos = audioService.getPosition();
                    // -1 means the service has no position, so 0 and 0:00 are shown instead.
                    if (currentPos != -1)
                    {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter
                                .format(currentPos));
                    }
                    else
                    {
                        // Fake it.
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    // A duration of -1 is shown as 0:00 total.
                    if (totalTime != -1)
                    {
                        setTotalTime(TimeFormatter
                                .format(totalTime));
                    }
                    else
                    {
                        // Fake it.
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // The updater runs again a second later only while playing; a paused
                        // service leaves the bar where it is.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(
                        this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    // Save the playlist.
    final void savePlaylist()
    {
        // Build the Intent to save the playlist in the background.
        final Intent savePlaylistIntent =
                new Intent(
                		"com.teldelor.ihab.tawfiq01" + ".Audio93115.PlaylistManager.action.SAVE", null, this,
                        Audio93115_PlaylistManager.class);
        // Sends the SAVE action for the same file name that loadPlaylist and expandPlaylist use.
        savePlaylistIntent.putExtra(
        		"com.teldelor.ihab.tawfiq01" + ".PlaylistManager.extra.FILENAME",
                "Audio93115_playlist.json");

        // Store our playlist in the PlaylistManager.
        Audio93115_PlaylistManager.setCurrentPlaylist(playlist);

        // The playlist is registered with the manager before the service starts, so the service
        // saves this playlist object.
        startService(savePlaylistIntent);
    }

    // --------------------Public Functions--------------------

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // Called when the user clicks the play, pause, stop, previous, next,
    // shuffle or repeat controls.
    @Override
    public void onClick(final View view)
    {
        // Routes the control buttons by view id. Play, pause and stop go to the service only while
        // it is bound; previous and next move the service when it plays this playlist and
        // otherwise move this playlist's own cursor; the two indicator boxes cycle shuffle and
        // repeat.
        if (view != null)
        {
            final int viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is given this playlist before play, so the index extra refers to
                    // it; 0 is used when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent =
                            new Intent(audioService.getPlayAction(), null,
                                    Audio93115.this, audioService.getClass());
                    playIntent.putExtra(
                    		"com.teldelor.ihab.tawfiq01" + ".extra.TRACK_INDEX",
                            playlist != null ?
                                    playlist.getCurrentIndex() : 0);
                    playIntent.putExtra(
                    		"com.teldelor.ihab.tawfiq01" + ".extra.PLAYER_TYPE",
                            0);
                    startService(playIntent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Audio93115.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null,
                            Audio93115.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                // isServicePlayingPlaylist being true also means audioService is not null, so the
                // call below is guarded.
                if (isServicePlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Audio93115.this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    // The service isn't using this playlist, so move within
                    // the activity's playlist instead.
                    playlist.previous();
                    // Only the cursor moves here, so the rows are redrawn to show the new current
                    // item.
                    final BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio93115.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isServicePlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null,
                            Audio93115.this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    // The service isn't using this playlist, so move within
                    // the activity's playlist instead.
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio93115.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                PlaylistMode newMode = PlaylistMode.SEQUENTIAL;
                String message =
                        getString(R.string.audio_shuffle_is_off);
                // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
                // becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    newMode = PlaylistMode.SHUFFLE;
                    message =
                            getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    newMode = PlaylistMode.SEQUENTIAL;
                    message =
                            getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(newMode, message);
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                final RepeatMode mode = getRepeatMode();

                String message = "";
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the
                // new mode.
                switch (mode)
                {
                    case OFF:
                        message =
                                getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    case ONE_TRACK:
                        message =
                                getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    case ALL_TRACKS:
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Handle a context menu selection.
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem)
    {
        // Handles a context menu choice. The item id carries the row position that
        // onCreateContextMenu stored and the group id selects the action. Any listed group counts
        // as handled even if its checks stopped it, while an unknown group or an id of -1 goes to
        // the superclass.
        boolean handled = false;

        final int listIndex = menuItem.getItemId();
        if (listIndex != -1)
        {
            // Row positions become playlist indices by adding listOffset, the same mapping
            // onCreateContextMenu and onListItemClick use.
            int playlistIndex = listIndex + listOffset;
            final int contextGroupId = menuItem.getGroupId();
            Intent shareIntent = null;
            switch (contextGroupId)
            {
                case 1:
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(playlistIndex,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled)
                    {
                        setAsRingtone(playlistIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled)
                    {
                        setAsRingtone(playlistIndex,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Create a sharing Intent.
                    if (shareEnabled)
                    {
                        if (playlist != null)
                        {
                            final AudioItem item =
                                    playlist.getItem(playlistIndex);

                            if (null != item)
                            {
                                String trackDescription =
                                        buildTrackLabel(item);

                                // buildTrackLabel gave an empty label, so the action bar title is
                                // shared instead of a bare prefix.
                                if (trackDescription.equals(getString(R.string.listening_to, "")))
                                {
                                    trackDescription =
                                            getString(
                                                    R.string.listening_to,
                                                            ActionBarHelper.getTitle(
                                                                    Audio93115.this,
                                                                    themeIndex));
                                }

                                shareIntent =
                                        new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                trackDescription);
                            }
                            else
                            {
                                Toast.makeText(
                                        Audio93115.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else
                        {
                            Toast.makeText(Audio93115.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                {
                    // Display the track info dialog.
                    if (playlist != null)
                    {
                        final AudioItem item =
                                playlist.getItem(playlistIndex);
                        if (null != item)
                        {
                            if (item.getType()
                                    .isLiveStream())
                            {
                                pendingTrackItem = item;
                                // Dialog 3 is the progress dialog built in onCreateDialog, and
                                // onPrepareDialog starts the fetch for pendingTrackItem when it
                                // opens.
                                showDialog(3);
                            }
                            else
                            {
                                pendingTrackItem = item;
                                showDialog(3);
                            }
                        }
                    }
                }
                    break;
                case 11:
                {
                    if (playlist != null)
                    {
                        final AudioItem item =
                                playlist.getItem(playlistIndex);
                        // Only cacheable, non-streaming items are downloaded; this group asks for
                        // auto-play after the download and the next group does not.
                        if (item != null && item.isCacheable() &&
                                !item.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // A bound cache service is called directly; otherwise the download
                                // Intent carries the same URI and auto-play flag.
                                audioCacheService.startDownload(
                                        item.getUri(),
                                        false, true);
                            }
                            else
                            {
                                Intent intent =
                                        new Intent(
                                        		"com.teldelor.ihab.tawfiq01" +
                                                        ".AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                		"com.teldelor.ihab.tawfiq01" + ".extra.FROM_URI",
                                        item.getUri());
                                intent.putExtra(
                                		"com.teldelor.ihab.tawfiq01" + ".extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                case 12:
                {
                    if (playlist != null)
                    {
                        final AudioItem item =
                                playlist.getItem(playlistIndex);
                        if (item != null && item.isCacheable() &&
                                !item.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(
                                        item.getUri(),
                                        false, false);
                            }
                            else
                            {
                                Intent intent =
                                        new Intent(
                                        		"com.teldelor.ihab.tawfiq01" +
                                                        ".AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                		"com.teldelor.ihab.tawfiq01" + ".extra.FROM_URI",
                                        item.getUri());
                                intent.putExtra(
                                		"com.teldelor.ihab.tawfiq01" + ".extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                case 13:
                {
                    // Cancelling a download needs a bound cache service; without one this choice
                    // does nothing.
                    if (playlist != null)
                    {
                        if (audioCacheService != null)
                        {
                            final AudioItem item =
                                    playlist.getItem(playlistIndex);
                            if (item != null)
                            {
                                audioCacheService.cancelDownload(item.getUri());
                            }
                        }
                    }
                }
                    break;
                case 14:
                    playTrackAt(playlistIndex);
                    break;
                case 15:
                    playTrackAt(playlistIndex);
                    break;
                case 16:
                    // Pause the selected track if the service is playing it.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean currentPlaylist =
                                    playlist.isSamePlaylist(audioService.getPlaylist());
                            // Pause and stop act only when the chosen row is the service's current
                            // track in this same playlist.
                            if (currentPlaylist &&
                                    playlist.isCurrentIndex(playlistIndex))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(
                                        audioService.getPauseAction(), null,
                                        Audio93115.this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    // Stop the selected track if the service is playing it.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean currentPlaylist =
                                    playlist.isSamePlaylist(audioService.getPlaylist());
                            if (currentPlaylist &&
                                    playlist.isCurrentIndex(playlistIndex))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(
                                        audioService.getStopAction(), null,
                                        Audio93115.this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 18:
                    // Reset the selected track.
                    if (audioService != null && playlist != null)
                    {
                        boolean updated;
                        boolean currentPlaylist =
                                playlist.isSamePlaylist(audioService.getPlaylist());
                        // The service's current track is also sought back to 0, while any other
                        // row only has its cached progress reset, which needs a bound cache
                        // service.
                        if (currentPlaylist &&
                                playlist.isCurrentIndex(playlistIndex))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getUri(playlistIndex),
                                        0);
                            }
                            updated = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(
                                    playlist.getUri(playlistIndex),
                                    0);
                            updated = true;
                        }
                        else
                        {
                            updated = false;
                        }
                        // Rows are redrawn only if some progress was actually reset.
                        if (updated)
                        {
                            // Update our list adapter.
                            final BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                {
                    // Delete the item.
                    if (playlist != null)
                    {
                        final AudioItem item =
                                playlist.getItem(playlistIndex);
                        if (item != null)
                        {
                            // Deleting goes straight to a bound cache service, or through a DELETE
                            // Intent otherwise.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCache(item.getUri());
                            }
                            else
                            {
                                Intent intent =
                                        new Intent(
                                        		"com.teldelor.ihab.tawfiq01" +
                                                        ".AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                		"com.teldelor.ihab.tawfiq01" +
                                                ".extra.FROM_URI",
                                        item.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                default:
                    // If we didn't handle it, let super handle it.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        else
        {
            // We didn't handle this menu item. Give our superclass a chance to
            // handle it.
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    // Initialize things when the Activity starts up.
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Builds the screen: inflates the music controls, wires the buttons, themes the action
        // bar, restores the saved dialog and progress state, then sets up the playlist. An
        // expandable playlist is loaded in the background unless the manager is already busy,
        // while a fixed one is built from resources and bound at once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final View stub = findViewById(R.id.music_controls);
        if (stub != null)
        {
            final ViewStub viewStub = (ViewStub) stub;
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the ids from their own layout, so
            // findViewById(R.id.play) and the others still find them.
            viewStub.setInflatedId(View.NO_ID);
            final View inflated = viewStub.inflate();
            if (inflated == null)
            {
                viewStub.setVisibility(View.GONE);
            }
            else
            {
                final TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // Set the theme color.
                        int c = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(c);
                    }
                    catch (final IllegalArgumentException e)
                    {
                        // No need to do anything.
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

        final ImageButton prevButton =
                (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton =
                (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        final View shuffleButton =
                findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }

        final View repeatButton =
                findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        if (themeIndex == -1)
        {
            themeIndex =
                    ActionBarHelper
                            .getThemeId(Audio93115.this);
        }
        // Fill in the home button in the ActionBar.
        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            final boolean useLogo = false;
            final boolean showHomeAsUp =
                    sActionBarThemer.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupActionBar(ab, useLogo, showHomeAsUp);

            ActionBarHelper.applyTheme(
                    Audio93115.this, ab, themeIndex);
        }

        final ListView lv = getListView();

        // Register the context menu for this list.
        registerForContextMenu(lv);

        backgroundImage =
                (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.audio93115_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            final int alpha = 127; // In the range 0-255.
            final int gray = 51; // In the range 0-255.
            // Packs alpha and gray into one ARGB int: 127 << 24 is 0x7F000000 and 51 is 0x33, so
            // the result is 0x7F333333, a dark gray at about half opacity.
            final int gray_with_alpha =
                    alpha << 24 | gray << 16 | gray << 8 | gray;
            frosting.setBackgroundColor(gray_with_alpha);
        }

        // Restore information about what the user was doing with the activity.
        boolean trackInfoPending;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(
            		"GettingTrackInfo");
            // A fetch counts as pending when an item was saved or the info dialog was showing;
            // either way loadPlaylist is called with a maximum age of 0.
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                // Restores the title shown before recreation.
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(
            		"StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
            		"NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
            		"PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        // Set up the playlist.
        firstLoad = savedInstanceState == null;
        // When the manager is already loading or expanding, no new request is started; the result
        // arrives through the registered receiver.
        boolean managerBusy = Audio93115_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerBusy)
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio93115_track_types,
                    R.array.Audio93115_track_files);
            if (playlistExpandable)
            {
                // Ask for an action bar refresh item.
                needRefreshAction = true;

                // Load the saved playlist.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else
            {
                // A fixed playlist is built from the four resource arrays with the stored modes
                // and bound to the list at once.
                playlist =
                        new PlaylistExpander(this).setName(
                                "Audio93115/playlist_523889_532887_93115")
                                .setTracks(
                                        this,
                                        R.array.Audio93115_track_files,
                                        R.array.Audio93115_track_titles,
                                        R.array.Audio93115_track_descriptions,
                                        R.array.Audio93115_track_types)
                                .setLoadMode(LoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(getClass().getName()).build();
                bindListAdapter(lv);
            }
        }
        else
        {
            // Ask for an action bar refresh item if we don't have one yet.
            if (savedInstanceState == null)
            {
                // Decided only on a fresh start; after recreation the restored values are kept.
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audio93115_track_types,
                        R.array.Audio93115_track_files);
            }

            // If an expand is in progress, show an indeterminate progress
            // indicator.
            if (Audio93115_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);

        // Save the display rotation.
        final Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
        if (display != null)
        {
            // The default display's rotation at creation is stored.
            displayRotation = display.getRotation();
        }
    }

    // Set the context menu for the activity.
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        // Builds the row's context menu. Each entry uses the row position as its item id so
        // onContextItemSelected can find the row again, and the group ids here match the cases
        // handled there. Rows outside the playlist, or any row when there is no playlist, get no
        // entries.
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int listIndex = info.position;
        final int playlistIndex = listIndex + listOffset;
        if (playlist != null)
        {
            if (playlist.isValidIndex(playlistIndex))
            {
                final AudioItem item = playlist.getItem(playlistIndex);
                if (item != null)
                {
                    menu.setHeaderTitle(item.getTitle());
                    // Track info is offered only when the row has an item; otherwise a generic
                    // header is used.
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled)
                {
                    // The ringtone option appears only when hasPhoneRadio is true.
                    if (hasPhoneRadio())
                    {
                        // The ringtone entry needs both the flag and a phone radio, which matches
                        // the check in setAsRingtone.
                        menu.add(1, info.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationSoundEnabled)
                {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled)
                {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    // Initialize dialogs.
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Dialog 0 is the about dialog; dialog 2 is the track info dialog, whose view is kept in
        // trackInfoView for onPrepareDialog; dialog 3 is the indeterminate progress dialog shown
        // while track info is fetched. Other ids go to the superclass.
        Dialog dialog;

        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
            {
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView =
                        factory.inflate(R.layout.audio_track_info, null);

                dialog =
                        new AlertDialog.Builder(
                                this)
                                .setTitle(
                                        R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(
                                        android.R.string.ok,
                                        new DismissClickListener(
                                                this))
                                .setOnCancelListener(
                                        new DismissResetListener(
                                                this)).create();
            }
                break;
            case 3:
            {
                final ProgressDialog progressDialog =
                        new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskDialogListener with this
                // activity.
                progressDialog
                        .setOnCancelListener(new CancelTaskDialogListener(this));
            }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // Initialize the options menu.
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Builds the options menu. The share provider gets an Intent from createShareIntent at
        // creation time, so it carries the track as it was then. The refresh item is kept only
        // when needRefreshAction is set, and any spinner owed from earlier is attached now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible)
        {
            final MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null)
            {
                final ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenu.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            // Remembering the item lets later showRefreshProgress and hideRefreshProgress calls
            // reach it.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // If the playlist is not loaded yet, show the progress indicator in
            // the action bar item.
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Called when the Activity is being destroyed.
    @Override
    protected void onDestroy()
    {
        // Cancels a running info fetch with interruption allowed and drops references to the
        // service and the background image.
        ActivityTracker.onDestroy(this);

        super.onDestroy();


        // Cancel any pending track info task.
        if (pendingTrackTask != null)
        {
            pendingTrackTask.cancel(true);
            pendingTrackTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            // Release the background image.
            backgroundImage.setImageDrawable(null);
            // Both image and background are cleared before the view is released.
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int listIndex, final long id)
    {
        // Maps the row to a playlist index and starts that track; a negative index is skipped, and
        // the superclass is notified either way.
        final int playlistIndex = listIndex + listOffset;
        if (playlistIndex >= 0)
        {
            playTrackAt(playlistIndex);
        }
        super.onListItemClick(l, v, listIndex, id);
    }

    // Respond to menu commands.
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The stop, refresh, share and go-to items are handled here. The shuffle items change the
        // mode but leave handled false, so ActionBarHelper and then the superclass still see them.
        // The repeat items count as handled only with a playlist.
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null,
                            Audio93115.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Save the list position and expand the playlist.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // Jumps only when the service plays this playlist and its current index is
                    // valid; otherwise a no-current-track toast is shown.
                    if (service != null && isServicePlayingPlaylist() &&
                            playlist.isValidIndex(playlist.getCurrentIndex()))
                    {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(Audio93115.this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Anything not handled here goes to ActionBarHelper first and only then to the superclass.
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item))
        {
            // Let the superclass handle anything not handled here or by the
            // action bar helper.
            handled = super.onOptionsItemSelected(item);
        }
        else
        {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        // The list position is saved on every pause, so bindListAdapter can restore it later.
        ActivityTracker.onPause(this);
        super.onPause();

        // Save the list position.
        saveListPosition();

        // Clear the retaining-configuration flag.
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        // For dialog 2, fills the info view from the trackInfo fields and hides each section whose
        // text is empty. For dialog 3, starts the fetch for pendingTrackItem: metadata for a live
        // stream whose URI differs from lastBad7Html, asset or file info for other items. Results
        // come back through callbacks that end in showTrackInfo.
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            // The fields are applied only while the info dialog is marked as showing and its view
            // exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                final TextView tv =
                        (TextView) trackInfoView
                                .findViewById(R.id.title_text);
                if (tv != null)
                {
                    // An empty or missing title shows a no-title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        tv.setText(trackInfoTitle);
                    }
                    else
                    {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText =
                        (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                final View albumLine =
                        trackInfoView.findViewById(R.id.album_line);
                final TextView albumText =
                        (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                final View yearLine =
                        trackInfoView.findViewById(R.id.year_line);
                final TextView yearText =
                        (TextView) trackInfoView
                                .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText =
                        (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine =
                        trackInfoView
                                .findViewById(R.id.description_line);
                final TextView descriptionText =
                        (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView =
                                (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            final ScrollToPositionRunnable scrollToRead =
                                    new ScrollToPositionRunnable(
                                            this, scrollView);
                            // Posting delays the scroll until after the view has laid out the
                            // newly set description.
                            scrollView.post(scrollToRead);
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Start the background task to retrieve track information.
            final AudioItem audioItem = pendingTrackItem;
            if (audioItem != null)
            {
                if (audioItem.getType().isLiveStream())
                {
                    // A URI equal to lastBad7Html skips the network fetch and shows the info at
                    // once with empty metadata.
                    if (hasNewHtml(audioItem.getUri()))
                    {
                        pendingTrackItem = audioItem;
                        final TrackResolveCallback callback =
                                new TrackResolveCallback(this, audioItem);
                        final MetadataTask task = new MetadataTask(callback);
                        pendingTrackTask = task;
                        task.execute(audioItem.getUri());
                    }
                    else
                    {
                        showTrackInfo(audioItem, StreamMetadata.empty());
                    }
                }
                else
                {
                    pendingTrackItem = audioItem;
                    final TrackInfoCallback callback =
                            new TrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        final AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTrackTask = task;
                        try
                        {
                            final String string = audioItem.getUri();
                            String name = string;
                            // Asset names are prefixed with the playlist folder when there is one;
                            // for example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            String path =
                                    playlist != null ? playlist.getFolder() : null;
                            if (path == null || "".equals(path))
                            {
                                name = string;
                            }
                            else
                            {
                                name = path + '/' + string;
                            }
                            task.execute(getAssets().openFd(name));
                        }
                        catch (final IOException e)
                        {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ResetTrackRunnable is posted, so the progress dialog does not wait
                            // on a task that never runs.
                            e.printStackTrace();
                            pendingTrackTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new ResetTrackRunnable(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        final FileInfoTask task = new FileInfoTask(callback);
                        pendingTrackTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                if (uiHandler != null)
                {
                    // Without a pending item there is nothing to fetch, so an unable-to-get-info
                    // runnable is posted instead.
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    // Set up the options menu when it is opened.
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Checks the submenu entries that match the current shuffle and repeat modes, which are
        // read from preferences each time the menu opens.
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
        {
            final SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null)
            {
                final PlaylistMode mode = getPlaylistMode();

                final int shuffleModeItemId =
                        mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on;

                final MenuItem menuItem =
                        subMenu.findItem(shuffleModeItemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
        {
            final SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null)
            {
                final RepeatMode mode = getRepeatMode();

                int repeatModeItemId = R.id.repeat_mode_off;
                switch (mode)
                {
                    case OFF:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                }

                final MenuItem menuItem =
                        subMenu.findItem(repeatModeItemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        // Only an expandable playlist is refreshed on restart: EXPANDED expands again, SAVED
        // reloads with a 24-hour maximum age, and any other status does nothing.
        super.onRestart();
        // If our playlist is expandable, get the current version of the
        // playlist.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio93115_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // Load the saved playlist.
                loadPlaylist(86400000L);
            }
        }
    }

    // Restore the state of the list.
    @Override
    protected void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);
        // The list state is only kept here and is applied later in onResume.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A saved list state is applied once and then cleared so later resumes do not jump back to
        // it.
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Note that the configuration is being retained.
        retainingConfiguration = true;
        // Marks that the configuration is being kept; onPause clears the mark again.
        return super.onRetainNonConfigurationInstance();
    }

    // Save the state of the list.
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Writes the keys that onCreate and onRestoreInstanceState read back: list state, pending
        // item, dialog fields, progress and refresh flags, expandability and the title.
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Remember the item whose info is being fetched.
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // Remember the last bad page.
        outState.putString("LastBad7Html", lastBad7Html);

        // Remember whether we were showing track info.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing; otherwise the
        // previous value is not written.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                final View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null)
                {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Remember whether we have an indeterminate progress bar, which we have
        // to move to the action bar.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

        // See if we need a refresh actionbar button for expanding play list.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // See if we have an expandable list.
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        // Runs every time the activity becomes visible and undoes what onStop did: it re-themes
        // the action bar, binds the audio and cache services unless already bound, registers each
        // receiver that is missing, and refreshes the seek bar.
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.applyTheme(
                getSupportActionBar(),
                themeIndex);

        // Read the streaming audio source.
        streamSource = PodcastPreferences.getPlayerType(this);

        // If we aren't bound to the audio service, bind to it.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent audioIntent =
                    new Intent("com.teldelor.ihab.tawfiq01" +
                            ".audio.action.START",
                            null,
                            this,
                            AudioService.class);
            audioIntent.putExtra(
            		"com.teldelor.ihab.tawfiq01" + ".extra.PLAYER_TYPE",
                    0);
            // Binding creates the service if needed; bindRequested was set first so a second
            // onStart before the connection arrives does not bind again.
            bindService(audioIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Bind to the cache service too; cache actions go through audioCacheService once it is
        // set.
        if (!cacheServiceBound)
        {
            bindService(new Intent("com.teldelor.ihab.tawfiq01" + ".AudioCache.action.START",
                    null, this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Register our audio service receiver.
        if (audioServiceReceiver == null)
        {
            IntentFilter iFilter =
                    new IntentFilter(
                    		"com.teldelor.ihab.tawfiq01" + ".broadcast.STATE_CHANGED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".broadcast.POSITION_CHANGED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".broadcast.TRACK_CHANGED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".broadcast.ERROR");
            // Every filter also requires the default category.
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio93115$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, iFilter);
            }
        }

        // Register our set-ringtone receiver.
        if (setRingtoneReceiver == null)
        {
            IntentFilter iFilter =
                    new IntentFilter(
                    		"com.teldelor.ihab.tawfiq01" + ".SetRingtoneService.RINGTONE_SET");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio93115$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, iFilter);
            }
        }

        // Register our playlist manager receiver.
        if (playlistManagerReceiver == null)
        {
            IntentFilter iFilter =
                    new IntentFilter(
                    		"com.teldelor.ihab.tawfiq01" +
                            ".Audio93115.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" +
                            ".Audio93115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" +
                            ".Audio93115.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" +
                            ".Audio93115.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" +
                            ".Audio93115.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio93115$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, iFilter);
            }
        }

        // Register our audio cache service receiver.
        if (audioCacheServiceReceiver == null)
        {
            IntentFilter iFilter =
                    new IntentFilter(
                    		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.DOWNLOADED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.DOWNLOADING");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.ALREADY_IN_CACHE");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.STATUS_CHANGE");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.CANCELLED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.DELETED");
            iFilter.addAction(
            		"com.teldelor.ihab.tawfiq01" + ".AudioCache.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // This receiver has no constructor taking the activity, so the field is set before it
            // is registered.
            audioCacheServiceReceiver = new Audio93115$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, iFilter);
        }

        // Update the seek bar indicator, if the audio service is playing this
        // list.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        // Undoes onStart in reverse: saves an expandable playlist unless the manager is already
        // saving or expanding, cancels the cache task, unbinds both services, unregisters all four
        // receivers and clears the cached views.
        super.onStop();

        // If our playlist is expandable and no save or expand is pending,
        // save it.
        if (playlistExpandable &&
                !Audio93115_PlaylistManager.isSavingOrExpanding(this))
        {
            // Save the playlist in the background.
            savePlaylist();
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds when bound or still binding; both flags are reset so the next onStart binds
        // again.
        if (serviceBound || bindRequested)
        {
            // Unbinding also runs while a bind is still only requested, and both flags are reset
            // so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (audioCacheServiceReceiver != null)
        {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Clearing these makes updateSeekBar and the title setter look the views up again after
        // the next onStart.
        trackTitleView = null;
        seekBar = null;
        // Also drops any owed spinner, so a restart does not show a stale one.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
