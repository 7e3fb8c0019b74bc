/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist with tracks from string-array resources, and saving a playlist, each chosen by
 * the intent action in onHandleIntent. Every step records its PlaylistStatus both in a volatile
 * field and in a private preferences file, so static checks such as getStatus can read it from any
 * ContextWrapper. Results go out as local broadcasts carrying the status, filename or playlist id,
 * and loaded or expanded playlists become the static currentPlaylist that expand and save then
 * take as input. A cancel intent is acted on in onStartCommand, on the main thread, where it flags
 * the service, loader and expander.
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

public class Audioplayer_1607202264_1f07c32e13_PlaylistManager extends IntentService
{

    // intent actions and broadcasts
    private static final String
            ACTION_PREFIX = "com.ixlerel.dev467279.app682910.Audioplayer_1607202264_1f07c32e13.PlaylistManager.",
            ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD",
            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
            ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE",
            ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND",
            PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
            PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
            PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
            PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
            ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // extra keys
    private static final String
            EXTRA_PREFIX = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.",
            EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
            EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
            EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
            EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
            EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // preferences file holding the current status, read by the static status checks
    private static final String PREFERENCES_FILE = "com.ixlerel.dev467279.app682910.Audioplayer_1607202264_1f07c32e13.PlaylistManager";

    // status preference keys
    private static final String STATUS = "STATUS";

    /**
     * Obtained in onCreate; every broadcast method needs it, so broadcasts can only be sent after
     * onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;

    // loader/saver and expander
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Built anew for each expand from the base playlist's id and name. It is read by
     * onStartCommand and onDestroy on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile Playlist.PlaylistBuilder expander;

    // statuses
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // miscelaneous
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a single service instance. It is set when a load or expand succeeds
     * and through setCurrentPlaylist, and it is the input for the expand and save actions.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to IntentService labels its worker thread.
     */
    public Audioplayer_1607202264_1f07c32e13_PlaylistManager()
    {

        super("Audioplayer_1607202264_1f07c32e13_PlaylistManager");

    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, which only applies when maxAge
     * > 0, so the file is read whatever its timestamp. Load intents built without this extra fall
     * back to 24 hours.
     */
    static Intent buildLoadIntent(Context context, String filename)
    {

        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1607202264_1f07c32e13_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;

    }

    /**
     * IntentService hands queued intents here one at a time on its worker thread. A null intent
     * and an unknown action do nothing.
     */
    @Override protected void onHandleIntent(Intent intent)
    {

        if (intent != null)
        {

            String action = intent.getAction();

            if(ACTION_LOAD_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                // The default is 24 * 3600 * 1000 = 86,400,000 ms, used only when the extra is
                // absent.
                final String filename = intent.getStringExtra(EXTRA_FILENAME); final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000l);

                Playlist playlist = null;

                // A null or empty filename is reported as ERROR_LOADING without touching any file.
                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {

                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation wins even over a playlist that was read. By then loadPlaylist
                    // may already have set FRESH and called AudioService.onPlaylistLoaded.
                    if(cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null) broadcastPlaylistLoaded(filename, playlist);
                    else
                    {

                        // Reached when nothing was read and nothing was cancelled. The status sent
                        // is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, also
                        // when the loader failed without throwing.
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);

                    }

                }

            }
            else if(ACTION_EXPAND_PLAYLIST.equals(action))
            {

                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so the whole expansion and its error broadcasts use the
                // same base playlist, even if the static field is reassigned meanwhile.
                final Playlist base = currentPlaylist;

                if(base == null)
                {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null); return;

                }

                // Each missing resource id extra defaults to 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0), titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0)
                        , descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0), trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Saving after expanding needs both the flag and a non-empty filename. A null
                // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                final String
                        saveFilename = intent.getStringExtra(EXTRA_FILENAME)
                        ; final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                        ; String[] files, titles, descriptions, trackTypes; Playlist playlist = null;

                // A cancel received before this intent started ends the expand before any
                // resources are read.
                if(cancelled)
                {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, base.id);
                    return;

                }
                else
                {

                    Resources resources = getResources();

                    if(resources != null)
                    {

                        // The new playlist keeps the base's id, name, author, category,
                        // description and language. The four arrays are passed to addTracks in
                        // parallel, so index i of each describes one track.
                        expander = new Playlist.PlaylistBuilder(base.id, base.name);

                        if(expander != null)
                        {

                            files = resources.getStringArray(filesResId); titles = resources.getStringArray(titlesResId); descriptions = resources.getStringArray(descriptionsResId); trackTypes = resources.getStringArray(trackTypesResId); expander.author = base.author;
                            expander.category = base.category; expander.description = base.description; expander.language = base.language; playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();

                        }

                    }

                }

                // Checked after building, so a cancel that arrives during the build is reported
                // even when a playlist was produced.
                if(expander != null && expander.isCancelled()) { setStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, base.id); return; }
                else if(playlist != null)
                {

                    // EXPANDED is stored before the broadcast so receivers that read getStatus see
                    // it. AudioService gets the expanded playlist; the broadcast then makes the
                    // expanded one current. A following save overwrites the status with SAVED or
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED); AudioService.onPlaylistExpanded(playlist); broadcastExpandedPlaylist(playlist);
                    if(saveAfterExpanding) savePlaylist(playlist, saveFilename);

                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, base.id);
                }

            }
            else if(ACTION_SAVE_PLAYLIST.equals(action))
            {

                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current, from the latest successful load or expand or from
                // setCurrentPlaylist. If nothing is current, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            }
            else if(ACTION_CANCEL.equals(action))
            {

                // cancelling is handled in onStartCommand

            }

        }

    }

    /**
     * Opens the file first to read its timestamp and only reads the tracks when the file is fresh
     * enough. It returns the playlist only on that path and otherwise leaves the outcome in the
     * status. For example, with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age
     * exceeds maxAge, the status becomes STALE and null is returned. A timestamp later than now
     * (negative age) is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {

        Playlist playlist = null; final long now;

        loader = new Playlist.PlaylistLoader();

        if(loader != null)
        {

            try
            {

                now = System.currentTimeMillis();
                loader.open(this, filename);

                // If cancelled or failed without an exception, null is returned; a failure sets
                // ERROR_LOADING, a cancel leaves LOADING.
                if(!loader.isCancelled() && !loader.hasFailed())
                {

                    // now was taken before open, so the time spent opening does not add to the
                    // age.
                    long age = now - loader.timestamp;
                    if(maxAge > 0 && (age < 0 || age > maxAge))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {

                        // FRESH is stored and AudioService is told before the caller checks for
                        // cancellation, so a later cancel still leaves both in place.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);

                    }

                }
                else if(loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

            }
            catch(FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
            catch(IOException e)
            {

                // Any other IOException; FileNotFoundException is a subclass of it and is caught
                // first as NOT_FOUND.
                e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;

    }

    /**
     * Replaces the loader field with one wrapping the playlist, so a cancel or onDestroy during
     * the save acts on this save. It ends with a SAVED broadcast or an error broadcast carrying
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {

        if(playlist == null || filename == null || "".equals(filename)) { setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null); return; }
        else
        {

            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if(loader == null) return;
            else
            {

                try
                {

                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                }
                catch(IOException e)
                {

                    e.printStackTrace(); setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null);

                }

            }

        }



    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches a
     * load or expand already running on the worker thread. The cancel intent is still passed to
     * super, queued, and ignored by onHandleIntent. stopSelf ends the service after the worker has
     * finished its queue.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {

        if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {

            cancelled = true;
            if(loader != null)
            {

                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;

            }
            if(expander != null) expander.cancel();
            stopSelf();

        }

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * A loader is left alone while the stored status is SAVING. In any other status, a loader that
     * is loading or saving is marked CANCELLED, and a pending or running expander is cancelled.
     */
    @Override public void onDestroy()
    {

        if(status != PlaylistStatus.SAVING)
        {

            if(loader != null && (loader.isLoading() || loader.isSaving()))
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;

        }
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();

    }

    @Override public void onCreate()
    {

        super.onCreate(); broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /**
     * An expand in progress also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {

        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

    }

    /**
     * Reads the persisted status, so it works without a running service. It returns UNKNOWN when
     * no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {

        PlaylistStatus status = PlaylistStatus.UNKNOWN; SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if(preferences != null && preferences.contains(STATUS)) status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;

    }

    /**
     * EXPANDING also counts as saving.
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {

        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {

        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;

    }

    /**
     * Sends the current status name as the reason. The filename and playlist id are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {

        Intent intent = new Intent(); intent.setAction(ERROR); intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name()); if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); broadcastManager.sendBroadcast(intent);

    }

    private void broadcastPlaylistSaved(String filename)
    {

        Intent intent = new Intent(); intent.setAction(PLAYLIST_SAVED); intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename); broadcastManager.sendBroadcast(intent);

    }

    /**
     * currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see the new
     * playlist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {

        if(playlist != null)
        {

            Intent intent = new Intent(); intent.setAction(PLAYLIST_LOADED); intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist; intent.putExtra(EXTRA_FILENAME, filename); intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);

        }

    }

    /**
     * As with loading, the expanded playlist becomes current before receivers are notified.
     */
    private void broadcastExpandedPlaylist(Playlist playlist)
    {

        if(playlist != null)
        {

            Intent intent = new Intent(); intent.setAction(PLAYLIST_EXPANDED); intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist; intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id); broadcastManager.sendBroadcast(intent);

        }

    }

    /**
     * Keeps the field and the preferences file in step. commit writes synchronously, so the stored
     * status is already in place when a following broadcast is delivered.
     */
    private void setStatus(PlaylistStatus value)
    {

        status = value; saveStatus(STATUS, value);

    }

    private void saveStatus(String key, PlaylistStatus value)
    {

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);

        if(preferences != null)
        {

            SharedPreferences.Editor editor = preferences.edit();

            if(editor != null)
            {

                editor.putString(key, value.name()); editor.commit();

            }

        }

    }

    public static String getActionPrefix()
    {

        return ACTION_PREFIX;

    }

    static Playlist getCurrentPlaylist()
    {

        return currentPlaylist;

    }

    static void setCurrentPlaylist(Playlist playlist)
    {

        currentPlaylist = playlist;

    }

}
