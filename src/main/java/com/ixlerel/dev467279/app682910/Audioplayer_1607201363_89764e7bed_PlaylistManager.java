/*
 * Runs playlist jobs one intent at a time on a background worker thread. LOAD reads a playlist
 * file and checks its age, EXPAND rebuilds the currently loaded playlist with tracks taken from
 * string-array resources, and SAVE writes the current playlist to a file. Each step records its
 * progress both in a volatile field and in shared preferences under STATUS, so other components
 * can query it through the static getStatus helpers without binding to the service. Results go out
 * as local broadcasts, and the resulting playlist is kept in a static field that getLoadedPlaylist
 * exposes. A CANCEL intent is acted on as soon as it arrives, in onStartCommand, by marking the
 * active loader and builder cancelled; the running job checks those marks afterwards.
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

public class Audioplayer_1607201363_89764e7bed_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and read by callers through getLoadedPlaylist. It is replaced only
     * after a successful load or expand, so a failed or cancelled job leaves the previous playlist
     * in place.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value written to preferences. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy it into their STATUS extra, and onDestroy uses it to leave a save running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
     * while onHandleIntent is using them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set only by a CANCEL intent and never cleared afterwards. LOAD and EXPAND both check it.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1607201363_89764e7bed_PlaylistManager() {
        super("Audioplayer_1607201363_89764e7bed_PlaylistManager");
    }

    /**
     * Matches the start of the action and broadcast names below. The extra keys use a shorter
     * prefix and do not start with this string.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.";
    }

    /**
     * Sets the max age to 0, which loadPlaylist treats as having no age limit, so a file loaded
     * through this intent is never reported STALE. The one-day default applies only to LOAD
     * intents that lack the extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.LOAD", null, context, Audioplayer_1607201363_89764e7bed_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than an instance field, so these checks work from any
     * context, including while the service is not running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preference file has no STATUS key. putStatus always writes the
     * value from an enum name, so valueOf receives the name of a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager", 0);
        if (p != null && p.contains("STATUS")) {
            status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return currentPlaylist;
    }

    static void setLoadedPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a save begun by SAVE, or by
        // EXPAND's save step, is not marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist;
                // LOADING is recorded before the filename is validated, so even bad input moves
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
                // Without an explicit max age, a saved playlist stays fresh for one day
                long maxAge = intent.getLongExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null filename produces an ERROR broadcast with no FILENAME extra, because
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist sets the status itself: FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                // or it leaves LOADING when the loader was cancelled.
                playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result is used, so a playlist that was read
                // just before a CANCEL is discarded and currentPlaylist keeps its old value.
                if (cancelled || ((loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Stored before broadcasting so receivers that call getLoadedPlaylist see the
                        // new playlist.
                        Audioplayer_1607201363_89764e7bed_PlaylistManager.currentPlaylist = playlist;
                        loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
                        // Only the id travels in the intent. Receivers fetch the playlist itself
                        // from getLoadedPlaylist.
                        loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                    return;
                } else {
                    // STATUS carries what loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING,
                    // including when the loader failed without throwing.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
                    notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.EXPAND".equals(action)) {
                String playlistId;
                int resId;
                Resources res;
                Playlist playlist2;
                // EXPAND works on the playlist left by an earlier LOAD or EXPAND. With none, it
                // ends in ERROR_EXPANDING and an ERROR broadcast that has neither a filename nor
                // an id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist baseP = currentPlaylist;
                if (baseP == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = baseP.id;
                // All four IDs default to 0 when an extra is missing, and each is passed to
                // getStringArray as it stands.
                resId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
                int contentDescriptionsResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String saveFile = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // A missing FILENAME extra gives a null saveFile, which still passes this test. If
                // the flag is set, savePlaylist then rejects the null name with ERROR_SAVING.
                if (!"".equals(saveFile)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                // A CANCEL that arrived before the build starts stops the job here, before any
                // resource is read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (baseP == null) {
                    playlist2 = null;
                } else {
                    res = getResources();
                    if (res != null) {
                        // The builder is kept in the field so that a CANCEL arriving during
                        // addTracks or build can reach it. It starts from the base playlist's id
                        // and name and copies the image URL, author and extras.
                        builder = new Playlist.PlaylistBuilder(baseP.id, baseP.name);
                        if (builder != null) {
                            String[] files = res.getStringArray(resId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] contentDescriptions = res.getStringArray(contentDescriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            builder.imageUrl = baseP.imageUrl;
                            builder.author = baseP.author;
                            builder.name = baseP.name;
                            builder.extras = baseP.extras;
                            playlist2 = builder.addTracks(files, titles, contentDescriptions, trackTypes).build();
                        } else {
                            playlist2 = null;
                        }
                    } else {
                        playlist2 = null;
                    }
                }
                // A builder cancelled mid-build falls through to CANCELLED_EXPANDING at the end.
                // Otherwise a null result means ERROR_EXPANDING.
                if (builder == null || !builder.isCancelled()) {
                    if (playlist2 != null) {
                        // EXPANDED is recorded and AudioService is told before the broadcast goes
                        // out.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist2);
                        if (playlist2 != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // Replaced before broadcasting so receivers of PLAYLIST_EXPANDED get
                            // the expanded playlist from getLoadedPlaylist.
                            Audioplayer_1607201363_89764e7bed_PlaylistManager.currentPlaylist = playlist2;
                            expandedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs on the same worker thread after the broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist2, saveFile);
                            return;
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whatever currentPlaylist holds. A null playlist or a missing filename
                // ends in ERROR_SAVING through savePlaylist's checks.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME"));
                return;
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before super queues the intent, which is what lets a CANCEL
        // reach a job still in progress on the worker thread.
        if (intent != null && "com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Returns null when loading was cancelled or failed, or the saved playlist is older than maxAgeMillisecs
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        PlaylistStatus s;
        Playlist p = null;
        // Stored in the field before open so onStartCommand or onDestroy can mark it cancelled
        // while the file is being read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long startTimeMillisecs = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled open returns null without changing the status. onHandleIntent then
                // sees loader.isCancelled() and reports CANCELLED_LOADING. A failure without
                // cancellation becomes ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: a start time of 200,000,000 ms and a file timestamp of 150,000,000 ms
                // give a difference of 50,000,000, which is within the one-day default of
                // 86,400,000, so the file is read. A timestamp of 100,000,000 gives 100,000,000,
                // so the result is STALE. A timestamp later than the start time makes the
                // difference negative, which is also STALE unless maxAge is 0 or less.
                long diffMillisecs = startTimeMillisecs - loader.timestamp;
                if (maxAgeMillisecs <= 0 || (diffMillisecs >= 0 && diffMillisecs <= maxAgeMillisecs)) {
                    p = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(p);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
                return p;
            } catch (FileNotFoundException e) {
                s = PlaylistStatus.NOT_FOUND;
            } catch (IOException e2) {
                e2.printStackTrace();
                s = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only after an exception. The status is recorded and null is returned.
            setStatus(s);
        }
        return p;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Rejects the request before any loader is created, so a bad request never reaches
        // loader.save.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces any loading loader with a saving one, so onDestroy sees isSaving and, with the
        // status SAVING, leaves the save to finish.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * The field serves broadcasts in this process, and the preference entry serves getStatus
     * callers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences p = getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager", 0);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows, and a receiver calling getStatus sees it.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers must call setStatus first. FILENAME and
     * PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent actionIntent = new Intent();
        actionIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.ERROR");
        actionIntent.addCategory("android.intent.category.DEFAULT");
        actionIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            actionIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            actionIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(actionIntent);
    }

    /**
     * Sent only after loader.save returns without an exception and SAVED has been stored.
     */
    private void broadcastSaved(String filename) {
        Intent actionIntent = new Intent();
        actionIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_SAVED");
        actionIntent.addCategory("android.intent.category.DEFAULT");
        actionIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(actionIntent);
    }
}
