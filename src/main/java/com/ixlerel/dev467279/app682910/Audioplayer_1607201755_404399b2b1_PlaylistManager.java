/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the latest result in the static currentPlaylist that other code reads and sets. Each
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, so the
 * static helpers such as readStatus and isLoading can query it from any context without a service
 * instance. Results go out as local broadcasts (loaded, not loaded, expanded, saved, or error
 * carrying the status name). Expand and save both work on currentPlaylist, so a successful load or
 * a setCurrentPlaylist call must come first. Cancel requests act in onStartCommand on the main
 * thread by setting flags that the worker checks.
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

public class Audioplayer_1607201755_404399b2b1_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_FILENAME = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
	
	/**
	 * Broadcast actions sent through LocalBroadcastManager, so only receivers in this app process
	 * get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	protected static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_PLAYLIST_ID = 
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String PREFS = 
			"com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * These fields are written by the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist outlives this service instance, which ends once its queue of intents
	 * is empty.
	 */
	private static Playlist currentPlaylist;


	public static String getActionPrefix() {
		return "com.ixlerel.dev467279.app682910.Audioplayer_1607201755_404399b2b1.PlaylistManager.";
	}
	
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent itnt = new Intent(ACTION_LOAD,
				null, ctx, Audioplayer_1607201755_404399b2b1_PlaylistManager.class);
		itnt.putExtra(EXTRA_FILENAME, filename);
		// a maximum age of 0 disables the staleness check
		itnt.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return itnt;
	}
	
	/**
	 * Returns null on every non-success and leaves the reason in status. Staleness example: with
	 * maxAge 86400000 and a file timestamp two days old, diff is 172800000, which exceeds maxAge,
	 * so the result is STALE. A timestamp in the future gives a negative diff, which counts as
	 * stale too.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {

		try {
			playlistLoader = new Playlist.PlaylistLoader();
			if (playlistLoader != null) {
				// The time is read before opening, so the age is measured from the start of the
				// request rather than after the open.
				long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				// A cancelled loader that has not failed returns null with status left at LOADING;
				// onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				long diff = now - playlistLoader.timestamp;
				if (maxAgeMilliSeconds > 0 && (diff < 0 || diff > maxAgeMilliSeconds)) {
					// stale file
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// load playlist from file
				Playlist playlist;
				playlist = playlistLoader.read(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent sends the loaded broadcast.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			}
		}
		catch (FileNotFoundException notfound)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	 * Gives UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs;
		prefs = ctx.getSharedPreferences(PREFS , Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			String stat = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(stat);
		}
        return status;
	}
	
	public Audioplayer_1607201755_404399b2b1_PlaylistManager() {
		super("Audioplayer_1607201755_404399b2b1_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here because onCreate runs before any intent reaches onHandleIntent, and every
		// broadcast method depends on it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename check so that isLoading reports true for
				// the whole time the file is read.
				setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME); 
            	// Defaults to one day when the extra is absent; createLoadIntent always sends 0,
            	// which turns the check off.
            	final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            			86400000L);
            	Playlist playlist = null;
            	if (filename != null && !"".equals(filename))
            	{
    				playlist = loadPlaylist(filename, maxAgeMilliSeconds);
					// Cancellation is checked first, so a cancelled run reports an error even if a
					// playlist was read.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent intnt = new Intent();
							intnt.setAction(BROADCAST_PLAYLIST_LOADED);
							intnt.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only on success, so a failed load keeps
							// the earlier playlist for expand and save.
							currentPlaylist = playlist;
							intnt.putExtra(EXTRA_FILENAME, filename);
							intnt.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intnt);
						}
					}
					else { // playlist not loaded, send broadcast 
						// The status sent here is whatever loadPlaylist left, such as NOT_FOUND,
						// STALE or ERROR_LOADING.
						Intent intnt = new Intent();
						intnt.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intnt.addCategory(Intent.CATEGORY_DEFAULT);
						intnt.putExtra(EXTRA_STATUS, status.name());
						intnt.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intnt);
					}
            	}
            	else 
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
			}
		
        	else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Read once into a local, so that a setCurrentPlaylist call during expansion does
            	// not change the playlist being built.
            	Playlist toExpand = currentPlaylist;
            	Playlist expandedPlaylist = null;
        		if (toExpand != null) {
                	int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	final String expandedFilename = intent.getStringExtra(EXTRA_FILENAME); 
                	// A null filename passes this test, but savePlaylist later turns it down with
                	// ERROR_SAVING.
                	boolean saveAfterExpanding = !"".equals(expandedFilename) 
            				&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            // A cancel that arrived before this point stops the work before any resources
		            // are read.
		            if (cancelled) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, toExpand.id);
	            		return;
					}
					else if (toExpand != null) {
		    			Resources res = getResources();
		    			if (res != null){
		    				// The new builder keeps the source's id and name, copies its
		    				// description, author, image URL and category, and takes its tracks
		    				// from four string-array resources given by id.
		    				playlistExpander = new Playlist.PlaylistBuilder(toExpand.id, toExpand.name);

	    					if (playlistExpander != null) {
		    					String [] files = res.getStringArray(resIdFiles);
		    					String [] titles = res.getStringArray(resIdTitles);
		    					String [] descriptions = res.getStringArray(resIdDescriptions);
		    					String [] trackTypes = res.getStringArray(resIdTrackTypes);
		    					
		    					playlistExpander.description = toExpand.description;
		    					playlistExpander.author = toExpand.author;
		    					playlistExpander.imageUrl = toExpand.imageUrl;
		    					playlistExpander.category = toExpand.category;
			    				expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
	    					}
		    			}
		            }
					
					// The builder may have been cancelled by onStartCommand or onDestroy while the
					// tracks were being added.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, toExpand.id);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent intnt = new Intent();
							intnt.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intnt.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers that call
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expandedPlaylist;
							intnt.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(intnt);
						}
						// The save runs after the expanded broadcast, so receivers get EXPANDED
						// first and SAVED or an error afterwards.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, expandedFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, toExpand.id);
					}
				} 
		        else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
		        }
            }			
			
			else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME); 
	        	// With no current playlist, savePlaylist reports ERROR_SAVING.
	        	savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled by onStartCommand
			}
		}
	}
	

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued, so the flags reach
		// a worker that is already busy. The cancel intent is still passed to super and later does
		// nothing in onHandleIntent.
		final String action = startIntent != null ? startIntent.getAction() : null;
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Ending the service brings on onDestroy, which cancels any loader or builder that is
			// still active.
			stopSelf();
		}
		return super.onStartCommand(startIntent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// During a save the loader is left alone, so a save in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
				playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}


	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1607201755_404399b2b1_PlaylistManager.currentPlaylist = currentPlaylist;
	}


	/**
	 * A null playlist or a null or empty filename falls through to ERROR_SAVING, with an error
	 * broadcast whose filename is left out when it is null.
	 */
	private void savePlaylist( Playlist playlist,
			final String filename ) {
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		// Set again here because the expand path calls this after it has already set EXPANDED.
    		setStatus(PlaylistStatus.SAVING);
    		// Replaces the shared loader, so a cancel or onDestroy from now on acts on this save.
    		playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) 
				return;
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * Each change is written through commit, which blocks until stored, so readStatus in another
	 * component sees it at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(PREF_STATUS, newStatus);
	}

	private void broadcastSaved(String filename) {
		Intent intnt = new Intent();
		intnt.setAction(BROADCAST_PLAYLIST_SAVED);
		intnt.addCategory(Intent.CATEGORY_DEFAULT);
		intnt.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intnt);
	}
	
	
	 private void persistStatus(final String key, PlaylistStatus status) {
    	 final String tag = PREFS;
 		SharedPreferences prefs = getSharedPreferences(tag , MODE_PRIVATE);
 		if (prefs != null) {
	 		SharedPreferences.Editor edit = prefs.edit();
	 		if (edit != null) {
		 		edit.putString(key, status.name());
		 		edit.commit();
	 		}
 		}
	 }
	 
	/**
	 * The status name lets receivers tell which step failed; the filename and id are added only
	 * when not null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intnt = new Intent();
		intnt.setAction(BROADCAST_ERROR);
		intnt.addCategory(Intent.CATEGORY_DEFAULT);
		intnt.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intnt.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null) {
			intnt.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(intnt);
	}


	static Playlist getCurrentPlaylist() {
			return currentPlaylist;
	}


	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True for EXPANDING as well as LOADING; the non-short-circuit | gives the same result as ||
	 * here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING | status == PlaylistStatus.EXPANDING;
	}
	


	/**
	 * True for SAVING and also for EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING | status == PlaylistStatus.EXPANDING;
	}
}
