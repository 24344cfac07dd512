/*
 * Playback state is shared with the receivers through package-visible fields: audioService,
 * playlist, seekBar, statusText and progressIndicator are read and written from both sides. Repeat
 * and shuffle modes live in a private shared-preferences file and are copied onto the local and
 * service playlists whenever they change. Track info is fetched in two steps: a context-menu pick
 * stores pendingItem and shows a progress dialog, whose preparation starts a background task, and
 * postTrackInfo clears that state and posts the result to the UI thread. Refresh progress
 * requested before the options menu exists is deferred through progressPending until
 * onCreateOptionsMenu.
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
 * Activity that lists the playlist and controls AudioService through start intents and a binding.
 * The receivers for the audio service, the cache, the ringtone service and the playlist manager
 * exist only between onStart and onStop. Expandable playlists are loaded, expanded and saved by
 * Audio93133_PlaylistManager, and come back through its PLAYLIST_ broadcasts.
 */
public class Audio93133 extends SherlockListActivity implements View.OnClickListener

{


    static boolean keepPlaying = true;
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
    private Audio93133$PlaylistManagerReceiver playlistReceiver;
    private CancellableTask playlistLoadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info text, captured in onSaveInstanceState while the dialog is
     * shown and restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details the track-info dialog is fetching; non-null while a fetch is pending. It
     * is saved in the bundle, and a restored value makes onCreate load the playlist with a zero
     * max age.
     */
    AudioItem pendingItem;
    CancellableTask infoLoader;
    /**
     * Uri that hasNewHtml compares against; a live stream whose uri equals it gets empty metadata
     * instead of a new fetch. Saved and restored under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * Whether the track list comes from Audio93133_PlaylistManager rather than being built
     * directly from resource arrays; it decides the refresh action, saving on stop and reloading
     * on restart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch; refreshList may then start track 0 once, when both the playlist
     * and the service are available.
     */
    boolean initialSelectionPending;
    private boolean retainingInstance;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
     * shows the progress. Saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list-view positions to get playlist indices in the row-click and context-menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;
    AudioCacheStore cacheStore;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle; the receiver compares it with the no-track string, and it
     * is saved in the bundle so onCreate can restore the title.
     */
    String statusText;
    /**
     * -1 until onCreate asks ActionBarHelper for the theme.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and reused, so each message replaces the text of one
     * Toast.
     */
    private Toast toast = null;


    AudioService audioService;
    /**
     * Read to decide whether playTrackAt must bind and whether onStop must unbind; onStop clears
     * it.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called for AudioService, so onStart does not bind again while
     * serviceBound is still false; onStop unbinds when either flag is set.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate both the context-menu entries and their handling in onContextItemSelected;
     * the ringtone entry additionally needs telephony.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of attaching a share
     * intent.
     */
    private boolean showShareAction = true;


    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    static final int MENU_SET_AS_RINGTONE = 1;
    static final int MENU_SET_AS_NOTIFICATION_SOUND = 2;
    static final int MENU_SET_AS_ALARM_SOUND = 3;
    static final int MENU_SHARE_TRACK = 4;
    static final int MENU_TRACK_INFO = 6;
    static final int MENU_DOWNLOAD_TRACK = 11;
    static final int MENU_DOWNLOAD_ONLY = 12;
    static final int MENU_CANCEL_DOWNLOAD = 13;
    static final int MENU_SET_CURRENT_TRACK = 14;
    static final int MENU_PLAY_TRACK = 15;
    static final int MENU_PAUSE_TRACK = 16;
    static final int MENU_STOP_TRACK = 17;
    static final int MENU_RESET_POSITION = 18;
    static final int MENU_REMOVE_CACHED_FILE = 19;

    /**
     * Guards the cache unbind in onStop; onStart binds the cache service whenever it is false.
     */
    boolean cacheServiceBound = false;
    AudioCacheService cacheService;
    private Audio93133$AudioServiceReceiver audioServiceReceiver;
    private Audio93133$SetRingtoneReceiver ringtoneReceiver;
    private Audio93133$AudioCacheServiceReceiver cacheReceiver;
    private final Handler handler = new Handler();
    boolean blinkVisible = false;


    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Blinks the elapsed-time view through BlinkRunnable3; the receivers start it on pause and
     * stop it for the other playback states.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable3(this));
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
    /**
     * Posted on the seek bar with a one-second delay by updateSeekBar while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);

    /**
     * Make a text description of the track which is playing.
     *
     * @param currentTrack the currently-playing track
     */
    private String
    describeTrack(AudioItem currentTrack)
    {
        String track;

        // With a title, the text is the title, then any artist, album and year in parentheses
        // joined by commas, then the uri if the item has one. For title T, artist A and year Y
        // with no album the result is "T (A, Y)" followed by a space and the uri.
        if ( currentTrack != null) {
            String title = currentTrack.getTitle();

            if (title != null && title.length() > 0)
            {
               track = title;
                String artist = currentTrack.getArtist();
                String album = currentTrack.getAlbum();
                String year = currentTrack.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear)
                {
                    track = track + " (";

                    if (hasArtist) {
                        track = track + artist;
                        if (hasAlbum) {
                            track = track + ", " + album;
                        }
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        track = track + album;
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        track = track + year;
                    }
                    track = track + ")";
                }
                if (currentTrack.hasUri()) {
                    if (track.length() > 0) {
                        track = track + " ";
                    }
                    track = track + currentTrack.getUri();
                }
            }
            else
            {
                // Without a title the uri alone describes the track, or an empty string if there
                // is none.
                String uri = currentTrack.getUri();
                if (uri != null && uri.length() > 0) {
                    track = currentTrack.getUri();
                } else {
                    track = "";
                }
            }
        }

        else {
            track = "";
        }
        // Wrapped in the listening_to format; an item with neither title nor uri gives the format
        // with an empty argument, which the share handler detects by comparing against that exact
        // string.
        return getString( R.string.listening_to , track );
    }

    /**
     * Request that a particular item in the playlist be set as one of the ringtones.
     *
     * @param index the index within the playlist
     *
     * @param type one of the RingtoneManager TYPE_ values
     */
    private void requestSetSound(int index, int type)
    {

        // Checks run in a fixed order and each failure shows its own toast: external storage
        // mounted, a playlist, a valid index with a non-null item, a non-live item and, for
        // ringtones only, telephony. Only when all pass is SetRingtoneService started with the
        // item, the playlist folder and the ringtone type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {

                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null)
                {
                    MediaType iType = item.getType();
                   // typeLabel turns the RingtoneManager type into the label used in the failure
                   // message.
                   if (iType.isLiveStream()) {
                        String message = getString( R.string.unable_to_set_live_stream,typeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG).show();
                        }
                        else{
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String message = getString(R.string.unable_to_set_no_external_storage,typeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Asks Audio93133_PlaylistManager to load the saved playlist file, passing ttlMillis as its
     * maximum age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass one
     * day, 24 * 60 * 60 * 1000 = 86,400,000 ms, or 0.
     */
    private void loadPlaylist(long ttlMillis) {
        Intent i = new Intent("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.action.LOAD", null, this, Audio93133_PlaylistManager.class);
        i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93133_playlist.json");
         i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", ttlMillis);
        startService(i);
    }

    /*
     * Refresh the display of the list.
     *
     * @param v the view that is used for displaying the list
     */
    void refreshList(ListView v) {
        if (v != null) {
            // The adapter is created once; later calls only swap in the current playlist so the
            // list view keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter( new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio93133));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position saved by saveListPosition under listIndex and listTop,
            // both defaulting to 0, the top of the list.
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                int position = p.getInt("listIndex", 0);
                int top = p.getInt("listTop", 0);

                getListView().setSelectionFromTop(position, top);
            }

            // Runs once per fresh launch and only after the service is known. Track 0 starts when
            // the service should autoplay, or should autoplay a playlist not compatible with this
            // one.
            if (initialSelectionPending && playlist != null && audioService != null)
            {
                boolean arePlaylistsCompatible = playlist.isSamePlaylist(audioService.getPlaylist());

                if ( audioService.shouldAutoplay() || (audioService.shouldAutoplayNewPlaylist() && !arePlaylistsCompatible)) {
                    playTrackAt(0);
                }
                // Cleared only inside the check, so a call made before the service is known leaves
                // the selection pending for a later call.
                initialSelectionPending = false;
            }
        }
    }

    /*
     * Fill in the track information fields from the item and the stream metadata.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata info) {
        // StreamMetadata.empty() counts the same as null: the title is just the item's title and
        // the stream section is blank.
        if (info != null && info != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, a blank line and the song
            // title, e.g. "Station", two line separators, then "Song".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when status is non-zero and offline when it is 0, current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each formatted by
            // its string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections;
        // only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /*
     * Whether the cache holds a downloaded file for the given uri.
     */
    boolean isCachedFile(String uri) {
        // True only when the cache service is bound, the uri is non-empty and a file exists at the
        // path the cache service maps it to; a null or empty uri gives false without calling the
        // service.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /*
     * Show the track information we've gotten.
     *
     * @param item what was passed to the background query
     * @param result info about the track
     */

    void postTrackInfo(AudioItem item, StreamMetadata result) {
        // Clearing the task and the pending item first means a save taken after this point no
        // longer records a fetch in progress.
        infoLoader = null;
        pendingItem = null;
        if (handler != null) {
            // The handler was created on the activity's thread, so PrepareTrackRunnable runs on
            // the UI thread.
            handler.post( new PrepareTrackRunnable( this,item, result));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIcon(PlaylistMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);

        if (image != null) {
            switch (mode) {
                case SEQUENTIAL:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

                case SHUFFLE:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

                default:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the list the service holds, updates the icon,
     * stores the mode name under PLAYLIST_MODE for getShuffleMode and shows message when it is
     * non-empty; the options-menu callers pass null and get no toast.
     */
    private void setShuffleMode(PlaylistMode mode, String message)
    {
        Playlist servicePlaylist;

        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            // The service's list is shuffled only when there is no local list or its order differs
            // from the local one, so a service list already in the freshly shuffled local order is
            // not reshuffled.
            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences p = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if (p != null)
        {
            SharedPreferences.Editor editor = p.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the change before returning.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its indicator icon; any other value falls back to the off icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);

        if (image != null) {
            switch (mode)
            {
                case OFF:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

                case ONE_TRACK:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

                case ALL_TRACKS:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

                default:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same pattern as setShuffleMode: the service and the local playlist both take the mode, the
     * icon follows and the name is stored under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences p = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayButtons(boolean weAreActive) {
        // Pause is shown only when weAreActive and the service is playing this activity's
        // playlist; in every other case play is shown. A service busy with another playlist leaves
        // play visible even when weAreActive is true.
        boolean displayPlayPause = weAreActive && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (displayPlayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (displayPlayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when uri is non-null and differs from lastBadHtml, meaning a metadata fetch should be
     * tried; a null uri gives false.
     */
    private boolean hasNewHtml(String uri)
    {
        boolean result;

        if (uri != null && !uri.equals(lastBadHtml)) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Moves the local cursor to position and, when the adapter has an item there and the service
     * is known, hands the playlist to the service and starts playback of that index.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // getListAdapter is read without a null check, so this expects refreshList to have
        // installed the adapter.
        if (getListAdapter().getItem(position) != null && audioService != null)
        {
            Intent intent;

            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);
            // The play intent uses the service's own action and class, with the index in the
            // TRACK_INDEX extra.
            intent = new Intent(audioService.getPlayAction(), null,  Audio93133.this, audioService.getClass());
            intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service, since it only does so when trackTitleView is null.
            trackTitleView = null;

            // When not yet bound the same intent is used to bind; the seek bar is updated right
            // away only when a binding already exists.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands newList to the service while keeping the service's current track and playback state.
     * Nothing happens without a service or a list. If the service holds a list that isSameAs does
     * not match to the activity's playlist and isSamePlaylist does not match to newList, the call
     * returns and the service keeps its list.
     */
    void syncServicePlaylist(Playlist newList)
    {
        if (audioService != null && newList != null)
        {
            Playlist oldList = audioService.getPlaylist();

            if (oldList != null)
            {
                Playlist.reset();

                // When isSameAs matches the service's list to the activity's playlist, the index
                // carry-over is skipped and only the state is copied.
                if (!oldList.isSameAs(playlist))
                {
                    if (!oldList.isSamePlaylist(newList))
                    {
                        return;
                    }
                    int oldIndex = oldList.getCurrentIndex();
                    // The old index is kept only if it still points at the item the service is
                    // playing; otherwise that item is looked up in newList, first as an item and
                    // then by uri, giving -1 if it is absent or there is no current item.
                    if ( oldIndex == -1 || !AudioItem.isSame(oldList.getItem(oldIndex), audioService.getCurrentItem()))
                    {
                        AudioItem oldItem = audioService.getCurrentItem();
                        if (oldItem != null)
                        {
                            oldIndex = newList.indexOf(oldItem);
                            if (oldIndex == -1) {
                                oldIndex = newList.indexOf(oldItem.getUri());
                            }
                        }
                        else
                        {
                            oldIndex = -1;
                        }
                    }
                    // Example: old index 3 no longer matches, the playing item is found at 5 in
                    // newList, so the cursor moves to 5; an index of -1 leaves newList's cursor
                    // unchanged.
                    if (newList.isValidIndex(oldIndex)) {
                        newList.setCurrentIndex(oldIndex);
                    }
                }
                // The state is copied only when the service had a list; the service then takes
                // newList in every non-returning case.
                newList.setState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    /**
     * Ignores null or empty messages; otherwise updates and shows the shared Toast.
     */
    private void showToast(String message)
    {

        if (message != null && message.length() > 0)
        {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String typeLabel(int type)
    {
        String label;

        switch(type)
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
                // Only the alarm, notification and ringtone types have labels; any other int
                // throws.
                throw new IllegalArgumentException("Invalid type: "+type);

        }
        return label;
    }

    /**
     * Looks the view up on first use and does nothing if the layout has no such view;
     * setCurrentTime works the same way for the elapsed time.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }


    final void setCurrentTime(String time)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is notified before the default back handling.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null)
        {
            final int id = view.getId();

            if (id == R.id.play)
            {
                // Play pushes the local playlist into the service and starts it at the local
                // current index, or 0 without a playlist.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio93133.this, audioService.getClass());
                    intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // Pause and stop only send the matching service action; without a service the taps
                // do nothing.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,Audio93133.this, audioService.getClass()));
                     }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio93133.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is playing this playlist, previous and next go to the service;
                // otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,Audio93133.this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    // previous and advance(MANUAL) move the playlist cursor without involving the
                    // service.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio93133.this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
                // state.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode mode = getRepeatMode();

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF on each tap.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        // Entries were added with the list position as their id and the action as their group, so
        // the id gives the row and the group picks the action.
        int index = item.getItemId();

        if (index == AdapterView.INVALID_POSITION) {
            handled = super.onContextItemSelected(item);
        }
        else {
            handled = true;
            // listOffset converts the list position into a playlist index, as onCreateContextMenu
            // does.
            index += listOffset;

            switch(item.getGroupId())
            {
                case MENU_SET_CURRENT_TRACK:
                    // Setting the current track and playing it both go through playTrackAt.
                    playTrackAt(index);
                break;

                case MENU_PLAY_TRACK:
                    playTrackAt(index);
                break;

                case MENU_SET_AS_RINGTONE:
                    // The can-set flags are checked again here, not only when the menu is built.
                    if (canSetRingtone) {
                        requestSetSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                break;

                case MENU_SET_AS_NOTIFICATION_SOUND:
                    if (canSetNotification) {
                        requestSetSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                break;

                case MENU_SET_AS_ALARM_SOUND:
                    if (canSetAlarm) {
                        requestSetSound(index, RingtoneManager.TYPE_ALARM);
                    }
                break;

                // Download is offered only for cacheable items that are not live streams. A bound
                // cache service is called directly; otherwise a DOWNLOAD intent starts
                // AudioCacheService with the uri. DOWNLOAD_TRACK passes true for the autoplay flag
                // and DOWNLOAD_ONLY passes false, both in the direct call and in the AUTOPLAY
                // extra.
                case MENU_DOWNLOAD_TRACK:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent i = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
                                startService(i);
                            }

                        }
                    }
                break;

                case MENU_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent i = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                break;

                // Removal goes through the bound cache service or, without one, a DELETE intent
                // carrying the uri.
                case MENU_REMOVE_CACHED_FILE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(audioItem.getUri());
                            }
                            else
                            {
                                Intent i = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                break;

                // Cancelling needs a bound cache service; there is no intent path.
                case MENU_CANCEL_DOWNLOAD:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                break;

                // Sharing builds a plain-text ACTION_SEND intent from the selected item; a missing
                // playlist or item shows a toast and nothing is started.
                case MENU_SHARE_TRACK:
                    if (canShare)
                    {
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String trackDescription = describeTrack(audioItem);

                                // An item with neither title nor uri describes as the listening_to
                                // format with an empty argument; the title from ActionBarHelper is
                                // shared instead.
                                if (trackDescription.equals(getString(R.string.listening_to, ""))) {
                                    trackDescription = getString( R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                break;

                case MENU_RESET_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        // For the service's current track the service is refreshed and sought to 0
                        // along with the cached progress; for any other track only the cached
                        // progress is reset, which needs a bound cache service. Rows are redrawn
                        // only when something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }

                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                break;

                case MENU_STOP_TRACK:
                    // Stop and pause act only on the track that is current in the playlist the
                    // service is playing; other rows do nothing.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, Audio93133.this, audioService.getClass()));
                    }
                break;

                case MENU_PAUSE_TRACK:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audio93133.this, audioService.getClass()));
                    }
                break;

                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is only recorded here; showing the progress dialog leads
                            // onPrepareDialog to start the fetch for it.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                break;

                default:
                {
                    handled = super.onContextItemSelected(item);
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Builds the controls, action bar and background, restores saved UI state, then either asks
     * the playlist manager for the list or builds it directly from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The player controls come from a ViewStub; if inflation yields nothing the stub is
        // hidden, and the title text is recoloured only when the color string parses.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own id.
            controls.setInflatedId(-1);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility( View.GONE);
            } else {
                TextView view = (TextView) inflated.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        view.setTextColor( ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }

        // Each control is looked up and wired to this activity's onClick only when the layout
        // contains it.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // themeId stays -1 until resolved here, so ActionBarHelper is asked once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActionBarHelper.setupActionBar( ab, false,( themeHelper.shouldUseHomeAsUp(this, "classic")));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView v = getListView();
        registerForContextMenu(v);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio93133_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(2134061875);
        }

        boolean retainedPending = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A restored pendingItem means an info fetch was under way when the state was saved.
            retainedPending = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // A restored title is put back into the title view at once.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh launch, with no saved bundle, may autoplay from refreshList.
        initialSelectionPending = savedInstanceState == null;


        // While the manager is already loading or expanding, no new load is requested; only the
        // flags and the progress indicator are set up.
        if (!Audio93133_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandability is decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio93133_track_types, R.array.Audio93133_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A zero max age is passed when track info was showing or being fetched, otherwise
                // one day (86,400,000 ms).
                long expirationTime = (showingTrackInfo || retainedPending) ? 0 : 24 * 60 * 60 * 1000l;
                loadPlaylist(expirationTime);
            }
            else
            {
                // A non-expandable playlist is built in place from the track file, title,
                // description and type arrays, with the stored shuffle and repeat modes, and shown
                // at once.
                playlist = new PlaylistExpander( this)
                    .setName("Audio93133/playlist_523889_532887_93133")
                    .setTracks( this ,R.array.Audio93133_track_files, R.array.Audio93133_track_titles,
                    R.array.Audio93133_track_descriptions, R.array.Audio93133_track_types)
                    .setLoadMode(LoadMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                refreshList(v);

            }
        }
        else {
            // On recreation the restored flag is kept; on a fresh launch expandability is computed
            // again.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio93133_track_types, R.array.Audio93133_track_files);
                needRefreshAction = playlistExpandable;
            }
            // showProgress only sets progressPending here, since refreshMenuItem is still null
            // before the options menu exists; onCreateOptionsMenu shows it.
            if (Audio93133_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);



        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only rows that map to a valid playlist index get a menu; the offset-adjusted index picks
        // the item while the raw position is stored as each entry's id.
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the item exists; a null item gets the generic
                // menu title.
                menu.add(MENU_TRACK_INFO, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in requestSetSound.
            if (canSetRingtone && hasTelephony()) {
                menu.add(MENU_SET_AS_RINGTONE, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE,  R.string.audio_context_menu_ringtone);
            }

            if (canSetNotification) {
                menu.add(MENU_SET_AS_NOTIFICATION_SOUND,((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (canSetAlarm) {
                menu.add(MENU_SET_AS_ALARM_SOUND, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (canShare) {
                menu.add(MENU_SHARE_TRACK, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE, R.string.audio_context_menu_share);
            }


        }
    }

    /**
     * Managed dialogs are created once per id and refilled on each showing by onPrepareDialog; the
     * track-info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
     * reach its fields.
     */
    @Override
    protected Dialog onCreateDialog( int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog( this);
            break;

            case DIALOG_TRACK_INFO: {
                    trackInfoView = LayoutInflater.from(this).inflate( R.layout.audio_track_info, null);
                    dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ProgressClickListener(this))
                        .setOnCancelListener(new ProgressCancelListener2(this))
                        .create();
            }
            break;

            case DIALOG_GETTING_TRACK_INFO: {
                // The progress dialog is indeterminate; its preparation in onPrepareDialog is what
                // starts the fetch.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TaskCancelListener(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
                if (share != null)
                {
                    share.setShareHistoryFileName("share_history.xml");
                    // This share intent reflects playback at menu creation; picking the share item
                    // builds a fresh one.
                    share.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set; a pending progress request
        // is applied now that refreshMenuItem exists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem( R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch and drops the service and background image references after
     * the default teardown.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();


        if (infoLoader != null) {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row clicks play the matching playlist index; a negative index after the offset is
        // ignored.
        int index = position + listOffset;

        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId())
        {

            // The menu's stop mirrors the stop button and is marked handled even without a
            // service.
            case R.id.stop:
                if (audioService != null)
                {
                    startService( new Intent(audioService.getStopAction(), null, Audio93133.this, audioService.getClass()));
                }
                handled = true;
            break;

            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it after the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
            break;

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
            }
            break;

            // The shuffle cases leave handled false, so these items also reach ActionBarHelper and
            // the superclass; the repeat cases do the same when there is no playlist.
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE,null);
            }
            break;

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            }
            break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
            break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                    // Jumps to the current track only when the service is playing this playlist
                    // and its index is valid; the break skips the toast, and any other case shows
                    // it.
                    if ((service != null) && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex());
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        }

        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list position on every pause and clears the flag that
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            // Each optional section, artist, album, year, stream and description, shows its
            // heading, divider and text only when its text is non-empty and hides all three
            // otherwise; an empty title shows the no-title text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById( R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                View division = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById( R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (division != null) {
                        division.setVisibility( View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility( View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility( View.VISIBLE);
                    }
                } else {
                    if (division != null) {
                        division.setVisibility( View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility( View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility( View.GONE);
                    }
                }

                division = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById( R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (division != null) {
                        division.setVisibility( View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility( View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility( View.VISIBLE);
                    }
                } else {
                    if (division != null) {
                        division.setVisibility( View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility( View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility( View.GONE);
                    }
                }

                division = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById( R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (division != null) {
                        division.setVisibility( View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility( View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility( View.VISIBLE);
                    }
                } else {
                    if (division != null) {
                        division.setVisibility( View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility( View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility( View.GONE);
                    }
                }

                division = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById( R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (division != null) {
                        division.setVisibility( View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility( View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility( View.VISIBLE);
                    }
                } else {
                    if (division != null) {
                        division.setVisibility( View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility( View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility( View.GONE);
                    }
                }

                division = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById( R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (division != null) {
                        division.setVisibility( View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility( View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility( View.VISIBLE);

                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll restore is posted to the view's queue rather than run
                            // now, after the description text is set.
                            scroller.post(new ScrollToPositionRunnable3(this, scroller));
                        }
                    }
                } else {
                    if (division != null) {
                        division.setVisibility( View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility( View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility( View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Each showing starts a fetch for pendingItem; without one, TrackInfoErrorRunnable is
            // posted.
            AudioItem item = pendingItem;

            if (item != null) {

                    MediaType type = item.getType();
                    // Live streams get a metadata fetch unless their uri equals lastBadHtml, in
                    // which case empty metadata is posted at once.
                    if (type.isLiveStream()) {
                        if (hasNewHtml(item.getUri()))
                        {
                            // The running task is kept in infoLoader so onDestroy can cancel it.
                            pendingItem = item;
                            MetadataTask fetchTask = new MetadataTask( new TrackLoadCallback( this, item));
                            infoLoader = fetchTask;
                            fetchTask.execute(item.getUri());
                        }
                        else
                        {
                            postTrackInfo(item, StreamMetadata.empty());
                        }
                    }
                    else
                    {
                        pendingItem = item;
                        TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                        // Asset items are opened from the app's assets, under the playlist folder
                        // when it is non-empty: folder "f" and uri "a.mp3" open "f/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask assetTrackTask;

                            assetTrackTask = new AssetInfoTask(callback);
                            infoLoader = assetTrackTask;

                            try {
                                String url = item.getUri();
                                AssetFileDescriptor afd;
                                String folder = (playlist != null) ? playlist.getFolder() : null;

                                if (folder != null && !"".equals(folder)) {
                                    url = folder + "/" + url;
                                }
                                afd = getAssets().openFd(url);


                                assetTrackTask.execute(afd);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                infoLoader = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post( new ShowTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            // Any other item is read from its uri by FileInfoTask.
                            FileInfoTask urlTrackTask = new FileInfoTask( callback);
                            infoLoader = urlTrackTask;
                            urlTrackTask.execute(item.getUri());
                        }
                    }
                }
            else
            {
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes; an unmatched
     * repeat value checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {

            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem selection = submenu.findItem((getShuffleMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selection != null) {
                    selection.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem selection = null;

                RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case OFF:
                        selection = submenu.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        selection = submenu.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        selection = submenu.findItem(R.id.repeat_mode_all);
                        break;

                    default:
                        selection = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (selection != null) {
                    selection.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are re-synced: an EXPANDED status expands again and a SAVED
        // status reloads with a one-day max age; any other status changes nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio93133_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status== PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list view once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and cleared so later resumes keep the current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }



    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change recreation; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);
        // The keys written here mirror the ones onCreate reads; GettingTrackInfo is written only
        // while a fetch is pending, so its absence restores pendingItem as null.
        if (pendingItem != null)
        {
            outState.putParcelable( "GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the track-info dialog is shown; otherwise the key
        // is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
            {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }


        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services, registers the four receivers and refreshes the seek bar; onStop undoes
     * each step, so every start sets them up anew.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // The start intent binds AudioService with player type 0 in the PLAYER_TYPE extra;
        // bindRequested prevents a second request while the first is outstanding.
        if (!serviceBound && !bindRequested)
        {
            Intent intent;

            bindRequested = true;

            intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Cache actions go through cacheService once its connection has set it.
        if (!cacheServiceBound) {
            bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, and onStop nulls every field, so
        // none is registered twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");

            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio93133$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio93133$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_LOADED");


            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio93133$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no activity constructor, so the field is set before registration.
            cacheReceiver = new Audio93133$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }

        // With the receivers in place, the seek bar is brought up to date from what the service
        // reports now.
        updateSeekBar();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio93133_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbinds when either flag is set, so a bind requested but not yet connected is also
        // released, and resets both flags.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // All four receivers are unregistered and nulled so the next onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cached views are dropped so setTrackTitle and updateSeekBar look them up again;
        // hideProgress clears any refresh spinner.
        trackTitleView = null;
        seekBar = null;

        hideProgress();

        ActivityTracker.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {
    }

    final void setTrackTitle(String title)
    {
        // statusText is updated even when the view cannot be found, so saved state and the
        // receivers see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;


        SharedPreferences p = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            // Reads the stored name, OFF when absent; valueOf throws IllegalArgumentException for
            // a name that is not a RepeatMode constant.
            mode = RepeatMode.valueOf(p.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // Reached only when getSharedPreferences returns null: the playlist's mode, else the
        // service's, else OFF.
        if (mode == null)
        {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }

            else if (audioService != null) {
               mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    final PlaylistMode getShuffleMode()
    {
        // Same lookup as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
        PlaylistMode mode = null;

        SharedPreferences p = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            mode = PlaylistMode.valueOf(p.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null)
        {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }

            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // top is the pixel offset of the first visible row, 0 when the list has no children;
        // refreshList feeds both values to setSelectionFromTop.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null)
        {

            SharedPreferences.Editor editor = p.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                // Player state and current track are stored only when there is a playlist.
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // False whenever the service or the local playlist is missing; otherwise isSamePlaylist
        // decides.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    private boolean hasTelephony()
    {
        boolean hasTelephony;

        TelephonyManager tm = (TelephonyManager) getSystemService( TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as telephony; only a manager reporting PHONE_TYPE_NONE
        // gives false.
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = true;
        }
        else {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    private Intent createShareIntent() {
        Intent i;
        String playInfo = "";

        // With a track in the service, its now-playing text is used unless empty or equal to the
        // no-track string, followed by the current item's uri; text "X" and a uri give
        // listening_to("X"), a space and the uri, and a uri alone gives just the uri.
        if (audioService != null && audioService.hasTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                playInfo = getString( R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasUri()) {
                if (playInfo.length() > 0) {
                    playInfo = playInfo + " ";
                }
                playInfo = playInfo + item.getUri();
            }

        }
        else
        {
            // Without a service track the local current item is described; index -1 gives an empty
            // text.
            if (playlist != null)
            {
                int index = playlist.getCurrentIndex();

                if (index == -1)
                {
                    playInfo = "";
                }
                else
                {
                    playInfo = describeTrack( playlist.getCurrentItem());
                }
            }
        }

        // Empty text falls back to listening_to with the title from ActionBarHelper.
        if (playInfo.length() == 0) {

            playInfo = getString( R.string.listening_to, ActionBarHelper.getTitle( this, themeId));
        }

         i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, playInfo);
        return i;
    }

    /**
     * Shows the spinner on the refresh item when it exists; otherwise remembers the request in
     * progressPending for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // The seek bar is looked up on every call, replacing the reference onStop clears.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            // Enabled only while the service is playing this playlist; otherwise the bar is
            // disabled and left as it is.
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled( true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax( audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A position or duration of -1 is shown as "0:00"; otherwise TimeFormatter
                    // formats the value, the position also sets the progress and the duration is
                    // the bar's maximum.
                    if (position != -1) {
                        seekBar.setProgress( position);
                        setCurrentTime( TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress( 0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime( TimeFormatter.format(duration));
                    }
                    else{
                        setTotalTime("0:00");
                    }

                    // The one-second progress update is scheduled only while the service is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed( progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress( 0);
                }
                // A new ProgressSeekListener is attached on each call, and the buttons follow the
                // service's playing flag.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled( false);
            }
        }
    }


    final void savePlaylist() {
        Intent i = new Intent("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.action.SAVE", null, this, Audio93133_PlaylistManager.class);
        i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93133_playlist.json");
        // The intent carries only the file name; the list itself is handed over through
        // setCurrentPlaylist, which is set before the service starts.
        Audio93133_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    final void expandPlaylist() {
        Intent i = new Intent("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio93133_PlaylistManager.class);

        // The list built here has the name, load mode, modes and owner but no tracks; the track
        // resource ids travel in the intent instead.
        Playlist stringList = new PlaylistExpander(this)
            .setName("Audio93133/playlist_523889_532887_93133")
            .setLoadMode(LoadMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        if (stringList != null)
        {
            Audio93133_PlaylistManager.setCurrentPlaylist(stringList);
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio93133_track_files);
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93133_track_titles);
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Audio93133_track_descriptions);
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93133_track_types);
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93133_playlist.json");
            // SAVE_AFTER_EXPANDING is true, and the spinner runs until the receiver sees
            // PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
            i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(i);
            showProgress();
        }
        else
        {

             // If building fails, the current list is redrawn after the toast.
             Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


}
