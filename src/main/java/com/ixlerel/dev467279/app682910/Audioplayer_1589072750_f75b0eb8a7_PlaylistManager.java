/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load or an expansion stores its result in the
 * static currentPlaylist, which a later expansion or save reads, so a load normally has to come
 * before either. Each step goes through setStatus, which updates the volatile field used in
 * broadcasts and also commits it to SharedPreferences, where the static is* helpers read it from
 * other components. Cancel requests are caught in onStartCommand on the main thread and set flags
 * that the worker checks between steps.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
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
public class Audioplayer_1589072750_f75b0eb8a7_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name is built by appending to this prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.";
    }

    /**
     * Computed once at class initialisation and used by all the action and broadcast constants
     * below.
     */
    private static final String ACTION_PREFIX = getActionPrefix();
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These broadcasts go through LocalBroadcastManager, so only receivers inside this process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys use a prefix of their own, separate from the action prefix.
     */
    private static final String EXTRA_PREFIX =
            "com.ixlerel.dev467279.app682910.PlaylistManager.";
    /**
     * Name of extra holding filename. Must be of type String.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Value of extra holding PlaylistStatus enum name.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Key under which the current status name is stored in this service's preferences file.
     */
    private static final String STATUS = "STATUS";

    /**
     * Null until onCreate runs; every broadcast method depends on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides read or write these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile boolean cancelled;

    /**
     * Holds the playlist instance after it has been expanded or loaded.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to super is used for the IntentService worker thread.
     */
    public Audioplayer_1589072750_f75b0eb8a7_PlaylistManager() {
        super("Audioplayer_1589072750_f75b0eb8a7_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * without a limit on its age.
     *
     * @see IntentService
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns the age check in loadPlaylist off, since any value <= 0 accepts any
        // age. If this extra is missing, onHandleIntent falls back to 86400000 ms instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any intent is handled, because every broadcast uses broadcastManager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running, the loader is left alone so it is not marked cancelled.
        // Otherwise a loader that is still loading or saving gets the CANCELLED state.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
                playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        // An expansion that is still pending or running is cancelled before the service goes away.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default applies only when the extra is absent; newLoadIntent always sets it to
            // 0.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
            // A null filename gives an error broadcast with no filename extra, while an empty one
            // includes the empty string.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load returns, and it covers the service flag,
                // the loader and any expander. CANCELLED_LOADING then overwrites whatever status
                // loadPlaylist set, even FRESH.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // The status is left as loadPlaylist set it, which is FRESH on this path.
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent notificationIntent = new Intent();
                            notificationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the current playlist
                            currentPlaylist = playlist;

                            notificationIntent.putExtra(EXTRA_FILENAME, filename);
                            notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(notificationIntent);
                        }
                    } else {
                        // A null result covers NOT_FOUND, STALE, ERROR_LOADING and a loader
                        // cancellation the check above did not catch. The status extra lets
                        // receivers tell these apart, for example STALE for a file older than the
                        // max age.
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notificationIntent.putExtra(EXTRA_STATUS, status.name());
                        notificationIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(notificationIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on whatever a previous load, expansion or setCurrentPlaylist left
            // here; with nothing there it fails at once.
            Playlist playlistOriginal = currentPlaylist;
            if (playlistOriginal == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist playlistResult = null;
            String origPlaylistId = playlistOriginal.id;
            // A missing id defaults to 0, and Resources.getStringArray(0) throws
            // Resources.NotFoundException, so callers need to supply all four ids.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpanding = false;
            // A null filename passes this check, so the save flag is still read; savePlaylist then
            // rejects the null name with ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            // The cancel flag is checked before any resources are read, so a cancel that has
            // already arrived skips the build entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistOriginal.id);
                return;
            } else if (playlistOriginal != null) {
                Resources res = getResources();
                if (res != null) {
                    // The builder keeps the original id and name, copies the shuffle mode,
                    // category, description and image URL, and then appends tracks from the four
                    // parallel arrays.
                    playlistExpander = new Playlist.PlaylistBuilder(playlistOriginal.id, playlistOriginal.name);
                    if (playlistExpander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        playlistExpander.shuffleMode = playlistOriginal.shuffleMode;
                        playlistExpander.category = playlistOriginal.category;
                        playlistExpander.description = playlistOriginal.description;
                        playlistExpander.imageUrl = playlistOriginal.imageUrl;
                        playlistResult = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel that arrives while the build is running discards the built playlist, and
            // currentPlaylist keeps the original.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, origPlaylistId);
                return;
            }
            if (playlistResult != null) {
                // EXPANDED is persisted before the callback and the broadcast, so listeners that
                // call readStatus see it.
                setStatus(PlaylistStatus.EXPANDED);

                // The callback receives the expanded playlist.
                AudioService.onPlaylistExpanded(playlistResult);

                if (playlistResult != null) {
                    Intent notificationIntent = new Intent();
                    notificationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set the current playlist
                    currentPlaylist = playlistResult;

                    notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlistResult.id);

                    broadcastManager.sendBroadcast(notificationIntent);
                }
                // The save runs after the expanded broadcast and moves the status on from EXPANDED
                // to SAVING, then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlistResult, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, origPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the shared currentPlaylist; if nothing has been loaded or expanded yet,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Rejects a null playlist or a null or empty filename. Otherwise it writes the playlist
     * through a new loader and broadcasts either success or an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so that onStartCommand and onDestroy can reach the loader
            // while it is saving.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            try {
                if (playlistLoader == null) return;
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns null unless the file opens and the loader neither fails nor is cancelled, and the
     * data is within maxAgeMillisecs. The status left behind tells the caller which case happened.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before open, so age is measured from when the request started,
                // not from when the open finished.
                long t_now = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                // If the loader was cancelled or failed, the result stays null. A failure sets
                // ERROR_LOADING; a cancellation is reported by the caller.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // For example, now = 10000 and timestamp = 4000 give an age of 6000; with a
                    // max of 5000 the status becomes STALE and the file is not read.
                    long ageMillisecs = t_now - playlistLoader.timestamp;
                    // && binds tighter than ||, so a max <= 0 accepts any age. Otherwise a
                    // negative age, meaning the timestamp is after now, also counts as STALE.
                    if (maxAgeMillisecs <= 0 || ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs) {
                        result = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // The audio service gets the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * The field feeds the status extra in broadcasts, and the persisted copy feeds readStatus in
     * other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager",
                ContextWrapper.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is on disk before the following
                // broadcast is sent.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notificationIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(notificationIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(BROADCAST_ERROR);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whichever status was set last, so callers call setStatus before broadcastError.
        notificationIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            notificationIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(notificationIntent);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager",
                ContextWrapper.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(STATUS)) {
            String status = sharedPref.getString(STATUS, result.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * These helpers return the last persisted status, which is not the same as knowing whether the
     * service is currently running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches work that is
     * already in progress instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // super queues every intent, the cancel one included, and onHandleIntent leaves the cancel
        // action with nothing to do.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static accessors let other components read or replace the playlist that later expansions and
     * saves work on.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
