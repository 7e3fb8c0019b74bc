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
 * This class manages the saving, loading and expanding of playlists, in a background thread
 * ({@link android.app.IntentService}). It uses a {@link Playlist.PlaylistLoader} to load/save
 * playlists and a {@link Playlist.PlaylistBuilder} to expand them. Broadcasts
 * {@linkplain android.content.Intent}s to those registered with its broadcast manager, to report
 * results and errors.
 */
public class Audioplayer_1607202057_72d018d289_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value passed to setStatus; other components read the persisted copy through
     * getStatus instead.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static String actionPrefix = "com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.";
    private LocalBroadcastManager broadcastManager;
    volatile private Playlist.PlaylistLoader loader = null;
    volatile private Playlist.PlaylistBuilder expander = null;
    /**
     * Static, so it is shared by every instance of the service and kept between handled intents.
     * It is replaced only after a successful load or expansion, or through setPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread. It is never cleared,
     * so every later LOAD or EXPAND handled by this instance reports cancellation.
     */
    volatile private boolean cancelled = false;

    static final String ACTION_LOAD = actionPrefix + "action.LOAD";
    static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
    static final String ACTION_SAVE = actionPrefix + "action.SAVE";
    static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

    static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String ACTION_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = actionPrefix + "broadcast.ERROR";

    public Audioplayer_1607202057_72d018d289_PlaylistManager() {
        super("Audioplayer_1607202057_72d018d289_PlaylistManager");
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }

    /**
     * Creates an intent for loading a playlist.
     * @param filename the name of the file containing the playlist, in this application's private
     *                 data directory.
     * @return intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607202057_72d018d289_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns the age check off. Without this extra, onHandleIntent falls back to 86400000 ms,
        // which is 24 × 60 × 60 × 1000, or one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Loads the playlist from a cached version on local storage, if it is not too old.
     * @param filename the name of the file containing the playlist, in this application's private
     *                 data directory.
     * @param maxAgeMillis maximum age in milliseconds of a cached version of the playlist, after
     *                     which it is considered stale and not loaded.  If 0, the age is not
     *                     checked.
     * @return the playlist, if it was successfully loaded, or null otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if ( null != loader ) {
            try {
                // The time is taken before loading, so the age is measured from the start of this
                // load.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled or failed, null is returned; a failure sets
                // ERROR_LOADING. The caller then decides between cancellation and "not loaded".
                if ( !loader.isCancelled() && !loader.hasFailed() ) {
                    long age = now - loader.timestamp;
                    // A negative age means timestamp lies ahead of the clock, and it counts as
                    // stale. Example: with maxAgeMillis 86400000 and a copy saved 25 h ago, age is
                    // 90000000, so the status becomes STALE and no playlist is returned.
                    if ( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) ) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if ( loader.hasFailed() ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch ( FileNotFoundException e ) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch ( IOException e ) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gets the most recent status of the PlaylistManager.
     * @return status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences file name must match the one in saveStatus, or the status will always
        // read as UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager", Context.MODE_PRIVATE);
        if ( null != prefs ) {
            String statusName = PlaylistStatus.UNKNOWN.name();
            if ( prefs.contains("STATUS") )
                statusName = prefs.getString("STATUS", statusName);
            // valueOf throws IllegalArgumentException if the stored name is not a current
            // constant. Renaming a PlaylistStatus constant therefore breaks values that were
            // already persisted.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Sets the current playlist.
     * @param playlist the playlist to set as the current playlist.
     */
    static void setPlaylist(Playlist playlist) {
        Audioplayer_1607202057_72d018d289_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist in a file with the specified name.
     * @param playlist the playlist to save.
     * @param filename the name of the file to save it in, located in the app's private data
     *                 directory.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // When filename is null, the error broadcast carries no EXTRA_FILENAME.
        if (playlist == null || filename == null || "".equals(filename)) {
            // unable to save without a playlist or a file name
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader left from an earlier load. onDestroy and onStartCommand then act
            // on this one.
            loader = new Playlist.PlaylistLoader(playlist);
            if ( null != loader ) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the playlist manager's status, and saves it in a preference so any component can query
     * it at any time.
     * @param status the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The status is set before any broadcast, because broadcastError and the "not loaded"
        // intent read the status field.
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts that a playlist has been saved.
     * @param filename the name of the file where that playlist has been saved
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves a status under the given key in the playlist manager preferences.
     * @param key the preference key
     * @param status the status to save
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager", Context.MODE_PRIVATE);
        if ( null != prefs ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( null != editor ) {
                editor.putString(key, status.name());
                // commit() writes synchronously. Once setStatus returns, getStatus in another
                // component sees the new value. This runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error intent extended with the current status.
     * @param filename the name of the file concerned, if any
     * @param playlistId the id of a playlist that has been affected
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, so callers must call setStatus before this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if ( null != filename )
            intent.putExtra(EXTRA_FILENAME, filename);
        if ( null != playlistId )
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Gets the current playlist.
     * @return the current playlist if there is one, else null.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Identifies when the the playlist is expanding.
	 * @return true if a playlist is expanding, else false.
	 */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so no reference to the service instance is needed.
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

	/**
	 * Identifies when the the playlist is loading or expanding.
	 * @return true if a playlist is loading or expanding, else false.
	 */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

	/**
	 * Identifies when the the playlist is saving or expanding.
	 * @return true if a playlist is saving or expanding, else false.
	 */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates the playlist manager and its broadcast manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a busy loader unless a playlist is being saved, and cancels a busy expander.
     */
    @Override
    public void onDestroy() {
        // A running save is not cancelled, so a file being written is not cut off when the service
        // stops. Any other read or write is marked cancelled.
        if ( status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isLoading() || loader.isSaving()) )
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        if ( expander != null && (expander.isPending() || expander.isRunning()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads, expands or saves a playlist in the background.
     * @param intent needs the extra named EXTRA_FILENAME if the action is ACTION_LOAD or
     *               ACTION_SAVE; the extra named EXTRA_MAX_AGE_MILLISECS is read only if the
     *               action is ACTION_LOAD.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent. createLoadIntent
                // always sets 0, which disables the check.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // LOADING is persisted before this check, so an empty name still moves the status
                // from LOADING to ERROR_LOADING.
                if ( null == filename || "".equals(filename) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation takes priority over the load result, even if a playlist was
                // returned.
                if ( cancelled
                        || ( loader != null && loader.isCancelled() )
                        || ( expander != null && expander.isCancelled() ) ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (null == playlist) {
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
                else {
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                if ( null != currentPlaylist ) {
                    // The id is captured before expansion, so error broadcasts name the playlist
                    // that was current when the request arrived.
                    String playlistId = currentPlaylist.id;
                    // Every resource id extra is required. The default 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name turns saving off. With a null name and the flag set,
                    // savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if ( cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if ( null != currentPlaylist ) {
                        Resources resources = getResources();
                        if ( null != resources ) {
                            expander = new Playlist.PlaylistBuilder(
                                    currentPlaylist.id, currentPlaylist.name);
                            if ( null != expander ) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] track_types = resources
                                        .getStringArray(trackTypesResId);
                                // The expander carries over the current playlist's directories and
                                // extra data. The expanded playlist therefore keeps the same
                                // storage locations.
                                expander.folder = currentPlaylist.folder;
                                expander.folder = currentPlaylist.folder;
                                expander.folder = currentPlaylist.folder;
                                expander.extras = currentPlaylist.extras;
                                playlist = expander.addTracks(files, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null == playlist) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This receives the expanded playlist, although currentPlaylist is
                        // replaced only a few lines below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }
                        // Saves the expanded playlist. The status moves from EXPANDED through
                        // SAVING to SAVED or ERROR_SAVING, and the saved or error broadcast
                        // follows the expanded one.
                        if ( saveAfterExpanding ) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist validates its input, so onDestroy leaves the
                // loader running from this point on.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // already handled in onStartCommand(), which is always called before this
            }
        }
    }

    /**
     * Sets flag that can be used to cancel loading or expanding of the playlist; and intercepts an
     * intent with action ACTION_CANCEL to do so.
     * @param intent an intent whose action is ACTION_CANCEL to cancel loading or expanding.
     * @param flags see {@link android.app.IntentService#onStartCommand(android.content.Intent, int,
     *              int)}
     * @param startId see {@link android.app.IntentService#onStartCommand(android.content.Intent,
     *                int, int)}
     * @return the result of {@link android.app.IntentService#onStartCommand(android.content.Intent,
     *         int, int)}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so it can cancel work already
        // running on the worker thread.
        if ( null != intent && ACTION_CANCEL.equals(intent.getAction()) ) {
            cancelled = true;
            if ( null != loader )
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            if ( null != expander )
                expander.cancel();
            // Stopping the service drops the intents queued behind the running one.
            stopSelf();
        }
        // The cancel intent is still queued, and it does nothing when it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
