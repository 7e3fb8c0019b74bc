/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a named
 * playlist file, EXPAND rebuilds the shared current playlist with tracks from string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus in
 * a field and in private SharedPreferences, so the static getStatus helpers can report progress to
 * other components. Each outcome is announced through LocalBroadcastManager. A CANCEL intent is
 * caught in onStartCommand on the main thread, which flags the service and cancels the active
 * loader and builder.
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

public class Audioplayer_1607201185_836cac7000_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance and by the static accessors; LOAD and EXPAND replace it, and EXPAND
   * and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirrors the value last persisted under STATUS; broadcastError and the not-loaded broadcast
   * send its name, so it must be set before they run.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Kept in fields so onStartCommand and onDestroy can mark a running load, save or expansion as
   * cancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistBuilder builder;
  
  public Audioplayer_1607201185_836cac7000_PlaylistManager()
  {
    super("Audioplayer_1607201185_836cac7000_PlaylistManager");
  }
  
  /**
   * MAX_AGE is set to 0, which skips the staleness check in loadPlaylist, so the one-day default
   * read in onHandleIntent applies only to intents built without that extra.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.LOAD", null, context, Audioplayer_1607201185_836cac7000_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the parsed playlist or null, with the reason left in the status: NOT_FOUND on
   * FileNotFoundException, ERROR_LOADING on other IOExceptions or a failed loader, STALE for an
   * old file, and the caller's LOADING when the loader was cancelled.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader == null) {
      return null;
    }
    try
    {
      // The clock is sampled before opening, so time spent in open does not add to the file's age.
      long now = System.currentTimeMillis();
      this.loader.open(this, fileName);
      if ((this.loader.isCancelled()) || (this.loader.hasFailed())) {
        if (this.loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
      }
      long savedAt = this.loader.timestamp;
      // A positive maximum age marks older (or future-dated) playlists as stale
      if ((maxAgeMillis > 0L) && (((now - savedAt < 0L) || (now - savedAt > maxAgeMillis))))
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      Playlist playlist = this.loader.read(this);
      setStatus(PlaylistStatus.FRESH);
      // AudioService is told before onHandleIntent stores the playlist in currentPlaylist and
      // broadcasts it.
      AudioService.onPlaylistLoaded(playlist);
      return playlist;
    }
    catch (FileNotFoundException notFound)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.";
  }
  
  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Writes through a fresh loader and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
   * file name, or an IOException all end at ERROR_SAVING with an ERROR broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Stored in the field so onDestroy can see it, though onDestroy leaves a loader alone while
      // the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Each change is committed synchronously, so getStatus in another component sees it as soon as
   * this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Mode 0 is Context.MODE_PRIVATE; the enum is stored by name, which getStatus turns back with
   * valueOf.
   */
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  
  /**
   * STATUS comes from the field, so callers set the failure status first; FILENAME and PLAYLIST_ID
   * are added only when not null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Reads the persisted value, so it reflects the last status written by any instance, even after
   * the service stopped; with no STATUS key it returns UNKNOWN, and a stored name that is not a
   * constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * EXPANDING counts as busy in this check and in both combined checks below.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is marked cancelled only while loading or saving and when the status is not SAVING,
    // so a save in progress is left to finish; the builder is cancelled while pending or running.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving()))) {
      this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    }
    if ((this.builder != null) && ((this.builder.isPending()) || (this.builder.isRunning()))) {
      this.builder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is persisted before validation; a missing or empty file name then turns it into
      // ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
      // Without the extra, the maximum age defaults to 86400000 ms, one day.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked after loading and wins over the result: even a returned playlist
      // is dropped and CANCELLED_LOADING is reported.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.builder != null) && (this.builder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // Assigned before the broadcast so receivers calling getPlaylist get the new playlist.
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
        }
        return;
      }
      // STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, also when
      // the loader reported an error without throwing.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Works on the playlist left by an earlier LOAD or setPlaylist; with none, it fails at once
      // with ERROR_EXPANDING.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = source.id;
      boolean saveAfterExpanding = false;
      int filesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
      // A null FILENAME passes the empty-string test, so with SAVE_AFTER_EXPANDING set the save
      // still runs and savePlaylist reports ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expanded;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, source.id);
        expanded = null;
        return;
      }
      else if (source != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.builder = new Playlist.PlaylistBuilder(source.id, source.name);
          if (this.builder != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistBuilder playlistBuilder = this.builder;
            // The builder starts from the source's id and name and these lines copy its other
            // metadata, so only the track list changes.
            playlistBuilder.description = source.description;
            playlistBuilder.author = source.author;
            playlistBuilder.imageUrl = source.imageUrl;
            playlistBuilder.link = source.link;
            expanded = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expanded = null;
          }
        }
        else
        {
          expanded = null;
        }
      }
      else
      {
        expanded = null;
      }
      // A builder cancelled during addTracks or build overrides the result with
      // CANCELLED_EXPANDING.
      if ((this.builder != null) && (this.builder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        // EXPANDED is persisted and AudioService notified; then currentPlaylist is replaced and
        // PLAYLIST_EXPANDED sent, and an optional save moves the status on to SAVED or
        // ERROR_SAVING.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expanded);
        if (expanded != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expanded;
          expandedIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
        }
        if (saveAfterExpanding) {
          savePlaylist(expanded, fileName);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever currentPlaylist holds; with none, savePlaylist ends in ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancellation is handled in onStartCommand
    if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.CANCEL".equals(action)) {}
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a CANCEL reaches a running load or
    // expansion through the volatile fields without waiting its turn; stopSelf then leads to
    // onDestroy, which cancels again.
    if ((intent != null) && ("com.ixlerel.dev467279.app682910.Audioplayer_1607201185_836cac7000.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
      if (this.builder != null) {
        this.builder.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
