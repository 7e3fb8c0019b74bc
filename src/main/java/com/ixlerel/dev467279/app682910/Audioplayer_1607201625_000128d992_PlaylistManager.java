/*
 * Runs playlist jobs on an IntentService worker thread: LOAD reads a saved playlist from a file,
 * EXPAND rebuilds the current playlist with tracks taken from string-array resources, and SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus both in a volatile
 * field and in private SharedPreferences, so the static isLoading, isBusy and isExpanding checks
 * can read it from any context. Results reach other components through the static currentPlaylist,
 * calls into AudioService, and local broadcasts carrying the file name, playlist id or status
 * name. A CANCEL intent is acted on in onStartCommand on the main thread, so it can flag the
 * loader and builder while a queued job is still running.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607201625_000128d992_PlaylistManager extends
        IntentService {
    /**
     * Name of the SharedPreferences file that holds the persisted status under the key "STATUS";
     * getPrefix returns it with a trailing dot.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager";
    /**
     * Static so a loaded or expanded playlist outlives this service instance; LOAD and EXPAND
     * replace it on success, EXPAND uses it as its base, and SAVE writes it.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel the loader
     * and builder that the worker thread creates.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so once set, every later LOAD
     * or EXPAND job of this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1607201625_000128d992_PlaylistManager() {
        super("Audioplayer_1607201625_000128d992_PlaylistManager");
    }

    /* Create intent to schedule playlist loading. */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent(
                "com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1607201625_000128d992_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
        // read; an intent without this extra gets the one-day default of 86400000 ms in
        // onHandleIntent.
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Opens the file, compares its timestamp with the time taken just before opening, and reads it
     * only if fresh enough. Returns null when the file is stale, missing, failed or cancelled,
     * leaving the reason in status. A cancelled open that has not failed sets no status, so it
     * stays LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                final long time = System.currentTimeMillis();
                playlistLoader.open(this, fileName);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long fileAge = time - playlistLoader.timestamp;
                    // Don't load stale disk-based playlist if a maximum age is set.
                    final boolean stale = maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs);
                    if (!stale) {
                        result = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent checks
                        // for cancellation and sends its broadcast.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // The disk-based playlist doesn't exist.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Disk-based playlist loading error, abort.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Lets callers that hold only a context see the latest persisted state; returns UNKNOWN when
     * nothing was stored yet. The stored text must be a PlaylistStatus constant name, which is
     * what putStatus writes.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getPrefix() {
        return PREFS_NAME + '.';
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty name; otherwise, or when save throws IOException,
     * it ends in ERROR_SAVING with an error broadcast. The return after success keeps that error
     * path from running.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the in-memory value and the value read by
     * readStatus stay the same.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must set the failure status first; the file name
     * and playlist id are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * isBusy counts SAVING and EXPANDING but not LOADING, while isLoading counts LOADING and
     * EXPANDING.
     */
    static boolean isBusy(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, and onHandleIntent runs only after onCreate,
        // so it is set before any job.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only while it is loading or saving and the recorded
        // status is not SAVING; a builder is cancelled only while pending or running.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isLoading() || playlistLoader.isSaving()))
            playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted before the name is validated, so isLoading reports true for the
            // whole job.
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
            final long maxAgeMillisecs = intent.getLongExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            // A missing or empty file name ends in ERROR_LOADING without touching the disk.
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
            // Cancellation from the flag, the loader or the builder outranks any loaded result:
            // currentPlaylist is left as it was and CANCELLED_LOADING is broadcast.
            if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (playlist != null) {
            	if(playlist!=null) {
            		final Intent i = new Intent();
            		i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_LOADED");
            		i.addCategory(Intent.CATEGORY_DEFAULT);
            		currentPlaylist = playlist;
            		i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
            		i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            		broadcastManager.sendBroadcast(i);
            	}
            } else {
            	// Carries the status left by loadPlaylist, for example NOT_FOUND, STALE or
            	// ERROR_LOADING, so receivers can tell why nothing loaded.
            	final Intent i = new Intent();
            	i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            	i.addCategory(Intent.CATEGORY_DEFAULT);
            	i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
            	i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
            	broadcastManager.sendBroadcast(i);
            }
        } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once into a local, so later calls to setCurrentPlaylist don't change the base
            // used by this job.
            final Playlist basePlaylist = currentPlaylist;
            if (basePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String basePlaylistId = basePlaylist.id;
            // Each resource id extra defaults to 0 and goes straight to getStringArray, so the
            // sender must supply ids of string-array resources.
            final int filesResId = intent.getIntExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionResId = intent.getIntExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
            // The save runs only when the flag is set and the name is not ""; a null name still
            // passes this test and then fails inside savePlaylist with ERROR_SAVING.
            final boolean savePlaylist = !"".equals(fileName)
                    && intent.getBooleanExtra(
                    "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist result = null;
            // Cancelled before loading started.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylist.id);
                return;
            } else if (basePlaylist != null) {
                final Resources resources = getResources();
                if (resources != null) {
                    // The new playlist keeps the base id and name, and the lines below copy
                    // author, image URL, description and category, so only the track list comes
                    // from the resources.
                    playlistBuilder = new Playlist.PlaylistBuilder(basePlaylistId, basePlaylist.name);
                    if (playlistBuilder != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        final Playlist.PlaylistBuilder builder = playlistBuilder;
                        builder.author = basePlaylist.author;
                        builder.imageUrl = basePlaylist.imageUrl;
                        builder.description = basePlaylist.description;
                        builder.category = basePlaylist.category;
                        result = builder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A builder cancelled through onStartCommand or onDestroy ends the job as
            // CANCELLED_EXPANDING even if build returned a playlist.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylistId);
                return;
            }
            if (result != null) {
                // EXPANDED is set and AudioService notified before currentPlaylist is replaced and
                // the broadcast sent; a requested save then moves the status to SAVING and on to
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the expanded result.
                AudioService.onPlaylistExpanded(result);
                if (result != null) {
                    final Intent i = new Intent();
                    i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = result;
                    i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", result.id);
                    broadcastManager.sendBroadcast(i);
                }
                if (savePlaylist) {
                    savePlaylist(result, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, basePlaylistId);
            }
        } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever currentPlaylist holds; if no playlist was loaded or expanded,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME"));
        } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }

    /*
     * Cancel any running work when a CANCEL action arrives.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as the intent arrives, before it is queued for the worker, so
        // cancellation reaches a job that is already running.
        if (intent != null && "com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null)
                playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            if (playlistBuilder != null)
                playlistBuilder.cancel();
            // Asks the service to stop, after which onDestroy applies its own cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
