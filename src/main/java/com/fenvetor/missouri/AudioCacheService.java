package com.fenvetor.missouri;

import android.app.Service;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that owns the audio cache and wraps it as a TrackInfoTask2. Every
 * delegate method falls back to an empty or default value once cache is null, which happens after
 * onDestroy.
 */
public class AudioCacheService extends Service implements TrackInfoTask2 {
    // The audio cache that this service wraps:
    TrackInfoTask2 cache = new AudioCacheMap();
    CacheListener listener;
    // Keep track of the filename [if any] of the cache that is currently loaded:
    String cacheFileName = "";
    // Keep track of the filename [if any] that is currently in the process of being saved on disk:
    String savingFileName;
    /**
     * Set together with savingFileName. The saver receiver clears both on SAVED, CANCELLED or
     * ERROR, and onCreate and onDestroy reset them.
     */
    boolean saving;
    // Keep track of the filename [if any] that is currently in the process of being loaded from disk:
    String loadingFileName;
    boolean loading;
    // Keep track of the filename [if any] that is currently pending loading from disk:
    String pendingFileName = "";

    // Handler created on the main application thread, so that callbacks can be posted to the main Looper
    private final Handler handler = new Handler();

    // Receivers:
    private AudioCacheServiceAudioCacheSaverReceiver saverReceiver;
    private AudioCacheServiceAudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheServiceFileDownloaderReceiver downloaderReceiver;

    // Register a receiver for this application's own broadcasts only:
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from TIRAMISU, so older releases use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    // Save any cached data that has been loaded or modified to the given file
    private void saveCache(String fileName) {
        // A null or empty name, or a null cache, makes this a silent no-op, and no broadcast is
        // sent.
        if (fileName != null && fileName.length() > 0 && cache != null) {
            // A save already running for the same file absorbs this request. A different file name
            // starts a second save and replaces savingFileName, so only the latest save's result
            // broadcast is matched.
            if (fileName.equals(savingFileName)) {
                // If the cache is already saving then just return
                return;
            }
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            // The cache travels as a parcel extra, so it must be an AudioCacheMap or this cast
            // throws.
            saverIntent.putExtra(AUDIO_CACHE_EXTRA, (AudioCacheMap)cache);
            saverIntent.putExtra(FILENAME_EXTRA, fileName);
            // The in-progress state is recorded before the saver starts, so a repeated request for
            // the same file is dropped.
            saving = true;
            savingFileName = fileName;
            this.startService(saverIntent);
        }
    }

    // Broadcast the save:
    final void broadcastSaved(String localFileName) {
        // Broadcast to the App a message that the audio cache was successfully saved:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILENAME_EXTRA, localFileName);
        sendBroadcast(broadcast);
    }

    // Load the cached data from the given file
    final void loadCache(String fileName) {
        // The same guards as saveCache apply: an empty name or null cache does nothing.
        if (fileName != null && fileName.length() > 0 && cache != null) {
            // A load already running for the same file absorbs this request. The loader receiver
            // clears loadingFileName on LOADED, CANCELLED or ERROR.
            if (fileName.equals(loadingFileName)) {
                // If the cache is already being loaded then just return
                return;
            }
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra(FILENAME_EXTRA, fileName);
            loading = true;
            loadingFileName = fileName;
            this.startService(loaderIntent);
            // Whenever we initiate a new load operation, clear the same pending operation:
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    // Broadcast the load:
    final void broadcastLoaded(String localFileName) {
        // Broadcast to the App a message that the audio cache was successfully loaded:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILENAME_EXTRA, localFileName);
        sendBroadcast(broadcast);
    }

    // Broadcast that a save or load of the cache was cancelled:
    final void broadcastCancelled(String localFileName) {
        // Broadcast to the App a message that the audio cache operation was canceled:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILENAME_EXTRA, localFileName);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloaded(String remoteUri, String localFile, boolean playOnLoad) {
        // Broadcast to the App a message that the audio has been successfully downloaded:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FROM_URI_EXTRA, remoteUri);
        broadcast.putExtra(TO_PATH_EXTRA, localFile);
        broadcast.putExtra(AUTOPLAY_EXTRA, playOnLoad);
        sendBroadcast(broadcast);
    }

    final void broadcastDeleted(String remoteUri, String localFile) {
        // Broadcast to the App a message that the audio has been successfully deleted:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_DELETED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FROM_URI_EXTRA, remoteUri);
        broadcast.putExtra(TO_PATH_EXTRA, localFile);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloading(String remoteUri, String localFile) {
        // Broadcast to the App a message that the audio is being downloaded:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_DOWNLOADING);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FROM_URI_EXTRA, remoteUri);
        broadcast.putExtra(TO_PATH_EXTRA, localFile);
        sendBroadcast(broadcast);
    }

    final void broadcastAlreadyInCache(String remoteUri, String localFileName, boolean playOnLoad) {
        // Broadcast to the App a message that the audio is already in the cache:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ALREADY_IN_CACHE);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FROM_URI_EXTRA, remoteUri);
        broadcast.putExtra(TO_PATH_EXTRA, localFileName);
        broadcast.putExtra(AUTOPLAY_EXTRA, playOnLoad);
        sendBroadcast(broadcast);
    }

    final void broadcastErrorMessage(String remoteUri, String message) {
        // Broadcast to the App a message that an error occurred:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(ERROR_MESSAGE_EXTRA, message);
        broadcast.putExtra(FILE_EXTRA, remoteUri);
        sendBroadcast(broadcast);
    }

    final void broadcastStatusChange(String remoteUri, CacheState status) {
        // Broadcast to the App a message that the status of an item changed:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_STATUS_CHANGE);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(STATUS_EXTRA, status.name());
        broadcast.putExtra(FILE_EXTRA, remoteUri);
        sendBroadcast(broadcast);
    }

    final void broadcastError() {
        // Broadcast to the App a message that an error occurred:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // no file is associated with this error:
        broadcast.putExtra(FILE_EXTRA, "");
        sendBroadcast(broadcast);
    }

    //*************************************** TrackInfoTask2 *************************************

    @Override
    public final CacheItem getItem(String trackUri) {
        if (cache != null) {
            return cache.getItem(trackUri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String trackUri) {
        if (cache != null) {
            return cache.hasItem(trackUri);
        }
        return false;
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getCacheDirectory();
        }
        return "";
    }

    @Override
    public final String getFilePath(String trackUri) {
        if (cache != null) {
            return cache.getFilePath(trackUri);
        }
        return "";
    }

    @Override
    public final String getFileName(String trackUri) {
        if (cache != null) {
            return cache.getFileName(trackUri);
        }
        return "";
    }

    @Override
    public final String generatePath(String trackUri) {
        if (cache != null) {
            return cache.generatePath(trackUri);
        }
        return "";
    }

    @Override
    public final boolean isCached(String trackUri) {
        if (cache != null) {
            return cache.isCached(trackUri);
        }
        return false;
    }

    @Override
    public final CacheState getStatus(String trackUri) {
        if (cache != null) {
            return cache.getStatus(trackUri);
        }
        return CacheState.NONE;
    }

    @Override
    public final void setDownloaded(String trackUri, boolean isDownloaded) {
        if (cache != null) {
            cache.setDownloaded(trackUri, isDownloaded);
        }
    }

    @Override
    public final void setStatus(String trackUri, CacheState status) {
        if (cache != null) {
            cache.setStatus(trackUri, status);
        }
    }

    @Override
    public final void setProgressAndStatus(String trackUri, int percentage, CacheState status) {
        if (cache != null) {
            cache.setProgressAndStatus(trackUri, percentage, status);
        }
    }

    @Override
    public final void setFilePath(String trackUri, String localPath) {
        if (cache != null) {
            cache.setFilePath(trackUri, localPath);
        }
    }

    @Override
    public final void setProgress(String trackUri, int percentage) {
        if (cache != null) {
            cache.setProgress(trackUri, percentage);
        }
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    // Broadcast to the application that some error occurred involving a certain file name:
    final void broadcastErrorFile(String fileName) {
        // Broadcast to the App a message that an error occurred:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILE_EXTRA, fileName);
        sendBroadcast(broadcast);
    }

    // Switch to the given cache file: if another cache file is in use, save it first and load
    // the requested one once the save has finished:
    public final void requestPlayback(String trackUri) {
        // Despite the parameter name, this value is used as a cache file name.
        if (trackUri == null || trackUri.length() == 0) {
            return;
        }
        // With no cache file loaded there is nothing to save first, so the requested file loads at
        // once.
        if (cacheFileName == null || cacheFileName.length() == 0) {
            // If no file is currently in use, then go ahead and load what was requested
            loadCache(trackUri);
        }
        else {
            // For example, with cacheFileName "a" and a request for "b", "b" waits in
            // pendingFileName until the save of "a" ends. The saver receiver starts the load after
            // success, cancel or error alike.
            if (!trackUri.equals(cacheFileName)) {
                // Save the current cache first, and queue the requested file to be loaded from disk
                pendingFileName = trackUri;
                // If a save of this same file is already running, saveCache returns early and the
                // pending file is loaded when that save ends.
                saveCache(cacheFileName);
            } else {
                // The requested file is already loaded, so any earlier queued switch is dropped.
                pendingFileName = "";
            }
        }
    }

    // Download the supplied uri, unless it is already cached and overwrite is not requested:
    public final boolean download(String trackUri, boolean overwrite, boolean playOnLoad) {
        // Returns false with no broadcast for a null cache or an empty URI.
        if (cache == null || trackUri == null || trackUri.length() <= 0) {
            return false;
        }
        // Download if the track is not cached or overwrite is specified:
        if (overwrite || !cache.isCached(trackUri)) {
            // Without a network, nothing is started and the item's status stays as it was.
            if (!NetworkState.isAvailable(this)) {
                return false;
            }
            // QUEUED is set before the downloader starts. cancelDownload ignores items still in
            // this state.
            cache.setStatus(trackUri, CacheState.QUEUED);
            // launch a FileDownloader service for this trackUri
            // Create the output directory if it hasn't already been created:
            String destDir = cache.getCacheDirectory();
            File d = new File(destDir);
            // The mkdirs result is ignored; it is false when the directory already exists.
            d.mkdirs();
            String fileName = cache.generatePath(trackUri);
            // The generated path is stored first so that the TO_PATH extra below is read back from
            // the cache.
            cache.setFilePath(trackUri, fileName);
            Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra(FROM_URI_EXTRA, trackUri);
            downloadIntent.putExtra(TO_PATH_EXTRA, cache.getFilePath(trackUri));
            downloadIntent.putExtra("com.fenvetor.missouri.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra(AUTOPLAY_EXTRA, playOnLoad);
            // The downloader always receives false here. The overwrite argument only decides
            // whether a download is started at all.
            downloadIntent.putExtra(OVERWRITE_EXTRA, false);
            ArrayList<String> unacceptable = new ArrayList<String>();
            // Responses of type text/html are listed as unacceptable for an audio download.
            unacceptable.add("text/html");
            downloadIntent.putStringArrayListExtra("com.fenvetor.missouri.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
            // call startService here
            startService(downloadIntent);
            return true;
        } else {
            // The item is already stored and overwrite is false:
            // verify that the target audio file is actually still there:
            String fileName = cache.getFilePath(trackUri);
            File f = new File(fileName);
            // The item is only marked READY and reported as ALREADY_IN_CACHE when its file really
            // exists on disk.
            if (f.exists()) {
                cache.setStatus(trackUri, CacheState.READY);
                broadcastAlreadyInCache(trackUri, fileName, playOnLoad);
                return true;
            }
            else {
                // Cached file doesn't even exist -- trigger a download:
                return download(trackUri, true, playOnLoad);
            }
        }
    }

    // Allow async cancellation of an in progress download:
    public final void cancelDownload(String trackUri) {
        if (cache == null || trackUri == null || trackUri.length() == 0) {
            return;
        }
        CacheState status = cache.getStatus(trackUri);
        // Only a DOWNLOADING item gets a cancel request. QUEUED and every other state are left
        // untouched.
        if (status != CacheState.QUEUED) {
            if (status == CacheState.DOWNLOADING) {
                // The cancel goes to the FileDownloader service as a start request, identified by
                // the track URI.
                Intent cancel = new Intent("com.fenvetor.missouri.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancel.putExtra(FROM_URI_EXTRA, trackUri);
                startService(cancel);
            }
        }
    }

    // Delete the cached file of the given URI, if any, and update the cache on completion:
    public final boolean deleteItem(String fromUri) {
        // Returns false for a null cache, an empty URI, no network, or an item that is not cached.
        if (cache == null || fromUri == null || fromUri.length() == 0) {
            // If the cache doesn't exist or the fromUri is invalid, then ignore
            return false;
        } else if (!NetworkState.isAvailable(this)) {
            return false;
        } else if (!cache.isCached(fromUri)) {
            return false;
        }
        String localFile = cache.getFilePath(fromUri);
        // With an empty stored path, nothing is deleted and the item is left unchanged, yet true
        // is still returned.
        if (localFile == null || localFile.length() <= 0) {
            // The file path is invalid
        } else {
            // Verify that the target file is actually there:
            File f = new File(localFile);
            if (f.exists()) {
                // execute a FileDeleteTask with the supplied callback
                FileDeleteTask updater = new FileDeleteTask(new DeleteCallback(this, fromUri, localFile));
                // Deletion runs asynchronously, and DeleteCallback receives the URI and path to
                // update the cache afterwards.
                updater.execute(localFile);
            } else {
                // Cached file doesn't even exist -- update the cache immediately:
                cache.setDownloaded(fromUri, false);
                cache.setStatus(fromUri, CacheState.READY);
            }
        }
        return true;
    }

    //************************** Service overrides*********************************************

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder around this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later clients instead of onBind.
        return true;
    }

    @Override
    public void onCreate() {
        // A null cache or the shared instance is replaced with a private map, so the listener
        // below is never attached to AudioCacheMap.sharedInstance.
        if (cache == null || cache == AudioCacheMap.sharedInstance) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));
        // When the actual service is created, start listening for audio file downloads so that
        // the Application can be updated when the file finishes downloading:
        if (downloaderReceiver == null) {
            final String downloadedAction = "com.fenvetor.missouri.FileDownloader.broadcast.DOWNLOADED";
            final String cancelAction = "com.fenvetor.missouri.FileDownloader.broadcast.CANCELLED";
            final String errorAction = "com.fenvetor.missouri.FileDownloader.broadcast.ERROR";
            final String progressAction = "com.fenvetor.missouri.FileDownloader.broadcast.DOWNLOADING";
            IntentFilter filter = new IntentFilter(downloadedAction);
            filter.addAction(progressAction);
            filter.addAction(cancelAction);
            filter.addAction(errorAction);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheServiceFileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            final String savedAction = "com.fenvetor.missouri.AudioCacheSaver.broadcast.SAVED";
            final String cancelAction = "com.fenvetor.missouri.AudioCacheSaver.broadcast.CANCELLED";
            final String errorAction = "com.fenvetor.missouri.AudioCacheSaver.broadcast.ERROR";
            IntentFilter filter = new IntentFilter(savedAction);
            filter.addAction(cancelAction);
            filter.addAction(errorAction);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheServiceAudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, filter);
                // No save result can arrive from before registration, so stale in-progress state
                // is cleared.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            final String loadedAction = "com.fenvetor.missouri.AudioCacheLoader.broadcast.LOADED";
            final String cancelAction = "com.fenvetor.missouri.AudioCacheLoader.broadcast.CANCELLED";
            final String errorAction = "com.fenvetor.missouri.AudioCacheLoader.broadcast.ERROR";
            IntentFilter filter = new IntentFilter(loadedAction);
            filter.addAction(cancelAction);
            filter.addAction(errorAction);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheServiceAudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, filter);
                // No load result can arrive from before registration, so stale in-progress state
                // is cleared.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cache is nulled. Their handlers dereference
        // service.cache without a null check.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Save the audio cache silently
        saveCache(cacheFileName);
        if (cache != null) {
            cache.setListener(null);
        }
        // From here on the TrackInfoTask2 delegates return their defaults: empty strings, false,
        // NONE and CacheItem.empty().
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent must carry one of the ACTION_ constants, because a null action throws
        // on the equals call below.
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // when just starting, do nothing
        }
        else if (action.equals(ACTION_SAVE_CACHE)) {
            String fileName = intent.getStringExtra(FILENAME_EXTRA);
            if (fileName == null || fileName.length() == 0) {
                // A missing or empty file name falls back to DEFAULT_CACHE_FILENAME.
                fileName = DEFAULT_CACHE_FILENAME;
            }
            saveCache(fileName);
        }
        else if (action.equals(ACTION_LOAD_CACHE)) {
            String fileName = intent.getStringExtra(FILENAME_EXTRA);
            if (fileName == null || fileName.length() == 0) {
                fileName = DEFAULT_CACHE_FILENAME;
            }
            loadCache(fileName);
        }
        else if (action.equals(ACTION_SET_ITEM)) {
            // setting an item is not handled here, do nothing
        }
        else if (action.equals(ACTION_DOWNLOAD)) {
            String trackUri = intent.getStringExtra(FROM_URI_EXTRA);
            boolean overwrite = intent.getBooleanExtra(OVERWRITE_EXTRA, false);
            boolean playOnLoad = intent.getBooleanExtra(AUTOPLAY_EXTRA, false);
            download(trackUri, overwrite, playOnLoad);
        }
        else if (action.equals(ACTION_DELETE)) {
            String trackUri = intent.getStringExtra(FROM_URI_EXTRA);
            deleteItem(trackUri);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }

    // Service commands
    public static final String ACTION_START = "com.fenvetor.missouri.AudioCache.action.START";
    public static final String ACTION_LOAD_CACHE = "com.fenvetor.missouri.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SAVE_CACHE = "com.fenvetor.missouri.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_DOWNLOAD = "com.fenvetor.missouri.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.fenvetor.missouri.AudioCache.action.DELETE";
    public static final String ACTION_SET_ITEM = "com.fenvetor.missouri.AudioCache.action.SET_ITEM";
    // Default cache file name:
    private static final String DEFAULT_CACHE_FILENAME = "com.fenvetor.missouri_cache.dat";
    // Relevant Extras
    static final String FROM_URI_EXTRA = "com.fenvetor.missouri.extra.FROM_URI";
    static final String TO_PATH_EXTRA = "com.fenvetor.missouri.extra.TO_PATH";
    static final String AUTOPLAY_EXTRA = "com.fenvetor.missouri.extra.AUTOPLAY";
    private static final String OVERWRITE_EXTRA = "com.fenvetor.missouri.extra.OVERWRITE";
    static final String ERROR_MESSAGE_EXTRA = "com.fenvetor.missouri.extra.ERROR_MESSAGE";
    public static final String FILENAME_EXTRA = "com.fenvetor.missouri.extra.FILENAME";
    public static final String AUDIO_CACHE_EXTRA = "com.fenvetor.missouri.extra.AUDIO_CACHE";
    private static final String FILE_EXTRA = "com.fenvetor.missouri.extra.FILE";
    public static final String STATUS_EXTRA = "com.fenvetor.missouri.extra.STATUS";

    // Broadcast prefix and specific messages:
    public static final String BROADCAST_PREFIX = "com.fenvetor.missouri.AudioCache.broadcast";
    public static final String BROADCAST_ACTION_SAVED = BROADCAST_PREFIX + ".SAVED";
    public static final String BROADCAST_ACTION_LOADED = BROADCAST_PREFIX + ".LOADED";
    public static final String BROADCAST_ACTION_CANCELLED = BROADCAST_PREFIX + ".CANCELLED";
    public static final String BROADCAST_ACTION_ALREADY_IN_CACHE = BROADCAST_PREFIX + ".ALREADY_IN_CACHE";
    public static final String BROADCAST_ACTION_ERROR = BROADCAST_PREFIX + ".ERROR";
    public static final String BROADCAST_ACTION_DOWNLOADING = BROADCAST_PREFIX + ".DOWNLOADING";
    public static final String BROADCAST_ACTION_DOWNLOADED = BROADCAST_PREFIX + ".DOWNLOADED";
    public static final String BROADCAST_ACTION_DELETED = BROADCAST_PREFIX + ".DELETED";
    public static final String BROADCAST_ACTION_STATUS_CHANGE = BROADCAST_PREFIX + ".STATUS_CHANGE";

}
