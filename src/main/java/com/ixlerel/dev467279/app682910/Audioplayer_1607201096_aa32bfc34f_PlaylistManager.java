/*
 * Runs playlist work one request at a time on a background thread: LOAD reads a playlist file and
 * checks its age, EXPAND rebuilds the current playlist with tracks from four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a status both in a
 * field and in private SharedPreferences, so the static query methods can read it from any Context
 * without a service instance. Results go out as local broadcasts, and a loaded or expanded
 * playlist is kept in a static field, so EXPAND and SAVE rely on an earlier LOAD having set it.
 * CANCEL is handled in onStartCommand on the main thread by flagging the loader and builder that
 * the worker thread is using.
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

public class Audioplayer_1607201096_aa32bfc34f_PlaylistManager
			extends
				IntentService
{
	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * get them; each carries whichever of the STATUS, FILENAME or PLAYLIST_ID extras applies.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.ERROR";
	
	/**
	 * These extra keys are used both on request intents and on outgoing broadcasts; EXTRA_FILENAME
	 * is the same key as FILENAME.
	 */
	public static final String FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
	public static final String STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";

	static final String ACTION_LOAD = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.LOAD";
	static final String ACTION_CANCEL = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.CANCEL";
	
	static final String ACTION_SAVE = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.SAVE";
	static final String EXTRA_FILENAME = FILENAME;

	static final String ACTION_EXPAND = "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.EXPAND";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Age limit for LOAD in milliseconds; when it is absent onHandleIntent uses 86400000 (24
	 * hours), and a value of zero or less turns the age check off.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	
	/**
	 * Static, so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty; it is set only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Held in fields so that onStartCommand and onDestroy, on the main thread, can cancel whatever
	 * the worker thread is running.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	
	private LocalBroadcastManager broadcaster;
	/**
	 * Set by a CANCEL request and not cleared afterwards, so later LOAD or EXPAND intents handled
	 * by the same instance also report cancellation.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1607201096_aa32bfc34f_PlaylistManager() 
	{
		super("Audioplayer_1607201096_aa32bfc34f_PlaylistManager");
	}

	// builds an intent that loads the given playlist file regardless of its age
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607201096_aa32bfc34f_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// Zero makes loadPlaylist skip its age comparison through the maxAgeMillis <= 0 test.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created before any intent is handled, because every result and error path sends through
		// it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader is left alone while the status is SAVING so that a file write in progress can
		// finish; otherwise a loader that is still loading or saving is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		if (builder != null && (builder.isRunning() || builder.isPending()))
			builder.cancel();

		super.onDestroy();
	}
	
	/**
	 * These checks read the persisted status rather than a service field, so callers can query it
	 * while no service instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus getStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences file name is the prefix without its trailing dot and must match the one
		// putStatus writes to; UNKNOWN is returned when nothing has been stored yet.
		SharedPreferences prefs = ctx.getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1), Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	public static String getPrefix()
	{
		return "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				// The status is persisted before any work starts, so isLoadingOrExpanding returns
				// true while the file is being read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked first, so a cancelled request reports
					// CANCELLED_LOADING even when a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// report the fully retrieved playlist to the receiver
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so a receiver that calls
							// getCurrentPlaylist gets this playlist.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// the playlist could not be loaded; report the status
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING, also
						// when the loader reported an error without throwing.
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// With a null or empty filename nothing is read, and the error broadcast
					// leaves out FILENAME when it is null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Expanding works on the playlist left by an earlier LOAD or EXPAND; if there is
				// none, ERROR_EXPANDING is broadcast with neither filename nor id.
				setStatus(PlaylistStatus.EXPANDING);
			
				Playlist playlist = getCurrentPlaylist();
				
				String playlistId = null;
				String filename = null;
				
				if (playlist != null)
				{
			    	playlistId = playlist.id;

			    	// The four resource ids default to 0 when missing, and
			    	// Resources.getStringArray throws Resources.NotFoundException for an id that
			    	// has no resource, so callers must supply all four.
			    	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					filename = intent.getStringExtra(FILENAME);
					boolean save = false;
					// A null FILENAME still passes this test and sets save; savePlaylist then
					// rejects the null name and broadcasts ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
						save = true;
					
					// A CANCEL seen before building makes this request return at once, skipping
					// the builder step.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					}
					else
					{
	    				if (playlist != null)
	    				{
	    					Resources res = getResources();
	    					if (res != null)
	    					{
	    						builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
	    						if (builder != null)
	    						{
		    						String[] urls = res.getStringArray(filesResId);
		    						String[] names = res.getStringArray(titlesResId);
		    						String[] descriptions = res.getStringArray(descriptionsResId);
		    						String[] trackTypes = res.getStringArray(trackTypesResId);
		    					
		    						// The builder is created with only id and name, so the
		    						// remaining metadata is copied from the current playlist.
		    						builder.name = playlist.name;
		    						builder.folder = playlist.folder;
		    						builder.id = playlist.id;
		    						builder.description = playlist.description;
		    						
		    						playlist = builder.addTracks(urls, names, descriptions, trackTypes).build();
	    						}
	    						else
	    							playlist = null;
	    					}
	    					else
	    						playlist = null;
	    				}
					}

					// check whether the builder was cancelled while expanding
					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the new playlist before the EXPANDED
						// broadcast is sent.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null)
						{
							// report the fully retrieved playlist to the receiver
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast, so receivers get that first
						// and then a SAVED or error broadcast, while the status moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (save)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(FILENAME);
				Playlist playlist = getCurrentPlaylist();
				
				// If there is no current playlist, or the filename is null or empty, savePlaylist
				// broadcasts ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread while onHandleIntent may be busy on the worker thread, so a
		// cancel acts on the running job instead of waiting its turn in the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			if (builder != null)
				builder.cancel();
			
			stopSelf();
		}
		
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it when it
		// arrives.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) 
	{
		Playlist playlist = null;
		
		// Stored in the field before open, so a CANCEL arriving meanwhile can set its state.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before opening, so the age is measured from when this load
				// began.
				long started = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled())
				{
					if (!loader.hasFailed())
					{
						long age = started - loader.timestamp;
						// Example: with maxAgeMillis 86400000 and a file timestamp 2 hours before
						// started, age is 7200000 and the file is read as FRESH; at 25 hours, or
						// with a timestamp later than started giving a negative age, it is STALE
						// and null is returned.
						if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
						{
							playlist = loader.read(this);
							
							setStatus(PlaylistStatus.FRESH);
							// AudioService is notified on the worker thread before onHandleIntent
							// broadcasts the result.
							AudioService.onPlaylistLoaded(playlist);
						}
						else
						{
							// inform caller that playlist is too old
							setStatus(PlaylistStatus.STALE);
						}
					}
					else
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// inform caller that playlist was not found
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught ahead
				// of it; that keeps NOT_FOUND distinct from ERROR_LOADING for receivers of
				// PLAYLIST_NOT_LOADED.
				e.printStackTrace();
				// inform caller that playlist could not be loaded
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null unless the file was read; the status this leaves behind (FRESH, STALE, NOT_FOUND,
		// ERROR_LOADING, or still LOADING after a cancel) tells the caller why.
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) 
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set again here because EXPAND also calls this method after it has set EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			// This replaces the field, so onDestroy sees this saving loader and leaves it running
			// while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					// Returning here skips the error broadcast below, which is reached on a null
					// playlist, a null or empty filename, or an IOException.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// inform caller that playlist could not be saved
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void putStatus(String statusName, PlaylistStatus status)
	{
		// Uses the same file name that getStatus reads from.
		SharedPreferences prefs = this.getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1), Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(statusName, status.name());
				// commit writes synchronously, so a getStatus call made right after setStatus sees
				// the new value.
				editor.commit();
			}
		}
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field supplies the STATUS extra of broadcasts, and the stored copy serves the static
		// queries.
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void broadcastError(String filename, String playlistId) 
	{
		// send a broadcast with the current status
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries whatever status the caller set just before calling.
		broadcastIntent.putExtra(STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(broadcastIntent);
	}
}
