/*
 * Runs as a background intent service that loads, expands and saves playlists one request at a
 * time, and reports each outcome through local broadcasts. onHandleIntent picks a branch by intent
 * action: loading goes through loadPlaylist and a PlaylistLoader, expanding builds a new playlist
 * from the current one plus string-array resources, and saving goes through savePlaylist. Each
 * step records a PlaylistStatus both in a field and in private shared preferences, so the static
 * helpers can read progress from other components. The static currentPlaylist is shared
 * process-wide and is replaced when a load or expansion is broadcast. Cancellation arrives through
 * onStartCommand, which flags the running loader or builder while the worker thread checks those
 * flags.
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

public class Audioplayer_1607199998_37efd055e1_PlaylistManager extends IntentService {
	/**
	 * Actions accepted by onHandleIntent; IntentService queues intents and runs them one by one,
	 * so a cancel intent only takes effect because onStartCommand acts on it before it is queued
	 * behind the running job.
	 */
	public static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL_LOADING = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.action.CANCEL";
    /**
     * Sent through LocalBroadcastManager with CATEGORY_DEFAULT; each carries EXTRA_FILENAME,
     * EXTRA_PLAYLIST_ID or EXTRA_STATUS, as set by the broadcast methods below.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
    /**
     * Largest accepted age of a saved playlist file; zero or less turns the age check off in
     * loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Applies only when a load intent has no max-age extra; createLoadIntent always puts 0, so
     * loads built there read the file whatever its age.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L; // 1 day
    
    public static final String PREFS_NAME = "com.ixlerel.dev467279.app682910.Audioplayer_1607199998_37efd055e1.PlaylistManager";
    /**
     * Key under which setStatus stores the status enum name in the PREFS_NAME preferences.
     */
    public static final String PREF_LOADING_STATUS = "STATUS";
    
    /**
     * Shared by every instance and by callers of getCurrentPlaylist; used as the template for
     * expansion and the source for saving, and replaced in broadcastLoaded and broadcastExpanded.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The most recent loader and builder are kept in fields so onStartCommand and onDestroy, on
     * another thread, can cancel the job in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Last status set; its name goes into not-loaded and error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    
    /**
     * Resource ids of the four string arrays that supply the tracks for an expansion.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is also given and is not empty.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    public Audioplayer_1607199998_37efd055e1_PlaylistManager() {
        super("Audioplayer_1607199998_37efd055e1_PlaylistManager");
    }
    
    /**
     * Builds an explicit load intent for this service with the age check turned off.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent result = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1607199998_37efd055e1_PlaylistManager.class);
    	result.putExtra(EXTRA_FILENAME, filename);
    	result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return result;
    }

    /**
     * Runs on the IntentService worker thread; each branch sets an in-progress status first, so
     * pollers see it before the work starts, then reports the result by broadcast.
     */
    @Override protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra (EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                
                // A null or empty filename fails at once with ERROR_LOADING; the error broadcast
                // carries no filename extra when it is null.
                if (filename == null || "".equals (filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError (filename, null);
                }
                else {
                	final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                	
                	// Any of the three cancel signals turns the result into CANCELLED_LOADING,
                	// even if loadPlaylist returned a playlist.
                	if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled())) {
                        // A null result means not found, stale or failed; the not-loaded broadcast
                        // carries the status loadPlaylist set so receivers can tell which.
                        if (playlist != null) {
                            broadcastLoaded(filename, playlist);
                        }
                        else {
                            broadcastNotLoaded(filename);
                        }
                	}
                	else {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError (filename, null);
                	}
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes the static playlist once, so a later replacement cannot change the
                // template in the middle of the build.
                final Playlist template = currentPlaylist;

                if (template != null) {
                    final String templatePlaylistId = template.id;
                    // Callers must pass all four ids; a missing one defaults to 0, and
                    // getStringArray throws Resources.NotFoundException for an id that does not
                    // exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist then rejects it and sets
                    // ERROR_SAVING after the expansion succeeded.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    
                    // A cancel that came in before the build starts ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                		expandedPlaylist = null;
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError (null, template.id);
                    	return;
                    }
                    else if (template != null) {
                    	final Resources resources = getResources();
                    	
                    	if (resources != null) {
                    		// Stored in the field before tracks are added, so a cancel from
                    		// onStartCommand can reach it during addTracks and build.
                    		builder = new Playlist.PlaylistBuilder(template.id, template.name);
                    		
                        	if (builder != null) {
                        		final String[] files = resources.getStringArray(filesResId);
                        		final String[] titles = resources.getStringArray(titlesResId);
                        		final String[] descriptions = resources.getStringArray(descriptionsResId);
                        		final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        		// Id and name came in through the constructor; these copy the rest
                        		// of the template's metadata, while the tracks come only from the
                        		// resource arrays.
                        		builder.description = template.description;
                        		builder.imageUrl = template.imageUrl;
                        		builder.author = template.author;
                        		builder.link = template.link;
                                expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        	}
                    	}
                    }
                    
                	// Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                	// even when build returned a playlist.
                	if (builder != null && builder.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError (null, templatePlaylistId);
                	}
                	else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; broadcastExpanded then makes the expanded
                        // playlist the current one, so a later ACTION_SAVE saves it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(expandedPlaylist);
                        
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                	}
                	else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError (null, templatePlaylistId);
                	}
                }
                else {
                    // Without a current playlist there is no template, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist handles a null playlist or filename by setting ERROR_SAVING and
                // broadcasting an error.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra (EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL_LOADING.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches the
     * job that is running; super still queues the cancel intent, and onHandleIntent then ignores
     * it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL_LOADING.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // Setting the loader state to CANCELLED is what ld.isCancelled() in
                    // loadPlaylist and the check in onHandleIntent observe.
                    loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }

                // stopSelf leads to onDestroy, which cancels again any loader or builder still
                // active.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

	@Override public void onCreate() {
		super.onCreate();
        // Must be set before any intent is handled, because every broadcast method uses it without
        // a null check.
        broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override public void onDestroy() {
        // A loader that is loading or saving is cancelled unless the status is SAVING, so a save
        // in progress is not cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
            	loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }
        
        // A builder that is pending or running is cancelled whatever the status.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
        	builder.cancel();
        }
        
        super.onDestroy();
	}

	/**
	 * Opens the file, compares its timestamp with now and reads it only when it is fresh enough.
	 * Example with the default one-day limit of 86,400,000 ms: a file saved two days ago gives an
	 * age of 172,800,000, so the status is STALE and null is returned; a timestamp in the future
	 * gives a negative age and is also STALE.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
        final Playlist.PlaylistLoader ld;
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
        // The local copy keeps this call on its own loader even if the field is replaced by a
        // later save.
        ld = loader;

        if (ld != null) {
            long date;

            try {
            	date = System.currentTimeMillis();
                ld.open(this, filename);

                // If the loader was cancelled during open, neither branch runs: null is returned
                // with the status still LOADING, and the caller's cancel check reports it.
                if (!ld.isCancelled() && !ld.hasFailed()) {
                	date -= ld.timestamp;

                	if (maxAgeMillisecs <= 0L ||
                		(date >= 0L && date <= maxAgeMillisecs)) {
                        // AudioService gets the playlist before onHandleIntent broadcasts it.
                        result = ld.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                	}
                	else {
                        setStatus(PlaylistStatus.STALE);
                	}
                }
                else if (ld.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
            	setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

		return result;
	}

    /**
     * Needs a non-null playlist and a non-empty filename; anything else, or an IOException while
     * writing, ends with ERROR_SAVING and an error broadcast, while success returns early after
     * the saved broadcast.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals (filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; since the status is SAVING it does not
            // cancel it.
            loader = new Playlist.PlaylistLoader (playlist);
            final Playlist.PlaylistLoader l = loader;

            if (l == null) {
                return;
            }

            try {
                l.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError (filename, null);
    }

    /**
     * The status helpers read the value stored in preferences, so any component with a context can
     * query it without reaching the service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	public static String getPreferencePrefix() {
        // Prefix for preference keys that belong to this class, made of PREFS_NAME plus a dot.
        return PREFS_NAME + ".";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1607199998_37efd055e1_PlaylistManager.currentPlaylist = playlist;
    }

    // --- STATUS, BROADCASTS AND PERSISTANCE ---------------------------------------------------

    private void setStatus(PlaylistStatus status) {
    	// The field feeds the broadcasts and the preference feeds the static queries, so both are
    	// updated together.
    	this.status = status;
        putStatus(PREF_LOADING_STATUS, status);
    }

    /**
     * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
     * stored name matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(Audioplayer_1607199998_37efd055e1_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains(Audioplayer_1607199998_37efd055e1_PlaylistManager.PREF_LOADING_STATUS)) {
        	status = PlaylistStatus.valueOf(sharedPrefs.getString (Audioplayer_1607199998_37efd055e1_PlaylistManager.PREF_LOADING_STATUS, status.name()));
        }
        
        return status;
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        if (sharedPrefs != null) {
            final SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            
            if (prefEditor != null) {
                prefEditor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows is sent.
                prefEditor.commit();
            }
        }
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending so receivers calling getCurrentPlaylist see
            // the playlist named in the broadcast.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status here is NOT_FOUND, STALE, ERROR_LOADING, or LOADING when loading was cut short
        // after open.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when non-null, so receivers must allow for
        // either extra being absent.
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
