/*
 * Runs playlist requests one at a time on the IntentService worker thread: LOAD reads a cached
 * playlist file, EXPAND rebuilds the current playlist with tracks from string-array resources and
 * can then save it, and SAVE writes the current playlist to a file. CANCEL is caught in
 * onStartCommand on the main thread so it can stop whatever the worker is doing. Each step records
 * a PlaylistStatus both in mStatus and in shared preferences, so the static query helpers can read
 * it from any context. Outcomes go out as local broadcasts, and the playlist being worked on is
 * kept in a static field shared across service instances.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results as local broadcasts.
 */
public class Audioplayer_1587328045_b44cabd3b6_PlaylistManager extends IntentService {

    // action names
    private static final String ACTION_LOAD = "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.SAVE";
    /**
     * onHandleIntent does nothing with this action; it takes effect in onStartCommand, before the
     * intent waits in the worker queue behind earlier work.
     */
    private static final String ACTION_CANCEL = "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.CANCEL";

    // broadcast event names
    private static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * Every broadcast also adds CATEGORY_DEFAULT, so a receiver's IntentFilter must list that
     * category as well as the action to match.
     */
    private static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR = getActionPrefix() + "broadcast.ERROR";

    // property keys
    private static final String EXTRA_PREFIX = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.";
    /**
     * FILENAME and PLAYLIST_ID are used both in request intents and in outgoing broadcasts.
     */
    private static final String PROP_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String PROP_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String PROP_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * A value of zero or less turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses the one-day default.
     */
    private static final String PROP_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String PROP_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String PROP_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String PROP_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String PROP_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String PROP_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // preference key of the stored status
    private static final String PREF_STATUS = "STATUS";

    // one day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static so it outlives each service instance: LOAD and EXPAND replace it, SAVE writes it, and
     * other components reach it through the static accessors.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * broadcastError sends its name, so it must be updated before each error broadcast.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent; nothing here clears it, so every later LOAD or EXPAND in the
     * same instance reports as cancelled.
     */
    private volatile boolean mCancelled;
    /**
     * Holds the builder or loader of the current or most recent operation so the main thread can
     * cancel it from onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistBuilder mExpander;
    private volatile Playlist.PlaylistLoader mLoader;
    /**
     * Set in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager mBroadcaster;

    public Audioplayer_1587328045_b44cabd3b6_PlaylistManager() {
        super("Audioplayer_1587328045_b44cabd3b6_PlaylistManager");
    }

    /**
     * Build an intent to load the specified playlist.
     */
    static Intent buildLoadIntent(Context context, String fileName) {
        // Max age 0 turns off the staleness check, so a file loaded through this intent is read
        // whatever its timestamp.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587328045_b44cabd3b6_PlaylistManager.class);
        intent.putExtra(PROP_FILENAME, fileName);
        intent.putExtra(PROP_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader is still
     * loading or cancelled after open. Example: with a one-day limit of 86400000 and a file
     * stamped two days earlier, age is 172800000, which exceeds the limit, so the status becomes
     * STALE and null is returned. A future timestamp gives a negative age and is also treated as
     * STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null) {
            PlaylistStatus status;
            try {
                // Taken before open so the age is measured from the moment of the request.
                long ts = System.currentTimeMillis();
                mLoader.open(this, fileName);
                // If open leaves the loader loading or cancelled, the status is left at LOADING
                // and null is returned; onHandleIntent then reports the load as cancelled.
                if (!mLoader.isLoading() && !mLoader.isCancelled()) {
                    long age = ts - mLoader.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0L || age > maxAgeMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = mLoader.read(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before the caller sends the
                        // LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                // Returning here skips the status update below, which runs only after one of the
                // two catch blocks.
                return playlist; // done
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            updateStatus(status);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers get an answer even when no service instance is
     * running; UNKNOWN if nothing has been stored yet. valueOf works because putStatus always
     * stores a constant's name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file and key that putStatus writes.
        SharedPreferences prefs = context.getSharedPreferences(getActionPrefix(), Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Shared by the broadcast action names and the preferences file name.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1587328045_b44cabd3b6_PlaylistManager.sCurrentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty file name skips the save and falls through to
     * ERROR_SAVING with an error broadcast. An IOException gives the same result.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            updateStatus(PlaylistStatus.SAVING);
            // Stored in mLoader so a CANCEL or onDestroy can mark it cancelled during the save.
            mLoader = new Playlist.PlaylistLoader(playlist);
            if (mLoader != null) {
                try {
                    mLoader.save(this, fileName);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Keeps the in-memory and persisted status in step. It is called only from the worker thread.
     */
    private void updateStatus(PlaylistStatus status) {
        mStatus = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PROP_FILENAME, fileName);
        mBroadcaster.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(getActionPrefix(), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes to disk before returning, on the worker thread; its success flag
                // is not checked.
                editor.commit();
            }
        }
    }

    /**
     * File name and playlist id are added only when non-null, so receivers must handle either
     * extra being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PROP_STATUS, mStatus.name());
        if (fileName != null) {
            intent.putExtra(PROP_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(PROP_PLAYLIST_ID, playlistId);
        }
        mBroadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * All three helpers go by the persisted value. If the process dies in the middle of an
     * operation, a status such as EXPANDING stays stored until the next updateStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because it needs the service's Context, which is ready only after
        // super.onCreate.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader is left running while the status is SAVING, so destroying the service does not
        // mark an ongoing save cancelled. An expander is cancelled in every case.
        if (mStatus != PlaylistStatus.SAVING) {
            // stop loader if loading or saving
            if (mLoader != null && (mLoader.isLoading() || mLoader.isSaving())) {
                // Cancels by setting the loader's state field directly.
                mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        // stop expander if expanding or pending
        if (mExpander != null && (mExpander.isRunning() || mExpander.isPending())) {
            mExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent is handled on the single worker thread in the order it arrived, so a LOAD
        // queued before an EXPAND sets sCurrentPlaylist first.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so an empty name goes from
                // LOADING to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(PROP_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(PROP_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Reported as cancelled if a CANCEL arrived, if open left the loader still
                    // loading, or if an expander from an earlier EXPAND in this instance was
                    // cancelled.
                    if (mCancelled
                            || (mLoader != null && mLoader.isLoading())
                            || (mExpander != null && mExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // Null means stale, missing or an IO error; the STATUS extra tells
                        // receivers which one, for example STALE.
                        if (playlist == null) {
                            Intent i = new Intent();
                            i.setAction(PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(PROP_STATUS, mStatus.name());
                            i.putExtra(PROP_FILENAME, fileName);
                            mBroadcaster.sendBroadcast(i);
                        } else {
                            // @formatter:off
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending so receivers that call getCurrentPlaylist see
                                // the new playlist.
                                sCurrentPlaylist = playlist;
                                i.putExtra(PROP_FILENAME, fileName);
                                i.putExtra(PROP_PLAYLIST_ID, playlist.id);
                                mBroadcaster.sendBroadcast(i);
                            }
                            // @formatter:on
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist currentPlaylist = sCurrentPlaylist;
                if (currentPlaylist != null) {
                    // load xml resources
                    String currentPlaylistId = currentPlaylist.id;
                    // Each id defaults to 0 when absent; the four ids are passed to getStringArray
                    // and then to addTracks in this order.
                    final int filesId = intent.getIntExtra(PROP_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(PROP_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(PROP_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(PROP_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(PROP_FILENAME);
                    boolean save = false;
                    // Only an empty name turns saving off here; a null name still allows saving,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        save = intent.getBooleanExtra(PROP_SAVE_AFTER_EXPANDING, false);
                    }
                    // Cancellation is checked only once, before building; returning skips all
                    // later broadcasts for this intent.
                    if (mCancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // build playlist options
                            mExpander = new Playlist.PlaylistBuilder(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (mExpander != null) {
                                // build filesList
                                String[] fileStrings = r.getStringArray(filesId);
                                String[] titleStrings = r.getStringArray(titlesId);
                                String[] descriptionStrings = r.getStringArray(descriptionsId);
                                String[] trackTypeStrings = r.getStringArray(trackTypesId);
                                // inherit sources
                                mExpander.folder = currentPlaylist.folder;
                                mExpander.description = currentPlaylist.description;
                                mExpander.imageUrl = currentPlaylist.imageUrl;
                                mExpander.source = currentPlaylist.source;
                                playlist = mExpander.addTracks(fileStrings, titleStrings, descriptionStrings, trackTypeStrings).build();
                            }
                        }
                    }
                    // A builder cancelled during build counts as CANCELLED_EXPANDING even if build
                    // returned a playlist.
                    if (mExpander != null && mExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {

                        if (playlist != null) {
                            // Order: store EXPANDED, notify AudioService, replace the current
                            // playlist, broadcast, then optionally save, which moves the status on
                            // to SAVING and then SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                sCurrentPlaylist = playlist;
                                i.putExtra(PROP_PLAYLIST_ID, playlist.id);
                                mBroadcaster.sendBroadcast(i);
                            }
                            if (save) {

                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist stores SAVING again; a null sCurrentPlaylist ends as ERROR_SAVING
                // with an error broadcast.
                updateStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(PROP_FILENAME);
                savePlaylist(sCurrentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so cancellation reaches the loader and
     * expander while the worker is still busy. super is still called, so the CANCEL intent also
     * passes through onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handle cancellation calls
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            mCancelled = true;
            if (mLoader != null) {
                mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (mExpander != null) {
                mExpander.cancel();
            }
            // stopSelf without a start id stops the service no matter what is still queued, so
            // later intents may not be handled; onDestroy then cancels any running expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
