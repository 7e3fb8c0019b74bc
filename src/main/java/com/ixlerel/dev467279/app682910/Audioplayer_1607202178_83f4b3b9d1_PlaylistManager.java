/*
 * Runs playlist work on a background queue: it loads a saved playlist file, expands the current
 * shared playlist with tracks from string-array resources, and saves a playlist to a file. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * helpers can report progress to any component holding a ContextWrapper. Results reach listeners
 * as local broadcasts carrying a filename, a playlist id or a status name. The playlist object
 * itself travels through the static shared playlist, which the loaded and expanded broadcasts set
 * just before sending. Expand and save act on that shared playlist, so a load or a setPlaylist
 * call must come first. A cancel request takes effect when it arrives in onStartCommand, not in
 * queue order.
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

public class Audioplayer_1607202178_83f4b3b9d1_PlaylistManager extends IntentService {
    /**
     * Common root for the service's actions and its broadcasts; ACTION_PREFIX_GET returns it with
     * the trailing dot, which every action and broadcast name below begins with.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";


    private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Expand saves only when this flag is true and the filename extra is non-empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Load treats a file older than this many milliseconds as stale; 0 or less turns the check
     * off, and a missing extra falls back to STALENESS_LIMIT_MS.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";


    /**
     * Receivers can filter on this prefix to catch every result broadcast; the actions below are
     * sent only through LocalBroadcastManager.
     */
    static final String ACTION_PLAYLIST_BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast.";
    static final String ACTION_PLAYLIST_LOADED = ACTION_PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = ACTION_PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = ACTION_PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_ERROR = ACTION_PLAYLIST_BROADCAST_PREFIX + "ERROR";

    /**
     * Carries PlaylistStatus.name() in the not-loaded and error broadcasts, so receivers can tell
     * NOT_FOUND from STALE or a cancel from a failure.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";

    public static String ACTION_PREFIX_GET() { return ACTION_PREFIX + "."; }

    /**
     * Status is stored here as well as in _status, so it outlives this service instance and the
     * static helpers can read it without a reference to the service.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager";
    private static final String PREFERENCES_STATUS_KEY = "STATUS";
    /**
     * 1000*60*60*24 = 86,400,000 ms, small enough for the int arithmetic done before widening to
     * long.
     */
    private static final long STALENESS_LIMIT_MS = 1000 * 60 * 60 * 24; // 24 hours

    /**
     * Set by the loaded and expanded broadcasts or by setPlaylist, and read by expand and save; it
     * is the only way the playlist object leaves this service.
     */
    private static Playlist _sharedPlaylist;

    private LocalBroadcastManager _localBroadcast;

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
     * change them on the main thread.
     */
    private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader _loader;
    private volatile Playlist.PlaylistBuilder _builder;
    /**
     * Set by a cancel request and checked after a load and before an expansion builds anything.
     */
    private volatile boolean _cancelled;

    /**
     * Returns UNKNOWN when nothing has been stored yet; the stored string must be a PlaylistStatus
     * constant name, since valueOf throws for any other.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCES_STATUS_KEY)) {
            result = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getSharedPlaylist() {
        return _sharedPlaylist;
    }

    static void setPlaylist(Playlist value) {
        _sharedPlaylist = value;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1607202178_83f4b3b9d1_PlaylistManager() {
        super("Audioplayer_1607202178_83f4b3b9d1_PlaylistManager");
    }

    /**
     * Callers start the service with this intent; the result arrives later as a PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 to always treat the playlist as fresh
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method relies on this being set before onHandleIntent runs.
        _localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while _status is SAVING, so destroying the service does not mark
        // a save in progress as cancelled; a loader still loading is cancelled through its state
        // field.
        if (_status != PlaylistStatus.SAVING && _loader != null && (_loader.isLoading() || _loader.isSaving())) {
            _loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (_builder != null && (_builder.isPending() || _builder.isRunning())) {
            _builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load: a missing or empty filename fails at once with ERROR_LOADING; otherwise
            // loadPlaylist sets the final status and the outcome is broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, STALENESS_LIMIT_MS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist loaded = loadPlaylist(filename, maxAgeMillis);
                // Checked after loadPlaylist returns because a cancel arrives on the main thread
                // while the load runs; a cancelled load is reported as a CANCELLED_LOADING error
                // even if a playlist was read.
                if (_cancelled || (_loader != null && _loader.isCancelled()) || (_builder != null && _builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (loaded != null) {
                    broadcastPlaylistLoaded(filename, loaded);
                }
                else {
                    // Covers STALE, NOT_FOUND and ERROR_LOADING, which receivers tell apart by the
                    // status extra that loadPlaylist left in _status.
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist stalePlaylist = getSharedPlaylist();
                if (stalePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is copied before building so the error broadcasts can still name the
                // playlist.
                final String stalePlaylistId = stalePlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; savePlaylist then rejects it with
                // ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (_cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, stalePlaylist.id);
                    return;
                }
                else {
                    final Resources r = getResources();
                    if (r != null) {
                        // The builder is stored in the field before the arrays are read, so a
                        // cancel from onStartCommand can reach it during addTracks and build.
                        _builder = new Playlist.PlaylistBuilder(stalePlaylist.id, stalePlaylist.name);

                        final String[] files = r.getStringArray(filesResId);
                        final String[] titles = r.getStringArray(titlesResId);
                        final String[] descriptions = r.getStringArray(descriptionsResId);
                        final String[] trackTypes = r.getStringArray(trackTypesResId);

                        if (_builder != null) {
                            _builder.createdAt = stalePlaylist.createdAt;
                            _builder.modifiedAt = stalePlaylist.modifiedAt;
                            _builder.modifiedAt = stalePlaylist.modifiedAt;
                            _builder.modifiedAt = stalePlaylist.modifiedAt;
                            expandedPlaylist = _builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A builder cancelled mid-build gives CANCELLED_EXPANDING; otherwise a null result
                // means ERROR_EXPANDING.
                if (_builder != null && _builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, stalePlaylistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is handed the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // Broadcasting replaces the shared playlist with the expanded one, and the
                    // optional save runs afterwards, so SAVING and SAVED follow EXPANDED in the
                    // stored status.
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, stalePlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whichever playlist is currently shared, loaded or expanded; a null one
                // gives ERROR_SAVING.
                final Playlist expandedPlaylist = getSharedPlaylist();
                savePlaylist(expandedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // Cancel is handled here on the main thread because onHandleIntent takes intents one at a
        // time and would reach it only after the running work had finished.
        if (ACTION_CANCEL.equals(action)) {
            _cancelled = true;
            // Stop any running load or expansion, then stop the service
            if (_loader != null) {
                _loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (_builder != null) {
                _builder.cancel();
            }
            // stopSelf leads to onDestroy, which cancels the loader and builder again if they are
            // still active.
            stopSelf();
        }
        // The superclass still queues the cancel intent; onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Local methods

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Storing the loader in the field lets onStartCommand and onDestroy cancel it while open
        // runs.
        _loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (_loader != null) {
            try {
                // Taken before open, so the age is measured from the start of the load.
                final long loadStartUtcMillis = System.currentTimeMillis();
                _loader.open(this, filename);
                // A cancelled open leaves the status at LOADING, a failed open sets ERROR_LOADING;
                // both return null.
                if (_loader.isCancelled() || _loader.hasFailed()) {
                    // Don't set the shared playlist
                    if (_loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    // With the default limit, a file written 25 hours before the load gives ageMs
                    // 90,000,000, above 86,400,000, so the status becomes STALE and null is
                    // returned; a timestamp later than the start gives a negative age and is stale
                    // too.
                    final long ageMs = loadStartUtcMillis - _loader.timestamp;
                    if (maxAgeMillis > 0 && (ageMs < 0 || ageMs > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // AudioService receives the playlist here; the shared field is set only
                        // later, by broadcastPlaylistLoaded.
                        result = _loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes the playlist through a new loader that wraps it, and broadcasts PLAYLIST_SAVED on
     * success or ERROR with ERROR_SAVING for bad arguments or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces any previous loader, so a later cancel or onDestroy acts on this save.
        _loader = new Playlist.PlaylistLoader(playlist);
        if (_loader == null) {
            return;
        }
        try {
            _loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus value) {
        _status = value;
        saveStatus(PREFERENCES_STATUS_KEY, value);
    }

    /**
     * Receivers get only the filename and the id; they read the playlist from getSharedPlaylist,
     * which is set before sending.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist loaded) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        _sharedPlaylist = loaded;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
        _localBroadcast.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, _status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        _localBroadcast.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        _localBroadcast.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expanded) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        _sharedPlaylist = expanded;
        intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
        _localBroadcast.sendBroadcast(intent);
    }

    /**
     * The filename and playlist id are added only when non-null, so receivers must treat both
     * extras as optional; the status is always present.
     */
    private void broadcastError(String filename, String stalePlaylistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, _status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (stalePlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, stalePlaylistId);
        }
        _localBroadcast.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is already updated when the
                // next broadcast goes out.
                editor.commit();
            }
        }
    }
}
