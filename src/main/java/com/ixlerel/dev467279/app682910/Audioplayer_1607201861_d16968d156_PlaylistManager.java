/*
 * Runs playlist work one intent at a time on the IntentService worker thread: loading a file,
 * expanding the current playlist with tracks from string-array resources, and saving it. Results
 * go out as local broadcasts whose actions begin with getPrefix(). Each status change is kept in
 * the volatile field and also written to shared preferences, so the static queries such as
 * getStatus and isExpanding can read it without the service instance. The static currentPlaylist
 * links the actions: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it, so EXPAND and
 * SAVE need a playlist loaded first or set through setCurrentPlaylist. A CANCEL intent is handled
 * in onStartCommand on the main thread; it flags the loader and builder, which the worker checks
 * once its own step is done.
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

public class Audioplayer_1607201861_d16968d156_PlaylistManager extends IntentService
{
	/**
	 * Actions read by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.CANCEL";

	/**
	 * Keys used both in request intents and in the outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preference key under which the status enum name is stored.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * 86400000 ms is 24 hours, used only when a LOAD intent has no max-age extra; createLoadIntent
	 * always supplies 0, which accepts a playlist of any age.
	 */
	private static final long MAX_AGE_MILLISECS_DEF = 86400000L;

	/**
	 * Static so the playlist outlives this instance, since an IntentService stops itself once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistBuilder playlistExpander;
		
	/**
	 * Set only by a CANCEL intent and never cleared in this instance; LOAD and EXPAND both check
	 * it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * broadcastError reads this field for EXTRA_STATUS, so setStatus has to run before each error
	 * broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1607201861_d16968d156_PlaylistManager()
	{
		super("Audioplayer_1607201861_d16968d156_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist skip the staleness check.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607201861_d16968d156_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when opening was cancelled or
	 * failed. A failed open sets ERROR_LOADING; a cancelled one leaves the status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null)
			return playlist;
		try {
			// The age is measured from when the request began, before open() spends any time.
			long now = System.currentTimeMillis();
			playlistFile.open(this, filename);
			if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
				// Example: with a max age of 86400000 and a timestamp 90000000 ms old, the age is
				// over the limit and the status becomes STALE; a timestamp in the future gives a
				// negative age and is also STALE.
				long age = now - playlistFile.timestamp;
				// a max age of zero or less accepts a playlist of any age
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// AudioService is told about the playlist here, before onHandleIntent stores
					// it in currentPlaylist and broadcasts.
					playlist = playlistFile.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if (playlistFile.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file is named by the prefix without its trailing dot. A stored name that
		// is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		SharedPreferences prefs = context.getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1), MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String statusString = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	public static java.lang.String getPrefix()
	{
		return "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING with
	 * an error broadcast, as an IOException does. Only a successful save sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist currentPl, String filename) {
		if (currentPl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(currentPl);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates both copies; commit() writes synchronously, so other components reading the
	 * preferences see the new status once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		this.status = newStatus;
		putStatus(STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(getPrefix().substring(0, getPrefix().length() - 1), MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Extras are added only when non-null, so receivers must allow for a missing filename or
	 * playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the persisted status, not the instance field, so they work from any
	 * component.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method depends on this being set before the first intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a save in progress can finish; otherwise a
		// load or save in progress is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isLoading()
					|| playlistFile.isSaving())) {
				playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending()
					|| playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Context context = this;
		Playlist playlist;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before any check, so observers see it even when the
				// filename turns out to be invalid.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is missing.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEF);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// A CANCEL received during the load sets CANCELLED_LOADING here, overriding
					// whatever status loadPlaylist set.
					boolean isLoading = !cancelled && (playlistFile == null || !playlistFile.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled());
					if (!isLoading) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent _intent = new Intent();
							_intent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
							_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist get the new playlist.
							Audioplayer_1607201861_d16968d156_PlaylistManager.currentPlaylist = playlist;
							_intent.putExtra(EXTRA_FILENAME, filename);
							_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(_intent);
						}
					} else {
						Intent _intent = new Intent();
						_intent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						_intent.putExtra(EXTRA_STATUS, status.name());
						_intent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(_intent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Without a current playlist this action ends in ERROR_EXPANDING with neither
				// filename nor id.
				setStatus(PlaylistStatus.EXPANDING);
				boolean savePlaylist;
				Playlist newPlaylist;
				Playlist currentPlaylist = Audioplayer_1607201861_d16968d156_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					boolean _savePlaylist;
					// A missing extra gives id 0; each of the four ids must name a string-array
					// resource for getStringArray to succeed.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag set and a non-empty filename; a null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					_savePlaylist = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A CANCEL that arrived before expansion started ends the action without
					// building anything.
					if (cancelled) {
						newPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						savePlaylist = _savePlaylist;
						return;
					} else if (currentPlaylist != null) {
						Resources res = context.getResources();
						newPlaylist = null;
						if (res != null) {
							newPlaylist = null;
							// The builder keeps the current playlist's id and name; the copied
							// fields below keep its description, author, category and version.
							playlistExpander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.name);
							if (playlistExpander != null) {
								String[] dataSources = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(typesResId);
								Playlist.PlaylistBuilder builder = playlistExpander;
								builder.description = currentPlaylist.description;
								builder.author = currentPlaylist.author;
								builder.category = currentPlaylist.category;
								builder.version = currentPlaylist.version;
								newPlaylist = builder.addTracks(dataSources, titles, descriptions, trackTypes).build();
								savePlaylist = _savePlaylist;
							} else {
								newPlaylist = null;
								savePlaylist = _savePlaylist;
							}
						} else {
							newPlaylist = null;
							savePlaylist = _savePlaylist;
						}
					} else {
						newPlaylist = null;
						savePlaylist = _savePlaylist;
					}
					// If the builder was cancelled during the build, control skips this block and
					// reaches CANCELLED_EXPANDING.
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// This runs before the static field is replaced; it receives the
							// expanded playlist.
							AudioService.onPlaylistExpanded(newPlaylist);
							if (newPlaylist != null) {
								Intent _intent = new Intent();
								_intent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
								_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast, as in LOAD, so receivers read the
								// expanded playlist.
								Audioplayer_1607201861_d16968d156_PlaylistManager.currentPlaylist = newPlaylist;
								_intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcaster.sendBroadcast(_intent);
							}
				
							// The save runs after the EXPANDED broadcast, so the status then moves
							// on to SAVING and SAVED or ERROR_SAVING.
							if (savePlaylist) {
								savePlaylist(newPlaylist, saveFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						return;
					}
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audioplayer_1607201861_d16968d156_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// This runs on the main thread before the intent is queued, so CANCEL takes effect while
		// the worker is busy. The intent is still passed to super, which queues it, and
		// onHandleIntent does nothing with it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels an active builder and a loader
				// that is not saving.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
