package com.teldelor.ihab.tawfiq01;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that fronts an AudioCacheStore. Every store call goes to the cache
 * held here. Save, load and download work is handed to the AudioCacheSaver, AudioCacheLoader and
 * FileDownloader services, and their replies come back as broadcasts to the receivers registered
 * in onCreate.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

    private final Handler handler = new Handler();
    /**
     * The loader receiver replaces this object when a load completes, and onDestroy sets it to
     * null. Every delegating method checks for null and falls back to a default.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * This is stored on the service only. The cache gets its own CacheStoreListener in onCreate.
     */
    CacheListener listener = null; // Listener registered through setListener

    // Names of files used to serialize/deserialize cache data
    String cacheFileName = "";
    /**
     * The file to load once the current save ends. requestLoad sets it, and it is cleared when
     * that load starts. An empty value means no load is waiting.
     */
    String pendingFileName = "";
    /**
     * The name of the save in flight, or empty. saveCache skips a request for this same name, and
     * the saver receiver only acts on replies that carry it.
     */
    String savingFileName;
    /**
     * Plays the same role as savingFileName, but for loads. The loader receiver ignores replies
     * that carry any other name.
     */
    String loadingFileName;
    boolean saving;
    boolean loading;

    // Broadcast receivers for incoming messages from FileDownloader, AudioCacheSaver, and AudioCacheLoader services
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    //========================================================== BROADCASTERS ============================================================
    /// Broadcasts that a cache item has finished downloading.
    ///   - Parameters:
    ///        fromPath - the from path that was specified in the original method invocation
    ///        toPath - the full path to the downloaded file on local storage
    ///        autoplay - whether the downloaded file should be played
    ///
    final void broadcastDownloaded(String fromPath, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOADED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(DOWNLOADED_FROM_PATH, fromPath);
        intent.putExtra(DOWNLOADED_TO_PATH, toPath);
        intent.putExtra(DOWNLOADED_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }
    /// Broadcasts the deletion of a cache file.
    ///   - Parameters:
    ///        fromUri - the from URI that was specified in the original method invocation
    ///        toPath - the full path to the downloaded file
    ///
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(DELETED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(DOWNLOADED_FROM_PATH, fromUri);
        intent.putExtra(DOWNLOADED_TO_PATH, toPath);
        sendBroadcast(intent);
    }
    /// Broadcasts that a cache item is being downloaded.
    ///   - Parameters:
    ///        fromUri - the from URI that was specified in the original method invocation
    ///        toPath - the full path to the downloaded file on local storage
    ///
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOADING_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(DOWNLOADED_FROM_PATH, fromUri);
        intent.putExtra(DOWNLOADED_TO_PATH, toPath);
        sendBroadcast(intent);
    }
    /// Broadcasts that the status of a cache item has changed
    ///   - Parameters:
    ///        file - the from path or URI that was specified in the original method invocation
    ///        status - the new status
    ///
    final void broadcastStatusChange(String file, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction(STATUS_CHANGE_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so receivers must turn it back with
        // CacheStatus.valueOf.
        intent.putExtra(STATUS_CHANGE_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, file);

        sendBroadcast(intent);
    }
    /// Broadcasts that the serialized persistence has been saved to device
    ///   - Parameters:
    ///        fileName - the name of the saved cache file
    ///
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(CACHE_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STORE_FILENAME, fileName);
        sendBroadcast(intent);
    }
    /// Broadcasts that the serialized persistence has been loaded from device
    ///   - Parameters:
    ///        fileName - the name of the loaded cache file
    ///
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(CACHE_LOADED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STORE_FILENAME, fileName);
        sendBroadcast(intent);
    }



    /// Broadcasts that an error occurred.
    ///   - Parameters:
    ///        file - the file the error relates to
    ///        message - a brief description of the error condition
    ///
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction(ERRORRAISED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ERRORRAISED_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }
    /// Broadcasts an error for the given file.
    ///   - Parameters:
    ///        file - the value sent as the error's file
    ///
    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction(ERRORRAISED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }
    /// Broadcasts an error with an empty file.
    ///
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(ERRORRAISED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An empty string is sent rather than leaving the extra out, so receivers reading the file
        // extra get a non-null value.
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
    }
    /// Broadcasts that saving or loading of a cache file was cancelled.
    ///   - Parameters:
    ///        file - the name of the cache file
    ///
    final void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction(CANCELLED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STORE_FILENAME, file);
        sendBroadcast(intent);
    }


    //=================================================================== Service Lifecycle ===============================================================

    //-----------------------------------------------------------------------------------------
    /// Perform any initialization required at object creation
    ///
    @Override
    public void onCreate() {
        ConnectivityChecker.context = getApplicationContext();

        // A cache that is already set is kept. The shared EMPTY instance is never given a listener
        // or filled.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY))
            cache = new AudioCacheMap();

        // The listener is attached before any receiver is registered, so changes caused by the
        // first broadcasts are reported.
        cache.setListener(new CacheStoreListener(this));
        // Handle intent broadcasts sent from fileDownloader as long as the Service is not stopped
        if (downloaderReceiver == null) {
            // Each receiver is created and registered only while its field is null, so repeated
            // onCreate calls do not register it twice.
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.DOWNLOADED"); // For receiving intent broadcasts from FileDownloader
            filter.addAction("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.DOWNLOADING"); // For receiving intent broadcasts from FileDownloader
            filter.addAction("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.CANCELLED"); // For receiving intent broadcasts from FileDownloader
            filter.addAction("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.ERROR"); // For receiving intent broadcasts from FileDownloader
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);

        }
        // Handle intent broadcasts sent from AudioCacheSaver as long as the Service is not stopped
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.SAVED"); // For receiving intent broadcasts from AudioCacheSaver
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.CANCELLED"); // For receiving intent broadcasts from AudioCacheSaver
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.ERROR"); // For receiving intent broadcasts from AudioCacheSaver
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The save flags are reset only when the receiver is first registered, so no save
                // state from an earlier run remains.
                saving = false;
                savingFileName = "";
            }
        }
        // Handle intent broadcasts sent from AudioCacheLoader as long as the Service is not stopped
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.LOADED"); // For receiving intent broadcasts from AudioCacheLoader
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.CANCELLED"); // For receiving intent broadcasts from AudioCacheLoader
            filter.addAction("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.ERROR"); // For receiving intent broadcasts from AudioCacheLoader
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }

    }

    //-----------------------------------------------------------------------------------------
    /// Registers a receiver for broadcasts sent from within this app only
    ///
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and up, receivers are registered as not exported, so only broadcasts from this
        // app reach them. Older versions take no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    //-----------------------------------------------------------------------------------------
    /// Perform any teardowns required at object destruction
    ///
    @Override
    public void onDestroy() {
        // The receivers are removed first, so no reply from the helper services touches the cache
        // while it is saved and released.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver); // Remove the broadcast receiver
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver); // Remove the broadcast receiver
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver); // Remove the broadcast receiver
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // This save starts after the saver receiver is gone, so its reply is not handled here.
        // savingFileName was just reset, so the duplicate check cannot skip it. Nothing is saved
        // when no cache file was ever loaded.
        saveCache(cacheFileName);

        if (cache != null) {
            cache.setListener(null);
        }
        // From here on, every AudioCacheStore method returns its default value.
        cache = null;
    }
    //-----------------------------------------------------------------------------------------
    /// Asks the AudioCacheSaver service to save the cache under the given file name
    ///
    private void saveCache(String fileName) {

        // Skip if the same file is already being saved
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cache != null) && (!fileName.equals(savingFileName))) {
                Intent i = new Intent(this, AudioCacheSaver.class);
                // The cache travels as a parcel extra, so the stored object must be an
                // AudioCacheMap. Any other AudioCacheStore fails this cast with
                // ClassCastException.
                i.putExtra("com.teldelor.ihab.tawfiq01.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                i.putExtra(STORE_FILENAME, fileName);
                saving = true;
                // The name is recorded before startService, so the saver's reply can be matched
                // against it.
                savingFileName = fileName;
                startService(i);
            }
        }
    }
    //-----------------------------------------------------------------------------------------
    /// Asks the AudioCacheLoader service to load the cache from the given file name
    ///
    final void loadCache(String fileName) {

        // Skip if the same file is already being loaded
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cache != null) && (!fileName.equals(loadingFileName))) {
                Intent i = new Intent(this, AudioCacheLoader.class);
                i.putExtra(STORE_FILENAME, fileName);
                loading = true;
                loadingFileName = fileName;
                startService(i);
                // Starting the pending file directly clears it, so the saver receiver does not
                // start it a second time.
                if (fileName.equals(pendingFileName))
                    pendingFileName = "";
            }
        }
    }
    //-----------------------------------------------------------------------------------------
    /// Called when an activity connects to this service. The activity needs to use a ServiceConnection implementation and cast ibinder to
    /// ServiceBinder
    ///   - Parameters:
    ///        intent - incoming intent
    ///
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    //-----------------------------------------------------------------------------------------
    /// The system calls this method when another component, such as an activity, requests that the service be started, by calling startService(). Once this method executes,
    /// the service is started and can run in the background indefinitely. You must stop the service by calling stopSelf() or stopService().
    ///   - Parameters:
    ///        intent - incoming intent
    ///        flags - the start flags
    ///        startId - unique service start request ID
    ///
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();
        if (action.equals(START_ACTION)) {
            // this is just the start request that calls onCreate()
        }
        else if (action.equals(SAVE_CACHE_ACTION)) {
            String fileName = intent.getStringExtra(STORE_FILENAME);
            // A missing or empty name falls back to STORE_DEFAULT_FILENAME, so saveCache and
            // loadCache always get a non-empty name here.
            if ((fileName == null) || (fileName.length() == 0))
                fileName = STORE_DEFAULT_FILENAME;
            saveCache(fileName);
        }
        else if (action.equals(LOAD_CACHE_ACTION)) {
            String fileName = intent.getStringExtra(STORE_FILENAME);
            if ((fileName == null) || (fileName.length() == 0))
                fileName = STORE_DEFAULT_FILENAME;
            loadCache(fileName);
        }
        else if (action.equals(SET_ITEM_ACTION)) {
            // nothing to do
        }
        else if (action.equals(DOWNLOAD_ACTION)) {
            // Get the from URI
            String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");
            // Both flags default to false when the extra is absent.
            boolean overwrite = intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);

            startDownload(fromUri, overwrite, autoplay);
        }
        else if (action.equals(DELETE_ACTION)) {
            // Get the from URI
            String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");

            deleteCache(fromUri);
        }

        // Not restarted if the process is killed
        return START_NOT_STICKY;
    }

    //-----------------------------------------------------------------------------------------
    /// Called when all communications with an activity have been disconnected. Most likely called when the activity is destroyed.
    ///   - Parameters:
    ///        intent - incoming intent
    ///
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later clients instead of onBind.
        return true; // Allow rebind
    }

    //=============================================================== AudioCacheStore Impl =================================================================

    @Override
    public final CacheItem getItem(String uri) {
        // Each getter below returns an empty item, NONE, an empty string or false once the cache
        // has been released. Each setter then does nothing.
        return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final CacheStatus getStatus(String uri) {
        return (cache != null) ? cache.getStatus(uri) : CacheStatus.NONE;
    }

    @Override
    public final String getCacheDirPath() {
        return (cache != null) ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean hasItem(String uri) {
        return (cache != null) ? cache.hasItem(uri) : false;
    }

    @Override
    public final boolean isCached(String uri) {
        return (cache != null) ? cache.isCached(uri) : false;
    }

    @Override
    public final String getTempPath(String uri) {
        return (cache != null) ? cache.getTempPath(uri) : "";
    }
    @Override
    public final String getDownloadPath(String uri) {
        return (cache != null) ? cache.getDownloadPath(uri) : "";
    }

    @Override
    public final String getPath(String uri) {
        return (cache != null) ? cache.getPath(uri) : "";
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) cache.setPath(uri, path);
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        if (cache != null) cache.setCached(uri, cached);
    }

    @Override
    public final void setStatus(String uri, CacheStatus status) {
        if (cache != null) cache.setStatus(uri, status);
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) cache.setProgress(uri, progress);
    }

    @Override
    public final void setProgressAndStatus(String uri, int progress, CacheStatus status) {
        if (cache != null) cache.setProgressAndStatus(uri, progress, status);
    }

    /**
     * Returns true when the file is already cached and present, or when a download was handed to
     * FileDownloader. Returns false for a null or empty URI, a released cache, or no connectivity.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if ((cache == null) || (fromUri == null) || (fromUri.length() == 0))
            return false;

        // If not overwriting and already in cache, mark it ready and return true
        if (!overwrite && cache.isCached(fromUri)) {

            String toPath = cache.getPath(fromUri);
            // The cached flag alone is not enough. If the file is gone from storage, the item is
            // downloaded again.
            if (new File(toPath).exists()) {

                cache.setStatus(fromUri, CacheStatus.READY);

                // Broadcast a message letting listeners know the file is already in the cache
                Intent intent = new Intent();
                intent.setAction(AudioCacheService.ALREADYINCACHE_ACTION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(AudioCacheService.DOWNLOADED_FROM_PATH, fromUri);
                intent.putExtra(AudioCacheService.DOWNLOADED_TO_PATH, toPath);
                intent.putExtra(AudioCacheService.DOWNLOADED_AUTOPLAY, autoplay);
                this.sendBroadcast(intent);

                return true;
            }
        }

        // Without connectivity, the item status is left unchanged and nothing is queued.
        if (ConnectivityChecker.isAvailable()) {

            // Update the cache item status with no progress
            cache.setStatus(fromUri, CacheStatus.QUEUED);

            // Make sure the relative folder exists
            new File(cache.getCacheDirPath()).mkdirs();

            // Set the toPath in the cache item
            String toPath = cache.getDownloadPath(fromUri);
            cache.setPath(fromUri, toPath);


            Intent i = new Intent(this, FileDownloader.class);
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", fromUri);
            // The path is read back from the cache, so the downloader writes exactly where the
            // store will look.
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.TO_PATH", cache.getPath(fromUri));
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.ACCEPT_HEADER", "audio/*");
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", autoplay);
            // The downloader always receives false here. The caller's overwrite flag only decides
            // whether the cache check above is skipped.
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.OVERWRITE", false);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            // Responses of type text/html are listed as unacceptable, so a web page served in
            // place of audio is not stored as a cached file.
            unacceptableMimeTypes.add("text/html");
            i.putStringArrayListExtra("com.teldelor.ihab.tawfiq01.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            startService(i);

            return true;
        }
        return false;
    }

    /**
     * Switches the active cache file. With none loaded, it loads directly. With a different one
     * loaded, it saves that one first, and the saver receiver starts the pending load when the
     * save ends, whether it succeeded, was cancelled or failed. Asking for the file already loaded
     * only clears any pending request.
     */
    public final void requestLoad(String fileName) {
        if ((fileName != null)&&(fileName.length() > 0)) {

            // If no cache is loaded, load it now
            if ((cacheFileName == null) || (cacheFileName.length() == 0)){
                loadCache(fileName);
            }
            // If another cache is loaded, archive it first
            else if (!fileName.equals(cacheFileName)) {
                pendingFileName = fileName; // After cache is saved, we will load the pending cache

                // Archive the previous cache
                saveCache(cacheFileName);
            }
            else {
                pendingFileName = "";
            }
        }
    }

    public final void cancelDownload(String fromUri) {
        if ((cache == null) || (fromUri == null) || (fromUri.length() == 0))
            return;

        CacheStatus status = cache.getStatus(fromUri);
        // Only an active download gets a cancel request; QUEUED items get none.
        if (status == CacheStatus.QUEUED) {
            // queued downloads are left alone
        }
        else if (status == CacheStatus.DOWNLOADING) {

            Intent i = new Intent("com.teldelor.ihab.tawfiq01.FileDownloader.action.CANCEL",
                    null, getApplicationContext(), FileDownloader.class);
            i.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", fromUri);
            startService(i);
        }

    }

    public final boolean deleteCache(String fromUri) {
        // Returns false and does nothing for a released cache, a null or empty URI, no
        // connectivity, or an item not marked cached. Otherwise returns true, even though the file
        // deletion runs later in CacheFileTask.
        if ((cache == null) || (fromUri == null) || (fromUri.length() == 0) || (!ConnectivityChecker.isAvailable()) || (!cache.isCached(fromUri)))
            return false;
        else {
            String file = cache.getPath(fromUri);
            if ((file != null)&&(file.length() > 0)) {
                if (new File(file).exists()) {
                    new CacheFileTask(new CacheFileCallback(this, fromUri, file)).execute(file);
                } else {
                    // If file doesn't exist, unmark it as cached and set status
                    cache.setCached(fromUri, false);
                    cache.setStatus(fromUri, CacheStatus.READY);
                }
            }
        }
        return true;
    }

    //=================================================================== Static Members ====================================================================
    public static final String DOWNLOADED_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED";
    public static final String DOWNLOADING_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING";
    public static final String STATUS_CHANGE_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE";
    public static final String CANCELLED_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED";
    public static final String DELETED_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED";
    public static final String ERRORRAISED_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR";
    public static final String ALREADYINCACHE_ACTION ="com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE";

    public static final String CACHE_SAVED_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.broadcast.SAVED";
    public static final String CACHE_LOADED_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.broadcast.LOADED";

    public static final String START_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.START";

    public static final String SAVE_CACHE_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.SAVE_CACHE";
    public static final String LOAD_CACHE_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.LOAD_CACHE";
    public static final String SET_ITEM_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.SET_ITEM";
    public static final String DOWNLOAD_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD";
    public static final String DELETE_ACTION = "com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE";

    /**
     * These keys match FileDownloader's extras, so DOWNLOADED_FROM_PATH is the same key as the
     * FROM_URI extra read in onStartCommand.
     */
    public static final String DOWNLOADED_FROM_PATH = "com.teldelor.ihab.tawfiq01.extra.FROM_URI";
    public static final String DOWNLOADED_TO_PATH = "com.teldelor.ihab.tawfiq01.extra.TO_PATH";
    public static final String DOWNLOADED_AUTOPLAY = "com.teldelor.ihab.tawfiq01.extra.AUTOPLAY";
    public static final String EXTRA_FILE = "com.teldelor.ihab.tawfiq01.extra.FILE";
    public static final String STATUS_CHANGE_STATUS = "com.teldelor.ihab.tawfiq01.extra.STATUS";
    public static final String ERRORRAISED_ERROR_MESSAGE = "com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE";
    public static final String STORE_FILENAME = "com.teldelor.ihab.tawfiq01.extra.FILENAME";
    /**
     * Used when a save or load request carries no file name.
     */
    public static final String STORE_DEFAULT_FILENAME = "com.example.player_cache.dat";

}
