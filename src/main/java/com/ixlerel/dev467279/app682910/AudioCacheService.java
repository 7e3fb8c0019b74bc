/*
 * Keeps a per-URI record of downloaded audio in one active AudioCacheMap, chosen by the cache file
 * name in currentFile, and drives four helper services by intent: FileDownloader fetches files,
 * AudioCacheLoader and AudioCacheSaver read and write a named map, and AudioCacheUpdater records a
 * finished download for a map that is no longer active. Their replies come back as local
 * broadcasts to four inner receivers, which update the active map and re-announce results as
 * AudioCache.broadcast.* events. Maps are published by name in the static cacheMaps registry, and
 * only names travel in the helper intents. Each counted download raises activeCount and enters the
 * foreground, and each terminal reply calls finishOne, which at zero saves pending changes and
 * leaves the foreground. loadingFile and savingFile keep one load and one save per name in flight,
 * and lastModified, lastSaved and savingModified decide whether a save is still owed.
 */
package com.ixlerel.dev467279.app682910;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.ixlerel.dev467279.app682910.AudioCacheMap.DeleteCallback;
import com.ixlerel.dev467279.app682910.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Fixed size argument given to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize()
    {
        return 1024;
    }

    /**
     * In-process bus used both to receive the helper services' replies and to send this service's
     * own events; it is set in onCreate, so no receiver or broadcast helper may run before that.
     */
    LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and reused, so foreground start and progress updates
     * all change the same notification.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * URIs whose download this service is tracking and has not yet seen finish; removeQueued drops
     * the set to null once it empties, which is why isQueued checks for null.
     */
    private Set<String> queuedUrls;
    /**
     * Number of download() calls not yet balanced by finishOne; while it is above zero the service
     * stays in the foreground.
     */
    private int activeCount;

    /**
     * Creates the notification channel, makes sure an active map exists, and registers the four
     * receivers. Each receiver is registered only while its field is null, and onDestroy nulls it
     * after unregistering, so registrations are never doubled.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // The channel id "audio_cache" must match the one passed to NotificationCompat.Builder in
        // getNotificationBuilder. Low importance, no badge, no lights, no vibration, and hidden on
        // the lock screen keep the download notification quiet.
        if (Build.VERSION.SDK_INT >= 26) {
            // Create the NotificationChannel, only on API 26+
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("audio_cache", name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer already builds a map, but onDestroy sets the field to null. This
        // covers null and the shared EMPTY map, so later calls always work on a map of this
        // service's own.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
        }
        // The field initializer passes deleteCallback, which is declared earlier in the class and
        // so is already set when it runs. The status listener is attached only here, so every
        // status change reaches statusListener.
        cacheMap.statusListener = statusListener;

        if (downloaderReceiver == null) {
            // One filter for all five downloader actions. The DEFAULT category lets intents that
            // carry that category still match, since a filter accepts an intent only if it lists
            // every category the intent has.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // savingFile starts as null. Setting it to "" means no save looks in flight, and
                // startSaver compares against it.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // loadingFile starts as null as well; "" means no load is in flight, so loadCache
                // will accept any name.
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered first, so no helper reply can change state during teardown.
     * saveIfChanged runs after savingFile has been reset to "", so the duplicate-save guard in
     * startSaver cannot block this final save of currentFile.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(AudioCacheService.this.downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(AudioCacheService.this.saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(AudioCacheService.this.loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(AudioCacheService.this.updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // The map may remain in the static cacheMaps registry after the service is gone. Detaching
        // both callbacks stops that map from calling back into this destroyed instance.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder built around this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    //region DELETE CALLBACK
    private DeleteCallback deleteCallback = new DeleteCallback() {
        @Override
        public final void onDeleted(String path, String filename, boolean success) {
            if (success) {
                broadcastDeleted(path, filename);
            }
            else {
                broadcastError(path, getString(R.string.unable_to_delete_file, filename));
            }
        }
    };
    //endregion

    //region STATUS LISTENER
    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String file, CacheState status) {
            lastModified = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILE", file);
            localBroadcastManager.sendBroadcast(intent);

            if (listener != null) {
                listener.onStatusChanged(file, status);
            }
        }
    };
    //endregion

    //region BROADCAST RECEIVERS
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * These setters forward to the active map and do nothing once onDestroy has cleared it. The
     * boolean overload of setStatus maps to setCached, not to a CacheState.
     */
    public void setPosition(String file, int position) {
        if (cacheMap != null) {
            cacheMap.setPosition(file, position);
        }
    }

    public void setStatus(String file, boolean status) {
        if (cacheMap != null) {
            cacheMap.setCached(file, status);
        }
    }

    public void setStatus(String file, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(file, status);
        }
    }

    public void setStatus(String file, int position, CacheState fileStatus) {
        if (cacheMap != null) {
            cacheMap.setStatus(file, position, fileStatus);
        }
    }

    private AudioCacheSaverReceiver saverReceiver;

    private AudioCacheLoaderReceiver loaderReceiver;

    private AudioCacheUpdaterReceiver updaterReceiver;
    //endregion

    //region FILE DOWNLOADER RECEIVER
    /**
     * Handles the broadcasts of a background download.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * A broadcast is acted on only when its AUDIO_CACHE_FILENAME stamp equals currentFile or
         * its URI is already in the active map. For example, a download started under file "a"
         * finishes after a switch to "b": the stamp "a" is not current, so unless b's map holds
         * the URI, only the updater path below handles it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.AUDIO_CACHE_FILENAME");
            // isCurrent is false when the stamp is missing, which download() avoids by always
            // stamping currentFile.
            boolean isCurrent = filename != null && filename.equals(currentFile);

            // DOWNLOADING also adds the URI to queuedUrls, so a download this service did not
            // start itself still gets finishOne on its terminal broadcast. Adding a URI that is
            // already queued changes nothing, because the set holds each URI once.
            if ("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cacheMap.contains(uri))) {
                    final String filePath = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH");

                    cacheMap.setStatus(uri, CacheState.DOWNLOADING);

                    addQueued(uri);

                    broadcastDownloading(uri, filePath);
                }
            }

            if ("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || cacheMap.contains(uri)) {
                        final String filePath = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH");

                        // Both calls go through the map, and the status change reaches
                        // statusListener, which marks the cache as modified.
                        cacheMap.setCached(uri, true);
                        cacheMap.setStatus(uri, CacheState.DOWNLOADED);
                        // A download stamped with another cache file is announced and autoplayed
                        // by the updater's SAVED reply; startUpdater skips one stamped with none.
                        final boolean announce = isCurrent || filename == null || filename.length() <= 0;
                        // The autoplay PendingIntent is fired only for an announced download; a
                        // cancelled PendingIntent is ignored, so a failed autoplay never stops the
                        // rest of this handler.
                        boolean autoplay = announce && intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // do nothing
                                }
                            }
                        }

                        // queued has to be read before removeQueued, since removal would make
                        // isQueued false. A current download counts as queued even when it is not
                        // in the set, so it is always balanced by finishOne.
                        boolean queued = isCurrent || isQueued(uri);
                        removeQueued(uri);
                        if (announce) {
                            broadcastDownloaded(uri, filePath);
                        }
                        if (queued) {
                            finishOne();
                        }
                    }
                    // Any download stamped with another file is handed to the updater, even if the
                    // active map also took it above. startUpdater returns at once when the stamp
                    // is null or empty. For a stamp "a" while "b" is active and b's map lacks the
                    // URI, the URI stays queued until the updater's SAVED reply removes it and
                    // calls finishOne.
                    if (!isCurrent) {
                        final String filePath = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH");
                        startUpdater(AudioCacheService.this, filename, uri, filePath, intent);
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Progress redraws the foreground notification under the same id that
                // startForegroundWith used, showing only the last part of TO_PATH.
                // NotificationCompat.Builder.setProgress takes ints, so the long byte counts are
                // cast.
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cacheMap.contains(uri))) {
                    final long downloadedBytes = intent.getLongExtra("com.ixlerel.dev467279.app682910.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.ixlerel.dev467279.app682910.extra.TOTAL_BYTES", 0);
                    final String filePath = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH");
                    String text = "";
                    if (filePath != null) {
                        // For "/data/files/cache/a.mp3" fileNameOf gives "a.mp3".
                        String _filename = fileNameOf(filePath);
                        text = _filename;
                    }
                    Notification notification = getNotificationBuilder()
                            .setContentText(text)
                            .setProgress((int)totalBytes, (int)downloadedBytes, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cacheMap.contains(uri))) {
                    // A cancel ends the download, so a tracked or current URI is dropped and the
                    // active count balanced.
                    cacheMap.setStatus(uri, CacheState.CANCELLED);

                    if (isCurrent || isQueued(uri)) {
                        removeQueued(uri);
                        finishOne();
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cacheMap.contains(uri))) {
                    cacheMap.setStatus(uri, CacheState.ERROR);

                    // With a message the ERROR event names the URI; without one, the no-argument
                    // broadcastError sends an empty FILE extra.
                    final String errorMessage = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        broadcastError(uri, errorMessage);
                    }
                    else {
                        broadcastError();
                    }

                    if (isCurrent || isQueued(uri)) {
                        removeQueued(uri);
                        finishOne();
                    }
                }
            }
        }
    }
    //endregion

    //region AUDIO CACHE LOADER RECEIVER
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * LOADED has two modes. With MERGE_AND_DELETE, sent by mergeCacheFile, the loaded map is
         * folded into the active one by mergeAndDelete. Otherwise it completes a plain load, which
         * is applied only if its name is still currentFile; a load that finishes after a switch to
         * another file is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");

                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // LOADED is announced only when mergeAndDelete reports a merge; it returns
                        // false for the current file or when no map is registered under the name.
                        if (mergeAndDelete(AudioCacheService.this, filename)) {
                            lastModified = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else {
                        if (filename.equals(currentFile)) {
                            // restore is true, so if a map is registered under this name, the
                            // entries held in memory while the load ran are merged into it before
                            // it becomes active.
                            selectCacheMap(filename, true);
                            if (filename.equals(pendingFile)) {
                                pendingFile = "";
                            }
                            lastModified = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFile = "";
                        }
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                // Replies are matched against loadingFile, so a late reply for a load that is no
                // longer in flight is ignored.
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", false);
                // For a merge the name is flagged in preferences, so mergeCacheFile will not try
                // it again; for a plain load the failure is announced instead.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", false);
                // Errors during a merge are dropped without any event or flag, so the same name
                // can be merged again later.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
        }
    }
    //endregion

    //region AUDIO CACHE SAVER RECEIVER
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    // lastSaved takes the lastModified captured when the save began, not the
                    // current time. For example, a save starts at lastModified 100, a status
                    // change at 150 arrives during the save, and SAVED sets lastSaved to 100;
                    // since 150 > 100, the later change still counts as unsaved.
                    lastSaved = savingModified;
                    broadcastSaved(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    // Cancel and error leave lastSaved as it is, so the changes stay unsaved and
                    // the next saveIfChanged retries.
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }
    //endregion

    //region AUDIO CACHE UPDATER RECEIVER
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // do nothing
                            }
                        }
                    }

                    // DOWNLOADED is announced either way, but finishOne runs only while the key is
                    // still queued. Trace: stamp "a", "b" active and b's map holds the URI. The
                    // DOWNLOADED handler already removed it and called finishOne, so here it is
                    // only announced and the count is never lowered twice.
                    if (isQueued(key)) {
                        removeQueued(key);
                        broadcastDownloaded(key, path);
                        finishOne();
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Updater cancel and error send no event and only balance the count for a key
                    // still queued.
                    if (isQueued(key)) {
                        removeQueued(key);
                        finishOne();
                    }
                }
            }
            else
            if ("com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isQueued(key)) {
                        removeQueued(key);
                        finishOne();
                    }
                }
            }
        }
    }
    //endregion

    //-------------------------------------------------------
    // AUDIO CACHE SERVICE
    //-------------------------------------------------------

    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Public static registry of maps by cache file name, created on first put and shared by every
     * instance in the process. ConcurrentHashMap does not accept null values, so a null map
     * removes the entry. Empty names are ignored.
     */
    public static void putCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0) return;
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) return;
        if (cacheMap != null) {
            cacheMaps.put(filename, cacheMap);
        }
        else {
            cacheMaps.remove(filename);
        }
    }
    /**
     * Returns null for an empty name or before anything has been registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename == null || filename.length() <= 0 || cacheMaps == null) return null;
        return cacheMaps.get(filename);
    }

    /**
     * Name of the cache file whose map is active; "" means none has been chosen yet, which
     * switchCacheFile treats as the first selection.
     */
    private String currentFile = "";
    /**
     * The active map. Every accessor and setter checks it for null, since onDestroy clears it.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
    /**
     * Name of a load to start once the save in flight ends; "" means nothing is deferred.
     */
    private String pendingFile = "";
    /**
     * Name of the load in flight; it holds back a second load of the same name and selects which
     * loader replies are accepted.
     */
    private String loadingFile;
    /**
     * Name of the save in flight; it plays the same role for startSaver and for the saver replies.
     */
    private String savingFile;
    /**
     * lastModified is stamped on each status change or merge, lastSaved on each completed save,
     * and savingModified holds lastModified as it stood when the save in flight began. All three
     * are milliseconds from System.currentTimeMillis.
     */
    private long lastModified;
    private long lastSaved;
    private long savingModified;
    private StatusListener listener;

    /**
     * Stores a "notfound_" + name flag in the private "AudioCacheService" preferences, which
     * mergeCacheFile checks before trying that name. apply() writes in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) return;
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    /**
     * Saves the active map under currentFile only when it is dirty; startSaver ignores an empty
     * name, so nothing is saved before a file has been chosen.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            long now = System.currentTimeMillis();
            saveCache(currentFile);
        }
    }
    private boolean hasUnsavedChanges() {
        // Dirty when a change is newer than the last completed save; for example, lastModified 200
        // and lastSaved 150 mean unsaved.
        return lastModified > lastSaved;
    }

    /**
     * Makes filename the active file. With no registered map, a fresh empty one is registered and
     * a load started, and the LOADED reply calls this again with restore set. With a registered
     * map, it is adopted; when restore is true, the map that was active is merged into it first,
     * so entries tracked before any file was chosen carry over.
     */
    private void selectCacheMap(String filename, boolean restore) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            // not loaded yet
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);
            loadCache(filename);
        }
        else {
            map.deleteCallback = deleteCallback;
            map.statusListener = statusListener;
            if (restore && cacheMap != null && map != cacheMap) {
                map.merge(cacheMap);
            }
            cacheMap = map;
        }
        // currentFile is set in both branches, so the later LOADED reply passes its currentFile
        // check.
        currentFile = filename;
    }

    /**
     * Folds the map registered under filename into the active file. The active map is merged into
     * the loaded one, and the result becomes active under currentFile, so the next save writes the
     * combined entries. The file on disk is then deleted, the name flagged as not found and its
     * registry entry removed. It returns false, doing nothing, for an empty or current name or
     * when no map is registered.
     */
    private static boolean mergeAndDelete(AudioCacheService service, String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(service.currentFile)) return false;
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap != null) {
            if (cacheMap != null) {
                cacheMap.deleteCallback = service.deleteCallback;
                cacheMap.statusListener = service.statusListener;
                if (cacheMap != service.cacheMap && service.cacheMap != null) {
                    cacheMap.merge(service.cacheMap);
                }
                service.cacheMap = cacheMap;
                // Registered under currentFile, so a save started later through startSaver finds
                // the merged map.
                service.putCacheMap(service.currentFile, service.cacheMap);
            }

            // getFileStreamPath resolves the name inside the app's private files directory.
            final File file = service.getFileStreamPath(filename);
            final String fileName = file.getAbsolutePath();

            if (file.exists()) {
                // the result of the deletion is ignored
                FileDeleteTask.ResultListener listener = new FileDeleteTask.ResultListener() {
                    @Override
                    public final void onResult(boolean result) {
                    }
                };
                new FileDeleteTask(listener).execute(fileName);
            }
            // Flagging the name keeps later mergeCacheFile calls from loading a file that is being
            // deleted.
            markNotFound(service, filename);
            cacheMaps.remove(filename);
            return true;
        }
        return false;
    }

    /**
     * Skips empty names and a repeat of the load already in flight. loadingFile is set before the
     * loader starts so its reply is accepted, and a matching pendingFile is cleared so a finishing
     * save does not start the same load again.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(loadingFile)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        loadingFile = filename;
        startService(intent);
        if (filename.equals(pendingFile)) {
            pendingFile = "";
        }
    }

    /**
     * Always saves the active map, whatever name it is given.
     */
    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * The intent carries only the name, so the map is registered under that name first.
     * savingModified snapshots lastModified for the SAVED reply. The saver is started with
     * startForegroundService, so on Android 8 and later it has to call startForeground itself soon
     * after starting.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0 || cacheMap == null || filename.equals(savingFile)) return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        putCacheMap(filename, cacheMap);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);

        savingFile = filename;
        savingModified = lastModified;
        ContextCompat.startForegroundService(AudioCacheService.this, intent);
    }

    // broadcast notifications

    final void broadcastLoaded(String filename) {
        // Each helper below sends one local broadcast with the DEFAULT category, to match
        // receivers registered the same way as this service's own.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String uri, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by download() in place of DOWNLOADING and DOWNLOADED when the cached file already
     * exists and overwrite is false.
     */
    final void broadcastAlreadyInCache(String uri, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * ERROR with only the FILE extra and no message.
     */
    final void broadcastError(final String file) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used when no single item can be named; the FILE extra is an empty string.
     */
    final void broadcastError() {
        final String file = "";
        broadcastError(file);
    }

    /**
     * Callers pass the URI first and the cached file path second, even though deleteCallback calls
     * its second argument filename.
     */
    final void broadcastDeleted(String uri, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.START")) {

        } else if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }
            loadCache(filename);
        }
        else
        if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT");
            download(uri, overwrite, autoplay, pendingIntent);
        } else if (action.equals("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI");
            deleteCachedFile(uri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public String getCacheDirPath() {
        if (cacheMap != null) {
            return cacheMap.getCacheDir();
        }
        return "";
    }

    @Override
    public boolean contains(String file) {
        if (cacheMap != null) {
            return cacheMap.contains(file);
        }
        return false;
    }

    @Override
    public void cancelDownload(String path) {
        final String uri = path;
        if (cacheMap == null || uri == null || uri.length() <= 0) return;
        CacheState status = cacheMap.getStatus(uri);
        if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
            Intent intent = new Intent("com.ixlerel.dev467279.app682910.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUDIO_CACHE_FILENAME", currentFile);
            startService(intent);
        }
    }

    @Override
    public String getFilePath(String uri) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(uri);
        }
        return "";
    }

    /**
     * Resolves an entry's file name (CacheItem.fileName) to its full path in the cache dir.
     */
    public String getCachedFilePath(String fileName) {
        if (cacheMap != null) {
            return new File(cacheMap.getCacheDir(), fileName).getAbsolutePath();
        }
        return "";
    }

    @Override
    public String getFileName(String file) {
        if (cacheMap != null) {
            return cacheMap.getFileName(file);
        }
        return "";
    }

    @Override
    public CacheItem getItem(String file) {
        if (cacheMap != null) {
            return cacheMap.getItem(file);
        }
        return CacheItem.empty();
    }

    @Override
    public boolean isCached(String file) {
        if (cacheMap != null) {
            return cacheMap.isCached(file);
        }
        return false;
    }

    @Override
    public boolean queueDownload(String uri) {
        return download(uri, false, false, null);
    }

    @Override
    public boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isQueued(uri)) {
            return true;
        }
        final String contentText = "";
        Notification notification = getNotificationBuilder()
                .setContentText(contentText)
                .build();
        startForegroundWith(notification);

        if (cacheMap != null && uri != null && uri.length() > 0) {
            // Without overwrite, an entry marked cached whose file still exists is finished at
            // once with status READY. If the file is missing, the code falls through and downloads
            // it again.
            if (!overwrite && cacheMap.isCached(uri)) {
                String filePath = cacheMap.getFilePath(uri);
                File file = new File(filePath);
                if (file.exists()) {
                    cacheMap.setStatus(uri, CacheState.READY);
                    broadcastAlreadyInCache(uri, filePath);
                    finishOne();
                    return true;
                }
            }
            // When caching is disabled, the map is missing or the URI is empty, the code falls to
            // the end, which balances the count and returns false.
            if (CacheSettings.isCacheEnabled()) {
                cacheMap.setStatus(uri, CacheState.QUEUED);
                final File cacheDir = new File(cacheMap.getCacheDir());
                cacheDir.mkdirs();

                // The target path is stored in the map, then read back for TO_PATH, so the
                // downloader writes where the map expects the file.
                final String cacheTarget = cacheMap.createFilePath(uri);

                cacheMap.setPath(uri, cacheTarget);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", uri);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TO_PATH", cacheMap.getFilePath(uri));
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", autoplay);
                // Stamps the download with currentFile; the receivers compare this stamp to decide
                // between the active map and the updater.
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUDIO_CACHE_FILENAME", currentFile);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // The downloader always gets OVERWRITE false; the overwrite argument only decides
                // whether the cached-file shortcut above is taken. text/html responses are listed
                // as unacceptable.
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev467279.app682910.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                addQueued(uri);
                return true;
            }
        }

        finishOne();
        return false;
    }

    @Override
    public void mergeCacheFile(String filename) {
        if (filename.length() <= 0) return;
        boolean notfound = false;
        if (filename.length() > 0) {
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notfound = prefs.getBoolean("notfound_" + filename, false);
            }
        }
        if (!notfound && !filename.equals(currentFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }

    @Override
    public void switchCacheFile(String filename) {
        if (filename.length() <= 0) return;
        if (cacheMap != null) {
            if (filename.equals(currentFile)) {
                return;
            }
            else {
                if (currentFile == null || currentFile.length() <= 0) {
                    selectCacheMap(filename, true);
                    return;
                }
                putCacheMap(currentFile, cacheMap);
                saveCache(currentFile);
            }
        }
        selectCacheMap(filename, false);
    }

    @Override
    public boolean deleteCachedFile(String uri) {
        if (cacheMap == null || uri == null || uri.length() <= 0
                || !CacheSettings.isCacheEnabled()
                || !cacheMap.isCached(uri)) {
            return false;
        }
        String filePath = cacheMap.getFilePath(uri);
        // An empty stored path leaves the entry as it is and still returns true.
        if (filePath != null && filePath.length() > 0) {
            final String path = uri;
            final String filename = filePath;
            final File file = new File(filePath);
            if (file.exists()) {
                final AudioCacheMap map = cacheMap;
                FileDeleteTask.ResultListener listener = new FileDeleteTask.ResultListener() {
                    @Override
                    public final void onResult(boolean result) {
                        if (result) {
                            map.setCached(path, false);
                            map.setStatus(path, CacheState.READY);
                            broadcastDeleted(path, filename);
                        }
                        else {
                            broadcastError(path, getString(R.string.unable_to_delete_file, filename));
                        }
                    }
                };
                new FileDeleteTask(listener).execute(filePath);
            }
            else {
                cacheMap.setCached(uri, false);
                cacheMap.setStatus(uri, CacheState.READY);
            }
        }
        return true;
    }

    /**
     * Built once with the "audio_cache" channel from onCreate. setOngoing keeps it from being
     * swiped away, and setOnlyAlertOnce stops progress updates from alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Counts one active download and posts the notification under the same id that progress
     * updates use, so they replace it.
     */
    private void startForegroundWith(Notification notification) {
        activeCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private boolean isQueued(String uri) {
        return queuedUrls != null && uri != null && queuedUrls.contains(uri);
    }

    /**
     * The set is created lazily, pairing with removeQueued, which nulls it when empty.
     */
    private void addQueued(String uri) {
        if (queuedUrls == null) {
            queuedUrls = new ArraySet<>();
        }
        queuedUrls.add(uri);
    }

    private void removeQueued(String uri) {
        if (queuedUrls != null) {
            queuedUrls.remove(uri);
            if (queuedUrls.isEmpty()) {
                queuedUrls = null;
            }
        }
    }

    /**
     * The count is clamped at zero so extra calls, such as a terminal broadcast for a download
     * seen only through DOWNLOADING, cannot drive it negative. When the last download ends, a
     * pending save is started and stopForeground(true) removes the notification.
     */
    private void finishOne() {
        activeCount--;

        if (activeCount <= 0) {
            activeCount = 0;

            saveIfChanged();

            stopForeground(true);
        }
    }

    /**
     * Asks AudioCacheUpdater to record a finished download in the map for filename and returns at
     * once if the name, key or path is empty. All extras of the downloader broadcast are copied,
     * so AUTOPLAY and AUTOPLAY_INTENT go with it, and then the name, key and path are set over
     * them.
     */
    private static void startUpdater(AudioCacheService service, String filename, String key, String path, Intent intent) {
        if (filename == null || filename.isEmpty() || key == null || key.isEmpty() || path == null || path.isEmpty()) return;
        Intent updaterIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCacheUpdater.action.SET_DOWNLOADED", null, service.getApplicationContext(), AudioCacheUpdater.class);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            updaterIntent.putExtras(extras);
        }

        updaterIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUDIO_CACHE_FILENAME", filename);
        updaterIntent.putExtra("com.ixlerel.dev467279.app682910.extra.KEY", key);
        updaterIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PATH", path);

        ContextCompat.startForegroundService(service, updaterIntent);
    }

    /**
     * Keeps the text after the last '/', or after the last '\\' when there is no '/'. For example
     * "C:\\x\\a.mp3" gives "a.mp3", and a string with neither separator is returned whole.
     */
    private static String fileNameOf(String filePath) {
        if (filePath == null) return "";
        String filename = filePath;
        int pos = filename.lastIndexOf('/');
        if (pos < 0) {
            pos = filename.lastIndexOf('\\');
        }
        if (pos >= 0) {
            filename = filename.substring(pos+1);
        }
        return filename;
    }
}
