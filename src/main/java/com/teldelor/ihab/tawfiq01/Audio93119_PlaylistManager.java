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

public class Audio93119_PlaylistManager extends IntentService {
                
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
     * The name passed to super names the worker thread on which onHandleIntent runs, one intent at
     * a time.
     */
    public Audio93119_PlaylistManager() {
        super("Audio93119_PlaylistManager");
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
        
            // FileNotFoundException must stay caught before IOException. It is a subclass, so the
            // reverse order would not compile.
            try {                
                // Taken before loading, so the age is measured from the start of the load rather
                // than its end.
                long timeNow = System.currentTimeMillis();
                
                // load the file
                store.load(this, filename);
                
                // stop if the task was cancelled or failed
                if (store.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (store.isCancelled() || store.hasFailed()) return playlist;
                
                // check the file age if requested                        
                long fileAge = timeNow - store.timestamp;
                
                // A max age of zero or less turns the check off. A timestamp in the future gives a
                // negative age and counts as stale. Example: with the one-day default of
                // 86,400,000 ms, a file saved 90,000,000 ms ago is STALE and no playlist is
                // returned.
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
        
        // Null when the file is missing, stale or unreadable, or when the store reports cancelled
        // or failed. After a cancel the status stays as the caller set it.
        return playlist;
    }    
    
    
    /** Gets the status of this manager. Returns PlaylistStatus.UNKNOWN if not set */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
    
        // default value
        PlaylistStatus result_status = PlaylistStatus.UNKNOWN;
        
        // get the manager's preferences
        SharedPreferences prefs = ctx.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager", Context.MODE_PRIVATE);
       
        if (prefs != null) { 
        
            // load the current status
            if (prefs.contains("STATUS")) {
                // The stored name must match a PlaylistStatus constant, otherwise valueOf throws
                // IllegalArgumentException. The preferences name must match the one in setStatus.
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
        // No playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast.
        // A null filename is left out of it.
        if (playlist == null || filename == null || "".equals(filename))  {
            // error
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // default status
        setStatus(PlaylistStatus.SAVING);
        
        
        // Replaces any earlier store, so onDestroy and CANCEL act on this save from here on.
        store = new PlaylistStorage(playlist);
        
        if (store == null) return;
        
        try {            
            store.save(this, filename);
            
            setStatus(PlaylistStatus.SAVED);
            
            // send a broadcast that the playlist has been saved
            Intent savedIntent = new Intent();
            // Actions carry the Audio93119 segment but extra keys do not.
            savedIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.broadcast.PLAYLIST_SAVED");                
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
        SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager", Context.MODE_PRIVATE);
       
        if (prefs != null) { 
        
            // set the current status
            SharedPreferences.Editor editor = prefs.edit();
        
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows it. Callers run on the worker thread, so the blocking write does not
                // hold up the UI.
                editor.commit();
            }
        }
    }
    
    
    /** Broadcasts an error for a specific filename */
    private void broadcastError(String filename, String playListId) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.broadcast.ERROR");                
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);        
        // Reads the status field, so setStatus has to run before each call for receivers to get
        // the reason.
        errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name()); 
        if (filename != null) errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename); 
        if (playListId != null) errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playListId); 
        sendBroadcast(errIntent);      
    }

    
    /** Determines whether the PlaylistManager is in the process of expanding */
    static boolean isExpanding(ContextWrapper ctx) { 
        // Reads the persisted status, so it works from any ContextWrapper without a reference to
        // the service, and reports the last committed value.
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
     * A store that is SAVING is left alone, so a file being written is not cut short. Pending or
     * running loads and expansions are stopped.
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
        
        if ("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.action.LOAD".equals(action)) {

            // default status
            setStatus(PlaylistStatus.LOADING);
            
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
            Playlist playlist = null;
            
            // 1000 * 60 * 60 * 24 = 86,400,000, computed in int and well below Integer.MAX_VALUE.
            final long defaultMaxAgeMillisecs = 1000 * 60 * 60 * 24; // 1 day in milliseconds;
            
            // Absent extra gives the one-day limit. Zero or negative accepts any file age.
            final long max_age_millisecs = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAgeMillisecs);

            if (filename == null || "".equals(filename))  {
                // error
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            
            // load the playlist
            playlist = loadPlaylist(filename, max_age_millisecs);
            
                        
            // Cancellation wins over the load result. A playlist loaded before CANCEL arrived is
            // discarded and reported as CANCELLED_LOADING.
            if ( !cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()) ) {
            
                if (playlist != null) {
                                            
                    if (playlist != null) {
                        // send a broadcast that the playlist has been loaded
                        Intent loadIntent = new Intent();
                        loadIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.broadcast.PLAYLIST_LOADED");                
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // save the playlist as the "current" playlist
                        currentPlaylist = playlist;
                        
                        loadIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                        // currentPlaylist is already assigned, so a receiver calling
                        // getCurrentPlaylist gets the loaded playlist.
                        sendBroadcast(loadIntent);
                    }
                } else {
                    // send a broadcast that the playlist could not be loaded
                    Intent errIntent = new Intent();
                    errIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");                
                    errIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                    errIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(errIntent);
                }
                
            } else {
                // status is cancelled                
                setStatus(PlaylistStatus.CANCELLED_LOADING);                
                broadcastError(filename, null);                
            }
            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.action.EXPAND".equals(action)) {
        
            // default status
            setStatus(PlaylistStatus.EXPANDING);
        
            // initialise local reference
            final Playlist playlist = Audio93119_PlaylistManager.currentPlaylist;

            if (playlist == null) {
                // nothing to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playListId = (playlist != null ? playlist.getId() : null);
        
            // the resIds of the string-arrays with all possible keys (filenames), titles, descriptions and track types, respectively, to scan
            final int filesKeyResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
            // A missing resource id extra yields 0, which is not a valid resource id, so
            // getStringArray below throws Resources.NotFoundException: ERROR_EXPANDING.
            final int titlesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            
            // if "SAVE_AFTER_EXPANDING" is TRUE then the updated playlist will be saved to the specified file
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"); 
            // Only an empty filename turns saving off here. A null filename still enables it, and
            // savePlaylist then ends with ERROR_SAVING.
            final boolean save_after_expanding = ( "".equals(filename) ? false : intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
            
            // expand the playlist
            Playlist newPlaylist = null;
            
            // A CANCEL received earlier stops the expansion before it starts.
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
            
            // Checked before the result, so a cancelled expansion is reported as cancelled even
            // when it returned a playlist.
            if (expander != null && expander.isCancelled()) {                
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playListId);                
            } else if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                
                if (newPlaylist != null) {                
                    // send a broadcast that the playlist has been expanded
                    Intent xpdIntent = new Intent();
                    xpdIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.broadcast.PLAYLIST_EXPANDED");                
                    xpdIntent.addCategory(Intent.CATEGORY_DEFAULT);    
                    
                    // save the playlist as the "current" playlist
                    currentPlaylist = newPlaylist;
                    
                    xpdIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                    sendBroadcast(xpdIntent);
                }

                // Saving follows the EXPANDED broadcast, so status moves on to SAVING and then
                // SAVED or ERROR_SAVING.
                if (save_after_expanding) {
                    savePlaylist(newPlaylist, filename);
                }                                    
                
            } else {            
                setStatus(PlaylistStatus.ERROR_EXPANDING);                
                broadcastError(null, playListId);
            }            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.action.SAVE".equals(action)) {            
        
            setStatus(PlaylistStatus.SAVING);
            
            // initialise local variable with input values
            final Playlist playlist = Audio93119_PlaylistManager.currentPlaylist;
            // Saves whatever is current when this intent is handled, so a LOAD or EXPAND queued
            // before it decides what gets written.
            final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
            
            savePlaylist(playlist, filename);
            
            
        } else if ("com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.action.CANCEL".equals(action)) {
            // cancellation is handled in onStartCommand
        }
    
    }
    
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the running intent. The CANCEL intent is still
        // passed to super and later reaches onHandleIntent, which does nothing with it.
        if (intent != null && "com.teldelor.ihab.tawfiq01.Audio93119.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        
                // Volatile so the worker thread sees it; it is checked after loading and before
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
