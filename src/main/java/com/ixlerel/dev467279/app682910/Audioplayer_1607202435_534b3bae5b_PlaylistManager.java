/*
 * Loads, expands and saves one playlist on the worker thread of an IntentService, choosing the
 * work by intent action: LOAD, EXPAND, SAVE or CANCEL. LOAD goes through loadPlaylist, and EXPAND
 * builds a new playlist from the static currentPlaylist plus string-array resources named in
 * extras. SAVE, and saving after an expand, go through savePlaylist. Each status change goes
 * through setStatus, which also persists it to SharedPreferences so the static is... queries can
 * read it from any ContextWrapper. Results go out as local broadcasts whose actions start with
 * getActionPrefix(), and CANCEL is acted on in onStartCommand before it is queued.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev467279.app682910.Playlist.PlaylistBuilder;
import com.ixlerel.dev467279.app682910.Playlist.PlaylistLoader;
import com.ixlerel.dev467279.app682910.Playlist.PlaylistLoader.FileState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607202435_534b3bae5b_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance. A successful load or expand replaces it, as does
	 * setCurrentPlaylist; EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread. broadcastError and the PLAYLIST_NOT_LOADED broadcast report this
	 * field's name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;

	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL in onStartCommand. It is checked after a load and before an expand.
	 */
	private volatile boolean cancelled;

	/**
	 * Assigned in onCreate; every broadcast helper dereferences it, so they rely on onCreate
	 * having run.
	 */
	private LocalBroadcastManager broadcastManager;

	private static final String TAG_STATUS = "STATUS";

	private static final String SHARED_PREFS_NAME =
			"com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager";
	private static final String ACTION_LOAD =
			"com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.LOAD";
	private static final String EXTRA_FILENAME =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 24 hours. Used only when a LOAD intent lacks the max-age extra.
	 */
	private static final long DEF_DATA_FILE_MAX_AGE_MILLISECS = 86400000L;

	public Audioplayer_1607202435_534b3bae5b_PlaylistManager() {
		super(Audioplayer_1607202435_534b3bae5b_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Stores a max age of 0, so loadPlaylist skips the staleness check for intents built here.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607202435_534b3bae5b_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(
				Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				0L);
		return loadIntent;
	}

	/**
	 * Returns null when the file is cancelled, failed, stale, missing or unreadable. Failed,
	 * stale, missing and unreadable each set their own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Any value of 0 or less turns the age check off.
				final boolean checkDataFileAge = maxAgeMilliSecs > 0;
				final long now = System.currentTimeMillis();

				loader.open(this, filename);
				// A failure sets ERROR_LOADING; on a cancel the status is left as the caller set
				// it, which is LOADING.
				if ( loader.isCancelled() || loader.hasFailed() ) {
					if ( loader.hasFailed() ) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}

					// nothing else to do
					return null;
				} else {

					// check age of data file
					if (checkDataFileAge) {
						// A timestamp in the future gives a negative age and also counts as stale.
						// For example, with a max of 500 ms, a file stamped 1000 ms ago gives an
						// age of 1000 and is STALE.
						final long dataFileAge = now - loader.timestamp;
						if (dataFileAge < 0 || dataFileAge > maxAgeMilliSecs) {
							// if data file is stale --> don't load it
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}

					// if we get here everything is OK
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted status, so it works without a running service. If the key is absent, the
	 * result is UNKNOWN. valueOf throws IllegalArgumentException if the stored name is not an enum
	 * constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(TAG_STATUS)) {
				String persistedName = prefs.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name());
				return PlaylistStatus.valueOf(persistedName);
			}
		}

		return storedStatus;
	}

	/**
	 * Matches the prefix of ACTION_LOAD. Broadcast actions append a suffix to it, such as
	 * "broadcast.PLAYLIST_SAVED", and receivers must use the same strings.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.";
	}


	static void setCurrentPlaylist(Playlist curPlaylist) {
		Audioplayer_1607202435_534b3bae5b_PlaylistManager.currentPlaylist = curPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast,
	 * with no filename extra if it was null. The new loader is kept in the field so onDestroy and
	 * CANCEL can see it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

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

	/**
	 * The field is written first, so a broadcast that follows reports the new value.
	 */
	private void setStatus(PlaylistStatus updatedStatus) {
		status = updatedStatus;
		persistStatus(TAG_STATUS, updatedStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus updatedStatus) {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, updatedStatus.name());

				// commit writes synchronously, so a static getStatus call made straight afterwards
				// already sees the new status.
				editor.commit();
			}
		}
	}

	/**
	 * Puts the current status field into the intent, so callers call setStatus first. Null
	 * filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These three checks read the persisted status, not the field, so callers can use them without
	 * a service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = getStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = getStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = getStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is not marked cancelled, so a save in progress
		// keeps its state.
		if ( status != PlaylistStatus.SAVING ) {
			if (loader != null
					&& (loader.isLoading() || loader.isSaving())) {
				loader.state = FileState.CANCELLED;
			}
		}

		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
			
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		// This literal equals ACTION_LOAD.
		if (("com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.LOAD").equals(action)) {
			// Set before validation, so status queries see LOADING at once. If the loader is
			// cancelled, loadPlaylist leaves this value, and the check below replaces it with
			// CANCELLED_LOADING.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMilliSecs = intent.getLongExtra(
					Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
					DEF_DATA_FILE_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist curPlaylist = loadPlaylist(filename, maxAgeMilliSecs);

			// Even a playlist that loaded is discarded if any cancel flag is set, with
			// CANCELLED_LOADING reported instead. The expander field keeps whatever builder an
			// earlier EXPAND in this instance left there.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);

				return;
			}

			if (curPlaylist != null) {
				if (curPlaylist != null) {
					final Intent intentOut = new Intent();
					intentOut.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					intentOut.addCategory(Intent.CATEGORY_DEFAULT);

					// currentPlaylist changes only when a load succeeds and was not cancelled.
					currentPlaylist = curPlaylist;
					intentOut.putExtra(Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_FILENAME, filename);
					intentOut.putExtra(EXTRA_PLAYLIST_ID, curPlaylist.id);

					broadcastManager.sendBroadcast(intentOut);
				}
			} else {
				// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
				// ERROR_LOADING, so receivers can tell why nothing loaded.
				final Intent intentOut = new Intent();
				intentOut.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				intentOut.addCategory(Intent.CATEGORY_DEFAULT);
				intentOut.putExtra(EXTRA_STATUS, status.name());

				intentOut.putExtra(Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_FILENAME, filename);

				broadcastManager.sendBroadcast(intentOut);
			}
		} else if (("com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			final Playlist curPlaylist = Audioplayer_1607202435_534b3bae5b_PlaylistManager.currentPlaylist;
			if (curPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			final String activePlaylistId = curPlaylist.id;
			// Each resource id defaults to 0 when its extra is missing. getStringArray throws
			// Resources.NotFoundException for an id that does not exist.
			final int resIdFiles = intent.getIntExtra(
					Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_FILES_RES_ID,
					0);
			final int resIdTitles = intent.getIntExtra( 
					Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_TITLES_RES_ID,
					0);
			final int resIdDescriptions = intent.getIntExtra(
					Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
					0);
			final int resIdTrackTypes = intent.getIntExtra(
					Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
					0);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename still passes this test, and
			// savePlaylist then reports ERROR_SAVING.
			final boolean saveAfter =
					!("".equals(filename)) &&
							intent.getBooleanExtra(
									Audioplayer_1607202435_534b3bae5b_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
									false);

			Playlist playlistOut = null;
			if ( cancelled ) {
				Playlist playlistIn = curPlaylist;

				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistIn.id);
				return;
			} else if (curPlaylist != null) {
				Playlist playlistIn = curPlaylist;
				if (playlistIn != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Kept in the field so a CANCEL handled on the main thread can reach the
						// builder while it runs. It starts from the current playlist's id, name
						// and extras, then adds the resource tracks.
						expander = new PlaylistBuilder(playlistIn.id, playlistIn.name);
						if (expander != null) {
							String[] files = resources.getStringArray(resIdFiles);
							String[] titles = resources.getStringArray(resIdTitles);
							String[] descriptions = resources.getStringArray(resIdDescriptions);
							String[] trackTypeNames = resources.getStringArray(resIdTrackTypes);

							expander.extras = playlistIn.extras;
							expander.extras = playlistIn.extras;
							expander.extras = playlistIn.extras;
							expander.extras = playlistIn.extras;

							playlistOut = expander.addTracks(
									files,
									titles,
									descriptions,
									trackTypeNames).build();
						}
					}
				}
			}

			// Catches a cancel that arrived while addTracks or build ran, and reports it under the
			// id of the playlist that was being expanded.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, activePlaylistId);

				return;
			}

			if (playlistOut != null) {
				// Order of steps: set EXPANDED, notify AudioService, replace currentPlaylist and
				// broadcast, then optionally save. The save then moves the status on to SAVING and
				// SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				AudioService.onPlaylistExpanded(playlistOut);

				if (playlistOut != null) {
					final Intent intentOut = new Intent();
					intentOut.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
					intentOut.addCategory(Intent.CATEGORY_DEFAULT);

					Playlist playlist = playlistOut;
					currentPlaylist = playlist;
					intentOut.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcastManager.sendBroadcast(intentOut);
				}

				// Save playlist
				if (saveAfter) {
					savePlaylist(playlistOut, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, activePlaylistId);
			}
		} else if (("com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.SAVE").equals(action)) {
			// savePlaylist sets SAVING again, or sets ERROR_SAVING if currentPlaylist is null or
			// the filename is missing.
			setStatus(PlaylistStatus.SAVING);
			
			Playlist curPlaylist = Audioplayer_1607202435_534b3bae5b_PlaylistManager.currentPlaylist;
			savePlaylist(
					curPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (("com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.CANCEL").equals(action)) {
			// No work is left here, because onStartCommand already acted on CANCEL when it
			// arrived.
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued. This lets CANCEL
		// flag the loader and builder of an intent that is already being handled. super still
		// queues the CANCEL intent afterwards.
		if (intent != null) {
			final String action = intent.getAction();
			if (("com.ixlerel.dev467279.app682910" + ".Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.CANCEL").equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = FileState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
