/*
 * Handles playlist load, expand and save requests one at a time on a background worker thread, and
 * reports results through broadcasts and a status name saved in private SharedPreferences. Each
 * intent first passes through onStartCommand, which handles CANCEL immediately on the main thread,
 * and then reaches onHandleIntent, which dispatches LOAD, EXPAND and SAVE. The static
 * currentPlaylist links the steps: LOAD fills it, EXPAND reads and replaces it, SAVE writes it
 * out, and other components read it through the static accessor. The static status queries read
 * the saved preference, so they need no reference to the running service.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio93126_PlaylistManager extends IntentService
{
    /**
     * PACKAGE_NAME and APP_NAME together prefix the action strings, the broadcast strings and the
     * preferences file name; the extra keys below use PACKAGE_NAME alone.
     */
    private static final String PACKAGE_NAME = "com.teldelor.ihab.tawfiq01";
    private static final String APP_NAME = "Audio93126";

    // Action: load playlist from file
    private static final String ACTION_LOAD = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.action.LOAD";
    // Action: save playlist to file
    private static final String ACTION_SAVE = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.action.SAVE";
    // Action: expand playlist
    private static final String ACTION_EXPAND = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.action.EXPAND";
    // Action: cancel - ie. stop loading or expanding the current playlist
    private static final String ACTION_CANCEL = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.action.CANCEL";

    // Extras
    private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    /**
     * Age limit for LOAD, in milliseconds; it defaults to one day when absent, and zero or a
     * negative value turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_IN_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * EXPAND reads this only when the FILENAME extra is not an empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Each *_RES_ID extra carries a string-array resource id for EXPAND; an absent one reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Public so receivers can read the status name carried by ERROR and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";


    /* Broadcasts */
    public static final String BROADCAST_ERROR = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.broadcast.ERROR";
    /**
     * LOADED, NOT_LOADED and SAVED carry the FILENAME extra; EXPANDED carries the PLAYLIST_ID
     * extra instead.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Object for storing and retrieving playlist from file
    private volatile PlaylistStorage playlistStore;

    // Current playlist
    private static Playlist currentPlaylist;

    /**
     * Like playlistStore, this is created on the worker thread and cancelled from the main thread
     * in onStartCommand or onDestroy; volatile lets both threads see the latest reference.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and never cleared, so afterwards a LOAD, or an EXPAND with a
     * current playlist, handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;


    // Status to be made available to all (but only to be changed by this) playlist manager.
    private static final String STATUS_KEY = "STATUS";
    /**
     * In-memory copy of the last status given to setStatus; broadcasts and onDestroy read this
     * field, while the static queries read the saved copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audio93126_PlaylistManager()
    {
        super("Audio93126_PlaylistManager");
    }


    /**
     * Returns the shared static playlist, which stays null until a LOAD succeeds or
     * setCurrentPlaylist installs one.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }



    /**
     * Only the fresh path can return a playlist; a failed or cancelled load, a stale timestamp, a
     * missing file or an IOException returns null. Each of these sets a status, except a cancelled
     * store, which leaves LOADING for onHandleIntent to turn into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs)
    {
        Playlist playlist = null;

        // A new store replaces any earlier one, so onStartCommand and onDestroy cancel the load
        // now in progress.
        playlistStore = new PlaylistStorage();
        if(playlistStore != null)
        {
            try
            {
                // The time is taken before load, so the time spent reading does not add to the
                // computed age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled store sets no status here; a failed store sets ERROR_LOADING.
                if(playlistStore.isCancelled() || playlistStore.hasFailed())
                {
                    // interrupted
                    if(playlistStore.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else
                {
                    // Example: with the default limit of 86,400,000 ms, a file stamped 90,000,000
                    // ms before now is STALE; one stamped 3,600,000 ms before now is FRESH.
                    long age = now - playlistStore.timestamp;
                    // A timestamp later than now makes age negative, which counts as stale unless
                    // the limit is zero or negative.
                    if(maxAgeInMillisecs <= 0
                    ||  (age >= 0
                      && age <= maxAgeInMillisecs))
                    {
                        // Looks fresh
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // Too stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been saved yet; valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file name and mode must match those in setStatus, or this would read a different
        // preferences file.
        SharedPreferences prefs = ctx.getSharedPreferences(PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager", Service.MODE_PRIVATE);
        if(prefs != null
        && prefs.contains(STATUS_KEY))
        {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }


    /**
     * Installs the playlist that a later EXPAND or SAVE works on; the field is static, so every
     * instance shares it.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    /**
     * A null playlist, or a null or empty filename, skips the write and reports ERROR_SAVING, as
     * does an IOException from save. Success sets SAVED and broadcasts PLAYLIST_SAVED with the
     * filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if(playlist != null
        && filename != null
        && !"".equals(filename))
        {
            // While the status is SAVING, onDestroy leaves this store alone, and
            // isSavingOrExpanding reports true.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if(playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);

                    // SAVED is set before the broadcast, so a receiver that calls getStatus sees
                    // it.
                    setStatus(PlaylistStatus.SAVED);

                    // Notify interested parties
                    Intent notificationIntent = new Intent();
                    notificationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notificationIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(notificationIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // The status is set first because broadcastError copies the current status
                    // into the intent.
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * commit writes synchronously, so a getStatus call made after this method returns sees the new
     * value.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager", Service.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(STATUS_KEY, newStatus.name());
                editor.commit();   // Save your preferences changes. Commit immediately
            }
        }
    }


    private void broadcastError(final String filename, final String playlistID)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the last status set, so every caller sets its failure status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistID != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(intent);
    }




    /**
     * Like the two queries below, this reads the saved status rather than the field.
     */
    static boolean isExpanding(final ContextWrapper ctx)
    {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether pl manager is expanding or loading the playlist from file
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctx)
    {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether pl manager is expanding or saving the playlist to file
     */
    static boolean isSavingOrExpanding(final ContextWrapper ctx)
    {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While status is SAVING the store is left alone, so an ongoing write is not cancelled;
        // otherwise a pending or running store is marked cancelled.
        if(status != PlaylistStatus.SAVING)
        {
            if(playlistStore != null
            && (playlistStore.isPending()  ||  playlistStore.isRunning()))
            {
                // Cancellation is marked by writing the store's state directly; loadPlaylist and
                // onHandleIntent check it through isCancelled.
                playlistStore.state = PlaylistTaskState.CANCELLED;
            }
        }

        if(expander != null
        && (expander.isPending()  ||  expander.isRunning()))
        {
            // onHandleIntent checks isCancelled on the expander after build returns and then
            // reports CANCELLED_EXPANDING.
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time in arrival order. Each branch saves
     * an in-progress status first, then a final one, and then broadcasts a success action,
     * PLAYLIST_NOT_LOADED or ERROR.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action))
            {
                // LOADING is saved before the filename is checked, so isLoadingOrExpanding is true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default 24*60*60*1000 is one day, 86,400,000 ms.
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 24*60*60*1000L);

                if(filename != null
                && !"".equals(filename))
                {
                    // A CANCEL handled in onStartCommand, or onDestroy, may have set the flag or
                    // the store state during the load; that check wins over any playlist returned.
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // P'raps the play list manager was stopped / interrupted / cancelled
                    if(cancelled
                    || (playlistStore != null
                        && playlistStore.isCancelled())
                    || (expander != null
                        && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if(playlist == null)
                        {
                            // Notify interested parties - fail
                            Intent notificationIntent = new Intent();
                            notificationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                            notificationIntent.putExtra(EXTRA_STATUS, status.name());
                            notificationIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notificationIntent);
                        }
                        else
                        {
                            if(playlist != null)
                            {
                                // Notify interested parties - success
                                Intent notificationIntent = new Intent();
                                notificationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is shared before receivers are notified, so a
                                // receiver can read it through getCurrentPlaylist; the status
                                // stays FRESH.
                                currentPlaylist = playlist;
                                notificationIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(notificationIntent);
                            }
                        }
                    }
                }
                else
                {
                    // A null or empty filename extra ends here without creating a store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Take the current incomplete playlist
                Playlist incompletePlaylist = currentPlaylist;

                // Expansion needs a playlist already in currentPlaylist; without one, the outer
                // else reports ERROR_EXPANDING with neither filename nor id.
                if(incompletePlaylist != null)
                {
                    String incompletePlaylistID = incompletePlaylist.getId();

                    // Files
                    int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Titles
                    int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    // Descriptions
                    int descriptionsResourceID =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    // Track types
                    int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Save after expanding?
                    boolean saveAfterExpanding = false;
                    // An absent FILENAME gives null, which is not equal to "", so the save flag is
                    // still read; a requested save then fails in savePlaylist with ERROR_SAVING.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    if(!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist expandedPlaylist = null;

                    // Checked before any resource is read, so a CANCEL received while this intent
                    // waited in the queue skips the work.
                    if(cancelled)
                    {
                        // Cancelled before starting
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylist.getId());
                        return;
                    }
                    else
                    {
                        if(incompletePlaylist != null)
                        {
                            Resources resources = getResources();
                            if(resources != null)
                            {
                                // The expander is stored in the field before building, so a CANCEL
                                // arriving during build can reach it.
                                expander = new PlaylistExpander(incompletePlaylist.getId(), incompletePlaylist.getTitle());
                                if(expander != null)
                                {
                                    try {
                                        // If any of the four ids names no array, the
                                        // NotFoundException leaves expandedPlaylist null, and the
                                        // request ends as ERROR_EXPANDING.
                                        String files[] = resources.getStringArray(filesResourceID);
                                        String titles[] = resources.getStringArray(titlesResourceID);
                                        String descriptions[] = resources.getStringArray(descriptionsResourceID);
                                        String trackTypes[] = resources.getStringArray(trackTypesResourceID);

                                        // The result takes the incomplete playlist's id, title,
                                        // description and tracks, and then the tracks from the
                                        // four arrays are added.
                                        expandedPlaylist = expander.withDescription(incompletePlaylist.getDescription())
                                            .withTracks(incompletePlaylist.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                    } catch (Resources.NotFoundException e) {
                                        // A missing array id extra reads as 0, which names no resource.
                                        expandedPlaylist = null;
                                    }
                                }
                            }
                        }
                    }

                    // The expander can be cancelled from the main thread during build(); that
                    // outcome overrides any returned playlist.
                    if(expander != null
                    && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylistID);
                    }
                    else
                    {
                        if(expandedPlaylist != null)
                        {
                            // If a save follows, the status moves on from EXPANDED to SAVING, and
                            // then to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                            if(expandedPlaylist != null)
                            {
                                // Notify interested parties - success
                                Intent notificationIntent = new Intent();
                                notificationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing the shared playlist lets a later SAVE or EXPAND work
                                // on the expanded version.
                                currentPlaylist = expandedPlaylist;
                                notificationIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(notificationIntent);
                            }

                            if(saveAfterExpanding)
                            {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else
                        {
                            // Reached when resources were null, a resource id was missing, or
                            // build returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, incompletePlaylistID);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again when it goes ahead; with a null currentPlaylist
                // or filename, the status goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued, so a CANCEL
     * takes effect while the worker thread is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Process any cancellations immediately, to minimise any further work
        if(intent != null)
        {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action))
            {
                // The worker thread checks this flag at the decision points in onHandleIntent.
                cancelled = true;
                if(playlistStore != null)
                {
                    playlistStore.state = PlaylistTaskState.CANCELLED;
                }
                if(expander != null)
                {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below, and its branch in
                // onHandleIntent does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
