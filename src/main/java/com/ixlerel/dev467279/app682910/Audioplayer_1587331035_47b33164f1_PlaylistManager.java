/*
 * Runs playlist work (loading from a file, expanding with tracks from string-array resources,
 * saving to a file) one intent at a time on the IntentService worker thread. Each step updates a
 * status that is kept in a volatile field and also written to private SharedPreferences, so the
 * static getStatus and is* helpers can read it from any context. Results and failures go out as
 * local broadcasts whose extras carry the filename, playlist id or status name. The loaded or
 * expanded playlist is kept in a static field that EXPAND reads and SAVE writes out. A CANCEL
 * intent is acted on in onStartCommand on the main thread, where it marks the running loader or
 * builder cancelled and stops the service.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 */
public class Audioplayer_1587331035_47b33164f1_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance of the service and by callers of
     * getCurrentPlaylist/setCurrentPlaylist; LOAD and EXPAND replace it and SAVE and EXPAND read
     * it.
     */
    private static Playlist currentPlaylist;

    private static final String SP_FILE = "com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager";
    private static final String SP_KEY_STATUS = "STATUS";

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
     * broadcasts read it to fill their STATUS extra.
     */
    private volatile PlaylistStatus status;

    /**
     * Set only in onStartCommand and never reset to false in this class, so after a CANCEL every
     * later LOAD or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by each load and each save, so it always refers to the most recent file operation;
     * onDestroy and CANCEL flag it as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Replaced by each EXPAND; after the build its isCancelled tells onHandleIntent whether a
     * CANCEL arrived while tracks were being added.
     */
    private volatile Playlist.PlaylistBuilder builder;

    /**
     * The string passed to super names the worker thread. The UNKNOWN status set here is not
     * written to SharedPreferences, so getStatus keeps reporting whatever was last stored.
     */
    public Audioplayer_1587331035_47b33164f1_PlaylistManager() {
        super("Audioplayer_1587331035_47b33164f1_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts in this class use this manager, so they are delivered only within the
        // app's own process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the service is SAVING the loader is not marked cancelled, so a save that is under
        // way is left to finish; in any other status an active load or save is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (builder != null &&
            (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Checked here rather than in onHandleIntent because intents there run one after
            // another, so a CANCEL would otherwise wait until the current load or expand had
            // finished.
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.CANCEL".equals(action)) {
                // mark playlist processing as cancelled
                cancelled = true;
                // cancel loader if present
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                // cancel builder if present
                if (builder != null) {
                    builder.cancel();
                }
                // stops service
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by super; its branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates an intent asking this service to load the playlist from the given file,
     * without any limit on the file's age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.LOAD",
                                   null,
                                   context,
                                   Audioplayer_1587331035_47b33164f1_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so a file of any age
        // is accepted.
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Intent i;
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.LOAD".equals(action)) {
                // load playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
                // When the extra is missing the limit is one day (86,400,000 ms); only
                // createLoadIntent passes 0 explicitly.
                final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // check filename not null or empty
                if (filename == null || "".equals(filename)) {
                    // The filename goes into the error broadcast only when it is non-null, so the
                    // empty-string case still names the file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // load playlist from file
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // processing cancelled?
                if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    // A cancel overrides the result even when the load succeeded and FRESH was
                    // set, but AudioService.onPlaylistLoaded has by then already been called
                    // inside loadPlaylist.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        // broadcast results
                        i = new Intent();
                        i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast is sent, so a
                        // receiver that calls getCurrentPlaylist gets the new one.
                        currentPlaylist = playlist;
                        i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
                        i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    // broadcast not loaded
                    i = new Intent();
                    i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. It
                    // is also ERROR_LOADING when the loader failed right after open.
                    i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
                    i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(i);
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.EXPAND".equals(action)) {
                // expand playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Taken as a local copy so the rest of the expansion works on one playlist even if
                // setCurrentPlaylist is called from elsewhere meanwhile.
                Playlist playlistToExpand = currentPlaylist;
                // check playlist is not null
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured up front so every error broadcast from this branch names the playlist
                // that was asked for.
                String playlistIdOnRequest = playlistToExpand.id;
                // get resource ids
                int filesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                // check should save playlist to file after expanding
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
                // Saving happens only when the SAVE_AFTER_EXPANDING extra is true and the filename
                // is not the empty string; savePlaylist rejects a null filename with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // processing cancelled?
                Playlist expandedPlaylist = null;
                // This sees only a CANCEL that arrived before expansion began; one that arrives
                // during the build is caught through builder.isCancelled below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
                    // expand playlist
                    final Resources res = getResources();
                    if (res != null) {
                        // The builder is stored in the field before building so that
                        // onStartCommand and onDestroy can cancel it while addTracks runs.
                        builder = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
                        if (builder != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // start from the current playlist's data
                            builder.folder = playlistToExpand.folder;
                            builder.name = playlistToExpand.name;
                            builder.description = playlistToExpand.description;
                            builder.source = playlistToExpand.source;
                            // The four arrays are passed side by side, so for each track the entry
                            // at the same index in every array goes together.
                            expandedPlaylist = builder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // processing cancelled?
                if (builder != null && builder.isCancelled()) {
                    // If the builder was cancelled, any result it built is discarded and
                    // currentPlaylist stays unchanged.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistIdOnRequest);
                    return;
                } else if (expandedPlaylist != null) {
                    // expanding done
                    setStatus(PlaylistStatus.EXPANDED);
                    // EXPANDED is stored before AudioService is told and before the broadcast, so
                    // a receiver that queries getStatus sees the finished state.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        // broadcast results
                        i = new Intent();
                        i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    // maybe needs to save file
                    if (saveAfterExpanding) {
                        // Runs on the same worker thread after the broadcast, so status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(expandedPlaylist, filename);
                    }
                    return;
                }
                // expanding error
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // Reached when getResources returned null or build produced no playlist.
                broadcastError(null, playlistIdOnRequest);
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.SAVE".equals(action)) {
                // save playlist
                setStatus(PlaylistStatus.SAVING);
                // The status is set to SAVING before the checks in savePlaylist; if
                // currentPlaylist is null those checks change it to ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel processing (done on onStartCommand directly)
            }
        }
    }

    /**
     * Returns null when the load was cancelled, failed, stale, not found or unreadable, with status
     * set to match.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Held in the field so a CANCEL or onDestroy can mark this load cancelled while open or
        // read is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus status;
            try {
                // The time is read before open, so the age below is measured from when the load
                // started.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // check loader not cancelled nor failed
                if (loader.isCancelled() || loader.hasFailed()) {
                    // The status becomes CANCELLED_LOADING or ERROR_LOADING; only this method sets
                    // it, and onHandleIntent then sends the broadcast.
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: now 10,000, file timestamp 4,000 gives age 6,000; with maxAgeMillis
                // 5,000 the file is STALE, with 0 the check is skipped. A timestamp later than now
                // gives a negative age, which also counts as STALE.
                long age = now - loader.timestamp;
                if (maxAgeMillis > 0 &&
                    (age < 0 ||age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told here, before onHandleIntent checks for a cancel.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // This local variable hides the field of the same name; setStatus on the next line
                // is what updates the field and the stored value.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }

    /**
     * Sends its own broadcast for every outcome (saved or error), so callers do not broadcast
     * after calling it.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // check playlist is not null
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // check filename not null or empty
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A new loader built around the playlist does the writing and replaces the load's loader
        // in the field; onDestroy checks SAVING so that it does not cancel this one.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            // write playlist to file
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Every status change goes through here, so the field and the stored copy change together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SP_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = this.getSharedPreferences(SP_FILE, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is on disk before the worker
                // carries on and other components calling getStatus see it.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so setStatus must be called before this for the
     * broadcast to carry the right status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }


    /**
     * Reads the stored status rather than the instance field, so it works without a reference to
     * the running service; it returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        if (sp != null &&
            sp.contains(SP_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1587331035_47b33164f1_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * This prefix matches the action and broadcast names used here, but not the extra keys, which
     * use a shorter package prefix.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.";
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here, and in isSaving it also counts as saving.
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }
}
