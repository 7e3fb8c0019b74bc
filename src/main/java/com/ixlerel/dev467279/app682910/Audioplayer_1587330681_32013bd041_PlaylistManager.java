/*
 * Handles playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. onHandleIntent picks a branch by action.
 * Every status change goes through setStatus into a private SharedPreferences file, so the static
 * isLoading, isSaving and isExpanding checks can read it from any component. Results are kept in
 * the static currentPlaylist, which expand and save then read, so a load must come first. A cancel
 * intent is acted on in onStartCommand on the main thread by setting volatile flags that the
 * worker checks between steps.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587330681_32013bd041_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.";

    /**
     * Returns the same string as ACTION_PREFIX. loadIntent also writes ACTION_PREFIX plus
     * "action.LOAD" out in full, so changing the prefix means changing all three places, or load
     * intents stop matching ACTION_LOAD.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.";
    }

    /**
     * Extras use a shorter prefix than actions and broadcasts. Receivers must read EXTRA_STATUS,
     * EXTRA_FILENAME and EXTRA_PLAYLIST_ID with exactly these keys.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev467279.app682910.PlaylistManager.";

    // present in Intents received by App
    private static final String BROADCAST_PREFIX = "com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.";

    // intent actions sent to PlaylistManager
    private final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // intent actions sent by PlaylistManager
    public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_ERROR = BROADCAST_PREFIX + "ERROR";

    // intent extras sent to PlaylistManager
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * This is an age limit in milliseconds. loadIntent sets it to 0, which loads the file whatever
     * its age; an intent without it falls back to one day in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * This flag is honoured only together with a filename that is not the empty string; see the
     * check in the EXPAND branch.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    // intent extras sent by PlaylistManager (in addition to EXTRA_FILENAME)
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * The status is stored here under PREF_STATUS as the enum name. writeStatus writes it and
     * readStatus parses it back.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * This field is static, so it outlives each service instance. It holds the last playlist
     * loaded or expanded, and the EXPAND and SAVE branches read it.
     */
    private static Playlist currentPlaylist;

    /**
     * It is set on the main thread by onStartCommand and read on the worker thread, so it is
     * volatile. Nothing resets it, so it stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * This field is replaced on each load and save, and onStartCommand and onDestroy read it to
     * cancel whatever is running.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * This is an in-memory copy of the persisted status, and it fills the EXTRA_STATUS extra of
     * outgoing broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;

    public Audioplayer_1587330681_32013bd041_PlaylistManager() {
        super("Audioplayer_1587330681_32013bd041_PlaylistManager");
    }

    /**
     * Builds a load request for this service class with a max age of 0, so the file is read
     * however old its timestamp is.
     */
    static Intent loadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.action.LOAD", null, context, Audioplayer_1587330681_32013bd041_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a playlist from a file. The playlist is not loaded if it is more than
     * maxAgeMillisecs old.
     *
     * @param maxAgeMillisecs (0 loads playlist regardless of its age)
     * @return the Playlist that was loaded or null if no new playlist could be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before open(), so the age is measured from when the request
                // began rather than after the file I/O.
                long now = System.currentTimeMillis();
                playlistLoader.open(this, filename);

                // If the loader was cancelled or failed, null is returned. A failure sets
                // ERROR_LOADING; on a cancel the status stays LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example: with a timestamp two days old and maxAgeMillisecs of one day, the
                    // age is 172800000, which is above 86400000, so STALE is set and null is
                    // returned. A timestamp in the future gives a negative age and is also STALE.
                    long ageOfExistingPlaylist = now - playlistLoader.timestamp;
                    if (maxAgeMillisecs > 0
                            && (ageOfExistingPlaylist < 0 || ageOfExistingPlaylist > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after read() returns. An IOException from read() skips
                        // it and ends in ERROR_LOADING.
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the new playlist before onHandleIntent sends
                        // ACTION_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first; otherwise
                // a missing file would be reported as ERROR_LOADING instead of NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so any component with a context can check progress without
     * binding to the service. When nothing is stored, the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PlaylistStatus aStatus = PlaylistStatus.UNKNOWN;
        if (settings != null) {
            aStatus = (settings.contains(PREF_STATUS)) ?
                    PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()))
                    :
                    PlaylistStatus.UNKNOWN;
        }
        return aStatus;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }

    /**
     * EXPANDING counts as loading here. isSaving below counts it as saving too, matching an expand
     * that may end in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One local broadcaster is created per service instance and shared by every broadcast
        // below. Its broadcasts stay within the app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destroy, a running load or save is marked cancelled unless the status is SAVING, in
        // which case the loader is left as it is.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, so only one of these branches
        // runs at any moment.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; loadIntent always
                // sets it to 0.
                final long maxAgeOfExistingPlaylistMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                // A null or empty filename skips loading and is reported through broadcastError
                // with ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeOfExistingPlaylistMillisecs);
                    // These are the flags onStartCommand sets. A cancel that arrives during the
                    // load gives CANCELLED_LOADING and an error broadcast, even if loadPlaylist
                    // returned a playlist.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
                            && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            // broadcast playlist
                            if (playlist != null) {
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(ACTION_PLAYLIST_LOADED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on success, so a failed or
                                // cancelled load leaves the previous playlist for later EXPAND or
                                // SAVE requests.
                                currentPlaylist = playlist;
                                playlistIntent.putExtra(EXTRA_FILENAME, filename);
                                playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(playlistIntent);
                            }
                        } else {
                            final Intent noPlaylistIntent = new Intent();
                            noPlaylistIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            noPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status set by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING, also when the loader failed.
                            noPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
                            noPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(noPlaylistIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The playlist is read once into a local for this branch. If there is none,
                // nothing can be expanded, and ERROR_EXPANDING is broadcast with no filename or
                // id.
                final Playlist current = currentPlaylist;
                if (current != null) {
                    final String originalPlaylistId = current.id;
                    // A missing resource id defaults to 0. That names no resource, so
                    // getStringArray would throw Resources.NotFoundException for it.
                    final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test. With the flag set,
                    // savePlaylist still runs and then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    String[] files;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;

                    Playlist newPlaylist = null;
                    // A cancel that arrived before expansion started stops here and reports the
                    // current playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Playlist playlist = current;
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder keeps the original id and name, and the lines below copy
                            // shuffle mode, description, image and category, so the new playlist
                            // differs only in its tracks.
                            playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                files = resources.getStringArray(filesArrayResId);
                                titles = resources.getStringArray(titlesArrayResId);
                                descriptions = resources.getStringArray(descriptionsArrayResId);
                                trackTypes = resources.getStringArray(trackTypesArrayResId);

                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.category = playlist.category;
                                newPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // the expansion may have been cancelled through onStartCommand()
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        if (newPlaylist != null) {
                            // The order is: status EXPANDED, AudioService notified,
                            // currentPlaylist replaced and broadcast, and only then the optional
                            // save. That save moves the status on to SAVING, and then to SAVED or
                            // ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                            AudioService.onPlaylistExpanded(newPlaylist);

                            // broadcast new playlist (newPlaylist)
                            if (newPlaylist != null) {
                                final Intent newPlaylistIntent = new Intent();
                                newPlaylistIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                newPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = newPlaylist;
                                newPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcaster.sendBroadcast(newPlaylistIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, originalPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // the playlist to be saved is always the current (i.e. last loaded/expanded)
                // playlist
                final Playlist current = currentPlaylist;

                // The filename comes from the intent, while the playlist is whatever
                // currentPlaylist holds now. If none has been loaded, savePlaylist reports
                // ERROR_SAVING.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(current, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Save a playlist to a file after checking that the filename is valid and the playlist
     * is not null
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is rebuilt around the playlist and kept in the field, so onDestroy and
            // onStartCommand can mark it cancelled.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        // This is reached after an IOException from save() as well as after a failed precondition,
        // because saved becomes true only once save() returns.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // an earlier intent is still being handled on the worker thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Once the service stops, stopSelf() leads to onDestroy, where the loader and expander
            // are checked again.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent then ignores
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field and the persisted value change together. broadcastError and the NOT_LOADED
     * broadcast read the field, so each caller sets the status before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast an error together with the current status
     *
     * @param filename    populates the FILENAME extra
     * @param playlist_id populates the PLAYLIST_ID extra
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename and playlist id are added only when non-null, so receivers must handle
        // either extra being absent.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Broadcast that the playlist as named by filename was successfully saved to the specified
     * file
     *
     * @param filename the name of the file the playlist has been successfully saved to
     */
    private void broadcastSaved(String filename) {
        Intent saveIntent = new Intent();
        saveIntent.setAction(ACTION_PLAYLIST_SAVED);
        saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saveIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(saveIntent);
    }

    /**
     * Write the given status to prefs
     *
     * @param prefKey the name of the regarding prefs' key
     * @param status  the prefs' value
     */
    private void writeStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences settings = null;
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit() blocks until the value is written, so readStatus sees the new status
                // once setStatus returns.
                editor.commit();
            }
        }
    }
}
