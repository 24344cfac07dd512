package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for saving and loading playlists.
 */

public class Audio93120_PlaylistManager extends IntentService {
                
    // the playlist that is currently in use (i.e. selected, loaded, or expanded)    
    private static Playlist currentPlaylist;

    // the current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;        

    // PlaylistStorage performs saving and loading files
    private volatile PlaylistStorage store;

    // PlaylistExpander expands a playlist
    private volatile PlaylistExpander expander;
    
    // flag whether cancellation was requested
    private volatile boolean cancelled = false;

                
    /**
     * The name passed to super names the worker thread on which onHandleIntent runs; intents are
     * handled one at a time.
     */
    public Audio93120_PlaylistManager() {
        super("Audio93120_PlaylistManager");
    }


    /** Gets the currently-selected playlist */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
            

    /** Loads a playlist from the given filename and, optionally, if the file is younger than a given age.
     *  This is an internal method that isn't run directly from a service intent.
    */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        store = new PlaylistStorage();
        
        if (store != null) {
        
            // FileNotFoundException is a subclass of IOException and must be caught first, or the
            // code does not compile.
            try {                
                // Read before loading, so the age counts from the start of the load.
                long timeNow = System.currentTimeMillis();
                
                // load the file
                store.load(this, filename);
                
                // stop if the task was cancelled or failed
                if (store.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (store.isCancelled() || store.hasFailed()) return playlist;
                
                // check the file age if requested                        
                long fileAge = timeNow - store.timestamp;
                
                // Zero or negative max age disables the check. A future timestamp gives a negative
                // age and counts as stale. Example: with the default of 86,400,000 ms, a file
                // written 90,000,000 ms ago is STALE and null is returned.
                if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {                    
                    playlist = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            
            } catch (FileNotFoundException e) {                        
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }    

        }
        
        // Null when the file is missing, stale or unreadable, or the store reports cancelled or
        // failed. After a cancel the status is whatever the caller set.
        return playlist;
    }    
    
    
    /** Gets the status of this manager. Returns PlaylistStatus.UNKNOWN if not set */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
    
        // default value
        PlaylistStatus result_status = PlaylistStatus.UNKNOWN;
        
        // get the manager's preferences
        SharedPreferences prefs = ctx.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager", Context.MODE_PRIVATE);
       
        if (prefs != null) { 
        
            // load the current status
            if (prefs.contains("STATUS")) {
                // The stored value must be a PlaylistStatus constant name, or valueOf throws
                // IllegalArgumentException. Status lives in this class's own preferences file,
                // which setStatus must also use.
                result_status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
            
        }
        
        return result_status;
    }
    
    
    /** Sets the currently-selected playlist */    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    
    /** Saves the given playlist to the given filename, from an intent (run asychronously, not on the UI thread) */    
    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist, or a null or empty filename, gives ERROR_SAVING and an error
        // broadcast without the filename when it is null.
        if (playlist == null || filename == null || "".equals(filename))  {
            // error
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // default status
        setStatus(PlaylistStatus.SAVING);
        
        
        // From now on onDestroy and CANCEL refer to this save's store.
        store = new PlaylistStorage(playlist);
        
        if (store == null) return;
        
        try {            
            store.save(this, filename);
            
            setStatus(PlaylistStatus.SAVED);
            
            // send a broadcast that the playlist has been saved
            Intent savedIntent = new Intent();
            // Actions include Audio93120 but extra keys do not.
            savedIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_SAVED");                
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);                
            savedIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(savedIntent);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }    


    /** Sets the status of this manager in the preferences */
    private void setStatus(PlaylistStatus newStatus) {
        // set the new status
        status = newStatus;
    
        // get the manager's preferences
        SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager", Context.MODE_PRIVATE);
       
        if (prefs != null) { 
        
            // set the current status
            SharedPreferences.Editor editor = prefs.edit();
        
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the status is on disk before any following broadcast.
                // It runs on the worker thread, so blocking does not stall the UI.
                editor.commit();
            }
        }
    }
    
    
    /** Broadcasts an error for a specific filename */
    private void broadcastError(String filename, String playListId) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.ERROR");                
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);        
        // Uses the status field, so call setStatus first or receivers get an outdated reason.
        errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name()); 
        if (filename != null) errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename); 
        if (playListId != null) errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playListId); 
        sendBroadcast(errIntent);      
    }

    
    /** Determines whether the PlaylistManager is in the process of expanding */
    static boolean isExpanding(ContextWrapper ctx) { 
        // Works from any ContextWrapper via the persisted status and reports the last committed
        // value.
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /** Determines whether the PlaylistManager is in the process of loading or expanding */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) { 
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    
    /** Determines whether the PlaylistManager is in the process of saving or expanding */
    static boolean isSavingOrExpanding(ContextWrapper ctx) { 
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    
   @Override
    public void onCreate() {
        // call the super method
        super.onCreate();        
    }

    
    /**
     * A SAVING store is not cancelled, so a write in progress finishes. Pending or running loads
     * and expansions are stopped.
     */
    @Override
    public void onDestroy() {       
        // do not interrupt the file being written
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = PlaylistTaskState.CANCELLED;
        }

        // stop the playlist expander task
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        
        // execute the super method
        super.onDestroy();
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        
        final String action = intent.getAction();
        
        if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.LOAD".equals(action)) {

            // default status
            setStatus(PlaylistStatus.LOADING);
            
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
            Playlist playlist = null;
            
            // 1000 * 60 * 60 * 24 = 86,400,000, evaluated in int without overflow.
            final long defaultMaxAgeMillisecs = 1000 * 60 * 60 * 24; // 1 day in milliseconds;
            
            // Missing extra means one day. Zero or negative accepts files of any age.
            final long max_age_millisecs = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAgeMillisecs);

            if (filename == null || "".equals(filename))  {
                // error
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            
            // load the playlist
            playlist = loadPlaylist(filename, max_age_millisecs);
            
                        
            // Cancellation overrides the load result. A playlist loaded before CANCEL arrived is
            // dropped and reported as CANCELLED_LOADING.
            if ( !cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()) ) {
            
                if (playlist != null) {
                                            
                    if (playlist != null) {
                        // send a broadcast that the playlist has been loaded
                        Intent loadIntent = new Intent();
                        loadIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_LOADED");                
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // save the playlist as the "current" playlist
                        currentPlaylist = playlist;
                        
                        loadIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                        // currentPlaylist was set just above, so receivers reading
                        // getCurrentPlaylist see the loaded playlist.
                        sendBroadcast(loadIntent);
                    }
                } else {
                    // send a broadcast that the playlist could not be loaded
                    Intent errIntent = new Intent();
                    errIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");                
                    errIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // Gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                    errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(errIntent);
                }
                
            } else {
                // status is cancelled                
                setStatus(PlaylistStatus.CANCELLED_LOADING);                
                broadcastError(filename, null);                
            }
            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.EXPAND".equals(action)) {
        
            // default status
            setStatus(PlaylistStatus.EXPANDING);
        
            // initialise local reference
            final Playlist playlist = Audio93120_PlaylistManager.currentPlaylist;

            if (playlist == null) {
                // nothing to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playListId = (playlist != null ? playlist.getId() : null);
        
            // the resIds of the string-arrays with all possible keys (filenames), titles, descriptions and track types, respectively, to scan
            final int filesKeyResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
            // Each missing resource id extra becomes 0, not a valid resource id, so getStringArray
            // below throws Resources.NotFoundException: ERROR_EXPANDING.
            final int titlesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            
            // if "SAVE_AFTER_EXPANDING" is TRUE then the updated playlist will be saved to the specified file
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"); 
            // Only an empty filename disables saving. A null one leaves it enabled, and
            // savePlaylist then reports ERROR_SAVING.
            final boolean save_after_expanding = ( "".equals(filename) ? false : intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
            
            // expand the playlist
            Playlist newPlaylist = null;
            
            // A CANCEL that arrived earlier stops expansion before it begins.
            if ( cancelled ) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, (playlist != null ? playlist.getId() : null));                
                return;
            } else if (playlist != null) {    
                final Resources res = getResources();
            
                if (res != null) {        

                    // create a PlaylistExpander instance
                    expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                                
                    if (expander != null) {                                    
                        try {
                            final String[] file_keys = res.getStringArray(filesKeyResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

                            newPlaylist = expander.withTracks(playlist.getTracks()).withDescription(playlist.getDescription()).addTracks(file_keys, titles, descriptions, trackTypes).build();                            
                        } catch (Resources.NotFoundException e) {
                            // A missing array id extra reads as 0, which names no resource.
                            newPlaylist = null;
                        }
                    }
                                    
                }
            }
            
            // Tested before the result, so a cancelled expansion counts as cancelled even if a
            // playlist came back.
            if (expander != null && expander.isCancelled()) {                
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playListId);                
            } else if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                
                if (newPlaylist != null) {                
                    // send a broadcast that the playlist has been expanded
                    Intent xpdIntent = new Intent();
                    xpdIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_EXPANDED");                
                    xpdIntent.addCategory(Intent.CATEGORY_DEFAULT);    
                    
                    // save the playlist as the "current" playlist
                    currentPlaylist = newPlaylist;
                    
                    xpdIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                    sendBroadcast(xpdIntent);
                }

                // Runs after the EXPANDED broadcast, so status then moves to SAVING and on to
                // SAVED or ERROR_SAVING.
                if (save_after_expanding) {
                    savePlaylist(newPlaylist, filename);
                }                                    
                
            } else {            
                setStatus(PlaylistStatus.ERROR_EXPANDING);                
                broadcastError(null, playListId);
            }            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.SAVE".equals(action)) {            
        
            setStatus(PlaylistStatus.SAVING);
            
            // initialise local variable with input values
            final Playlist playlist = Audio93120_PlaylistManager.currentPlaylist;
            // Writes the playlist that is current when this intent is handled, which earlier
            // queued LOAD or EXPAND intents may have changed.
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
            
            savePlaylist(playlist, filename);
            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.CANCEL".equals(action)) {
            // cancellation is handled in onStartCommand
        }
    
    }
    
    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL acts immediately rather than
     * after the running intent. The CANCEL intent still goes to super and later reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null && "com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        
                // Volatile so the worker thread sees it; it is read after loading and before
                // expanding.
                cancelled = true;

                if (store != null) {
                    store.state = PlaylistTaskState.CANCELLED;
                }
		
                if (expander != null) {
                    expander.cancel();
                }		

                // stop the service
                stopSelf();
            
        }
        
        // call the super method
        return super.onStartCommand(intent, flags, startId);
    }    

}
