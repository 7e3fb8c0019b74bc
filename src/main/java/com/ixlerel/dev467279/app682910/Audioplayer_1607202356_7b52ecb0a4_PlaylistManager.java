/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * picking the job from the intent action and reporting each outcome as a local broadcast with
 * filename, playlist id or status extras. Each status change goes into the volatile status field
 * and is also committed to shared preferences, so the static helpers can answer without a running
 * service. A loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and
 * SAVE then read, so those need a prior successful load or a setCurrentPlaylist call. CANCEL is
 * seen in onStartCommand on the main thread, where it flags whatever loader or builder the worker
 * is using.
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

public class Audioplayer_1607202356_7b52ecb0a4_PlaylistManager extends IntentService {
	
	/**
	 * Every action and broadcast string below starts with this text; for example, this prefix plus
	 * "action.LOAD" is the LOAD action.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.";
	}
	
	/**
	 * Reads the status last committed by storeStatus under the same preferences name and STATUS
	 * key, and gives UNKNOWN when the key is absent; valueOf throws IllegalArgumentException if
	 * the stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager", 0);
		if ((preferences != null) && (preferences.contains("STATUS"))) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylistFile, which only runs when
	 * maxAge > 0; an intent without this extra gets the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		Intent loadIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.LOAD", 
				null, context, Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", playlistFileName);
		long maxAge = 0L; // max. age of existing file allowed
		loadIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		return loadIntent;
	}

	/**
	 * These helpers read the persisted status, so they report the last setStatus of any run, even
	 * after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Shared by every instance and caller with no synchronisation; a successful LOAD or EXPAND
	 * sets it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread in onHandleIntent and the main thread in onStartCommand
	 * and onDestroy both use these fields; loader and expander point at the current job so that a
	 * cancel can reach it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never cleared anywhere in this class, so any later job in the
	 * same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Assigned in onCreate; every broadcast helper relies on it being set before onHandleIntent
	 * runs.
	 */
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1607202356_7b52ecb0a4_PlaylistManager() {
		super("Audioplayer_1607202356_7b52ecb0a4_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// create local broadcast manager:
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the file is touched, so isLoadingOrExpanding already
				// reports true while the read is in progress.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
				// The fallback is 24 * 3600 * 1000 = 86,400,000 ms, used only when the intent has
				// no MAX_AGE extra.
				long maxAge = intent.getLongExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24L * 3600L * 1000L); // max. age of existing file allowed = 1 day
				Playlist playlist = null;
				// With a null name the error broadcast carries no FILENAME extra, because
				// broadcastError skips null values.
				if ((fileName == null) || ("".equals(fileName))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					playlist = loadPlaylistFile(fileName, maxAge);
					// A cancel that arrives during loading beats the load result: even a non-null
					// playlist is dropped and reported as CANCELLED_LOADING. The expander test can
					// match a builder left over from an earlier EXPAND in this instance.
					if (cancelled
							|| ((loader != null) && loader.isCancelled()) 
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// A null playlist covers STALE, NOT_FOUND and ERROR_LOADING, also when
						// prepare left the loader in error. Receivers tell these apart by the
						// STATUS extra.
						if (playlist == null) {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(
									"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
							broadcastManager.sendBroadcast(notLoadedIntent);
						} else {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(
										"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast goes out,
								// so a receiver that calls getCurrentPlaylist sees the new one.
								setCurrentPlaylist(playlist);
								loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
								loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID",
										playlist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
							return;
						}
					}
				}
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				Playlist newPlaylist = null;
				if (playlist != null) {
					playlistId = playlist.id;
				}
				// Every resource id defaults to 0, and getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so callers must
				// supply all four.
				int filesResId = intent.getIntExtra(
						"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra(
						"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra(
						"com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra(
						"com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				// The FILENAME extra is used here only as the save target when
				// SAVE_AFTER_EXPANDING is set.
				String playlistName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");

				// With no current playlist there is nothing to expand; the error broadcast then
				// has neither a filename nor a playlist id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// A cancel seen before the build starts returns at once and skips the checks
					// below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							// The builder gets the current playlist's metadata and the four
							// resource arrays; how addTracks pairs the entries is decided inside
							// PlaylistBuilder.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
							if (expander != null) {
								String[] fileNames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.name = playlist.name;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								newPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during the build beats the result, so a non-null newPlaylist is
					// still reported as CANCELLED_EXPANDING.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is told about the expanded playlist before currentPlaylist
						// changes and before receivers get PLAYLIST_EXPANDED.
						AudioService.onPlaylistExpanded(newPlaylist);
						
						if (newPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(
									"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(newPlaylist);
							loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}

						// A null playlistName passes the empty-string test, and savePlaylist then
						// reports ERROR_SAVING because of the null name.
						boolean saveAfterExpanding = !"".equals(playlistName)
								&& intent.getBooleanExtra(
										"com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, playlistName);
						}
					}
				}
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist stores SAVING again; a null current playlist or file name ends in
				// ERROR_SAVING and an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * onStartCommand runs on the main thread before the intent is queued, which is what lets
	 * CANCEL reach a job while onHandleIntent is still busy. The CANCEL intent is still handed to
	 * super afterwards.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is cancelled by setting its state directly, and the builder
					// through its cancel method; the worker sees either through isCancelled.
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress, marked by status SAVING, is left running so the file write is not
		// cut short; a load in progress is marked cancelled.
		if ((status != PlaylistStatus.SAVING)
				&& (loader != null)
				&& (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private Playlist loadPlaylistFile(String fileName, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so the file's age is measured from the start of
				// the request.
				long now = System.currentTimeMillis();
				loader.open(this, fileName);
				// open can leave the loader cancelled or failed without throwing. Failure gives
				// ERROR_LOADING; cancellation leaves the status at LOADING and returns null, and
				// the caller then sees loader.isCancelled().
				if ((loader != null) && !(loader.isCancelled() || loader.hasFailed())) {
					long fileAge = now - loader.timestamp;
					if (maxAge > 0) {
						// A negative age means timestamp lies in the future, and that counts as
						// stale too. With one day allowed, a file written 25 h ago has age
						// 90,000,000 > 86,400,000.
						if ((fileAge < 0) || (fileAge > maxAge)) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					// FRESH is stored and AudioService notified only after read returns; an
					// IOException from read skips both and goes to ERROR_LOADING.
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else if ((loader != null) && loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	
	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
			// save playlist file in background
			setStatus(PlaylistStatus.SAVING);
			// This replaces loader with one that wraps the playlist, which is the object onDestroy
			// checks with isSaving.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Every path that does not return after a successful save ends here, including a null
		// playlist or an empty file name; the error broadcast then carries the file name when it
		// is non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra is whatever setStatus stored last, so callers must set the specific
		// error status before calling this.
		errorIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			errorIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastSaved(String fileName) {
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(
				"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_SAVED");
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * The field is updated first and then persisted; commit writes synchronously on the worker
	 * thread, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager",
				0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

}
