/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager. Each step goes through setStatus, which
 * keeps the status field for outgoing broadcasts and also commits it to SharedPreferences, so the
 * static readStatus helpers can report progress without a service instance. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which later EXPAND and SAVE requests take as
 * their input. Cancellation crosses threads: onStartCommand and onDestroy run on the main thread
 * and flag the volatile cancelled, loader and builder fields while the worker is busy.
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

public class Audioplayer_1607200979_b8b0280e1d_PlaylistManager extends IntentService {
	
    /**
     * Request actions; CANCEL is acted on in onStartCommand before the intent joins the serial
     * queue, so it can interrupt a request that is already running.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE= "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL= "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.CANCEL";
    /**
     * Outcome broadcasts, all sent with CATEGORY_DEFAULT; the error and not-loaded ones carry the
     * status name under EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
    // expand
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // load
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // defaults
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 1 day
    
    /**
     * SharedPreferences file and key holding the status name exactly as saveStatus writes it.
     */
    private static final String PREFS_FILE_NAME = "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE both read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * which is why these fields are volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by a CANCEL intent on the main thread; onHandleIntent checks it after a load and before
     * an expand builds anything.
     */
    private volatile boolean cancelled;
      
	/**
	 * Returns the leading part of every ACTION_ and BROADCAST_ name, e.g. BROADCAST_ERROR is this
	 * prefix followed by "broadcast.ERROR", so receivers can match them.
	 */
	public static String getPrefix() { return "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager."; }
	/**
	 * These query helpers read the committed preference rather than the status field, so they work
	 * from any component without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
	    PlaylistStatus s = readStatus(contextWrapper);
	    return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING; 
	}
	/**
	 * EXPANDING counts here as well because an expand request with EXTRA_SAVE_AFTER_EXPANDING ends
	 * by calling savePlaylist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING; 
    }
	static boolean isExpanding(ContextWrapper contextWrapper) {
	    PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.EXPANDING; 
    }
	/**
	 * Falls back to UNKNOWN when no status was ever written; a stored string must be a
	 * PlaylistStatus constant name, as saveStatus writes it, or valueOf throws
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * Builds a LOAD request whose max age of 0 disables the staleness check in loadPlaylist, so
	 * any readable file is returned regardless of its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1607200979_b8b0280e1d_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return result;
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
	public Audioplayer_1607200979_b8b0280e1d_PlaylistManager() { super("Audioplayer_1607200979_b8b0280e1d_PlaylistManager"); }
    
	/**
	 * The broadcast manager is fetched here so all broadcast helpers can use it; onHandleIntent
	 * only runs after onCreate.
	 */
	@Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1607200979_b8b0280e1d_PlaylistManager.this);
    }
	
	/**
	 * While status is SAVING the loader is left alone so a started save is not marked cancelled;
	 * otherwise a loading or saving loader, and a pending or running builder, are cancelled.
	 */
	@Override public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }
    
	/**
	 * Runs on the main thread for every start, before super queues the intent for onHandleIntent,
	 * so CANCEL takes effect even while another request holds the worker; the cancel intent is
	 * still queued and does nothing when handled.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stops the service once the running load or build has been flagged.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
	@Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            // A missing or empty filename is an ERROR_LOADING error; otherwise loadPlaylist sets
            // the final status and the result chooses one of three broadcasts.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                
                if (filename != null && !"".equals(filename)) {
                    Playlist result = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel is still discarded and currentPlaylist keeps its old value.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) {
                        if (result != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending so a receiver calling getCurrentPlaylist
                            // sees the new playlist.
                            currentPlaylist = result;
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(newIntent);
                        }
                    } else {
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(newIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            
            } else if (ACTION_EXPAND.equals(action)) {
                // Rebuilds currentPlaylist from four string-array resources, keeping its id, name,
                // description, image URL, author and link; with no current playlist it fails with
                // ERROR_EXPANDING and no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist result = null;
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each resource id defaults to 0 when absent; 0 is never a valid resource id,
                    // so getStringArray throws Resources.NotFoundException, and all four extras
                    // must be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a filename of "" disables saving whatever the flag says, while a
                    // null filename with the flag set passes this test and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    // A cancel that arrived before this point ends the expand before any builder
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (builder != null) {
                                
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                builder.description = playlist.description;
                                builder.imageUrl = playlist.imageUrl;
                                builder.author = playlist.author;
                                builder.link = playlist.link;
                                result = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                
                            }
                        }
                    }
                    
                    // The builder's own cancel flag, set from onStartCommand or onDestroy while
                    // build ran, wins over a non-null result.
                    if ((builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, before currentPlaylist is replaced
                        // below.
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(newIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so the final status becomes
                        // SAVED or ERROR_SAVING and a saved or error broadcast follows the
                        // expanded one.
                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; if nothing has been loaded or expanded
                // yet, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
	
    /**
     * The field feeds broadcasts from this instance and the committed copy serves readStatus;
     * commit writes synchronously, so the new status is readable before the next step runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }
	
    /**
     * Opens the file to learn its timestamp and reads the tracks only when it is fresh; returns
     * null on cancel, failure, staleness or a missing file, leaving the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so time spent opening the file does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // On cancel or error, null is returned. An error sets ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // a max age of zero or less disables the staleness check
                    long age = (now - loader.timestamp);
                    // Example: with the default max age of 86,400,000 ms, a timestamp 90,000,000
                    // ms before now gives an age above the limit and STALE; a timestamp after now
                    // gives a negative age, also STALE.
                    if (maxAgeMillisecs > 0L && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before the caller sends PLAYLIST_LOADED
                        // and sets currentPlaylist.
                        AudioService.onPlaylistLoaded(result);
                    }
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
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise wraps the
     * playlist in a new loader stored in the field, so onDestroy can see the save state.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist != null && filename != null && !("".equals(filename)))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * Sends the status held at call time as the error reason; filename and playlist id are
     * attached only when non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_ERROR);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            newIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            newIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(newIntent);
    }
    
    /**
     * Callers set SAVED before this, so the broadcast always follows a committed SAVED status.
     */
    private void broadcastSaved(String filename) {
        Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(newIntent);
    }
    	
}
