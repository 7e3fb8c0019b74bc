/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a volatile
 * field and in shared preferences, so the static status helpers can read it from other components.
 * The last loaded or expanded playlist is kept in a static field shared by the whole process.
 * EXPAND and SAVE act on that playlist, so a successful LOAD or a setCurrentPlaylist call must
 * come first. A CANCEL intent is handled in onStartCommand on the main thread, where it flags the
 * loader and builder that the worker thread checks.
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

public class Audioplayer_1587329617_749bac6a2c_PlaylistManager
  extends IntentService
{
  /**
   * Process-wide playlist that EXPAND and SAVE read. It is set by a successful LOAD or EXPAND, or
   * by setCurrentPlaylist. It is not persisted, so it starts as null again in a new process.
   */
  private static Playlist sCurrentPlaylist = null;
  private LocalBroadcastManager mBroadcastManager;
  /**
   * The volatile fields below are written by the worker thread in onHandleIntent and read or
   * changed by the main thread in onStartCommand and onDestroy. mStatus mirrors the last value
   * written to preferences, and it is what broadcastError reports.
   */
  private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
  private volatile boolean mCancelled = false;
  private volatile Playlist.PlaylistLoader mLoader;
  private volatile Playlist.PlaylistBuilder mBuilder;
  
  public Audioplayer_1587329617_749bac6a2c_PlaylistManager()
  {
    super(Audioplayer_1587329617_749bac6a2c_PlaylistManager.class.getSimpleName());
  }
  
  /**
   * Builds a LOAD intent for startService. The max age of 0 turns off the staleness check in
   * loadPlaylist, because that test needs a positive value. The larger default in onHandleIntent
   * applies only when this extra is missing.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.LOAD", null, context, Audioplayer_1587329617_749bac6a2c_PlaylistManager.class);
    
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
    
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    
    return intent;
  }
  
  /**
   * Opens the file, checks its age, reads it and returns the playlist. It returns null on a
   * cancel, stale or error path, and each of these sets its own status except a cancel. It leaves
   * mLoader set, so onHandleIntent and onStartCommand can see whether it was cancelled.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.mLoader = new Playlist.PlaylistLoader();
    if (this.mLoader == null) {
      return null;
    }
    Playlist playlist = null;
    try
    {
      long currentTime = System.currentTimeMillis();
      
      this.mLoader.open(this, filename);
      // A cancelled or failed open returns null. A failed one sets ERROR_LOADING, a cancelled one
      // leaves the status unchanged.
      if ((this.mLoader.isCancelled()) || (this.mLoader.hasFailed())) {
        if (this.mLoader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      long fileAgeMillis = currentTime - this.mLoader.timestamp;
      // Example: with maxAgeMillis 1000, a file 1500 ms old is STALE and is not read. A timestamp
      // in the future gives a negative age and is stale too. With maxAgeMillis 0, every file that
      // opens is read.
      if ((maxAgeMillis > 0L) && ((fileAgeMillis < 0L) || (fileAgeMillis > maxAgeMillis)))
      {
        setStatus(PlaylistStatus.STALE);
      }
      else
      {
        playlist = this.mLoader.read(this);
        setStatus(PlaylistStatus.FRESH);
        
        // The service is told about the new playlist before onHandleIntent stores it in
        // sCurrentPlaylist and broadcasts.
        AudioService.onPlaylistLoaded(playlist);
      }
    }
    catch (FileNotFoundException e)
    {
      // Reached ahead of the IOException handler because FileNotFoundException is its subclass, so
      // a missing file reports NOT_FOUND rather than ERROR_LOADING.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }
  
  /**
   * Reads the status last committed by setStatus from the same preferences file, so any component
   * can query it without the service running. Returns UNKNOWN when nothing has been stored.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences pref = context.getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager", 0);
    if ((pref != null) && (pref.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * Common prefix of this service's action and broadcast names, including the trailing dot.
   */
  public static String getPrefix()
  {
    return "com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    sCurrentPlaylist = playlist;
  }
  
  /**
   * Writes the playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or
   * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast
   * carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      
      this.mLoader = new Playlist.PlaylistLoader(playlist);
      if (this.mLoader == null) {
        return;
      }
      try
      {
        this.mLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        
        broadcastSaved(filename);
        
        // Returning here skips the shared error path at the end.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Updates the in-memory status first, so a following broadcastError reports it, then persists it
   * for readStatus.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.mStatus = status;
    
    putStatus("STATUS", status);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
    
    this.mBroadcastManager.sendBroadcast(intent);
  }
  
  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences pref = getSharedPreferences("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager", 0);
    if (pref == null) {
      return;
    }
    SharedPreferences.Editor editor = pref.edit();
    if (editor == null) {
      return;
    }
    editor.putString(key, status.name());
    // commit blocks until the write finishes. That is acceptable because every setStatus call runs
    // on the worker thread.
    editor.commit();
  }
  
  /**
   * Sends the ERROR broadcast with the current mStatus, so callers must set the failure status
   * first. The filename and playlistId extras are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", this.mStatus.name());
    if (filename != null) {
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.mBroadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return sCurrentPlaylist;
  }
  
  /**
   * These checks read the persisted status, so they reflect the last step written even after the
   * service has stopped.
   */
  static boolean isExpanding(ContextWrapper ctx)
  {
    return readStatus(ctx) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.mBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish. Otherwise a loader that is still loading or saving is
    // marked cancelled, and a pending or running builder is cancelled, before the service goes
    // away.
    if ((this.mStatus != PlaylistStatus.SAVING) && 
      (this.mLoader != null) && ((this.mLoader.isLoading()) || (this.mLoader.isSaving()))) {
      this.mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    }
    if ((this.mBuilder != null) && ((this.mBuilder.isPending()) || (this.mBuilder.isRunning()))) {
      this.mBuilder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread, one intent at a time. Actions other than LOAD, EXPAND and SAVE,
    // including a queued CANCEL, match no branch and do nothing.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      
      String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
      
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // A missing or empty filename fails before any loader is created.
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        
        broadcastError(filename, null);
        
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
      // Checked after loadPlaylist because a cancel can arrive from the main thread while it runs.
      // A cancelled open returns null with the status still LOADING, and this replaces it with
      // CANCELLED_LOADING.
      if ((this.mCancelled) || (((this.mLoader != null) && (this.mLoader.isCancelled()))) || ((
        (this.mBuilder != null) && (this.mBuilder.isCancelled()))))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        
        broadcastError(filename, null);
        
        return;
      }
      if (loadedPlaylist != null)
      {
        if (loadedPlaylist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // The playlist is stored before sending, so receivers calling getCurrentPlaylist get the
          // one named by PLAYLIST_ID.
          sCurrentPlaylist = loadedPlaylist;
          localIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
          
          localIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          
          this.mBroadcastManager.sendBroadcast(localIntent);
        }
      }
      else
      {
        // Covers STALE, NOT_FOUND and ERROR_LOADING, which the STATUS extra tells apart.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS", this.mStatus.name());
        localIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", filename);
        
        this.mBroadcastManager.sendBroadcast(localIntent);
      }
    }
    else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      
      // Expansion rebuilds the current playlist with tracks from four string-array resources whose
      // ids come in the intent. It keeps the playlist's id, name, description, author, image URL
      // and category.
      Playlist currentPlaylist = sCurrentPlaylist;
      if (currentPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        
        broadcastError(null, null);
        
        return;
      }
      // Kept so that error broadcasts name the playlist that was being expanded.
      String deprecatedPlaylistId = currentPlaylist.id;
      
      int filesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", 0);
      
      int titlesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", 0);
      
      int descrResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      
      String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
      // A null filename passes this test, so with the flag set savePlaylist is still called and
      // reports ERROR_SAVING. An empty filename skips saving.
      boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist playlist;
      if (this.mCancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        
        playlist = null;
        
        broadcastError(null, currentPlaylist.id);
        
        return;
      }
      else
      {
        playlist = null;
        if (currentPlaylist != null)
        {
          Resources r = getResources();
          if (r == null) {
            playlist = null;
          } else {
            this.mBuilder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.name);
            if (this.mBuilder != null)
            {
              String[] files = r.getStringArray(filesResId);
              String[] titles = r.getStringArray(titlesResId);
              String[] descr = r.getStringArray(descrResId);
              String[] trackTypes = r.getStringArray(trackTypesResId);
              
              Playlist.PlaylistBuilder builder = this.mBuilder;
              builder.description = currentPlaylist.description;
              builder.author = currentPlaylist.author;
              builder.imageUrl = currentPlaylist.imageUrl;
              builder.category = currentPlaylist.category;
              playlist = builder.addTracks(files, titles, descr, trackTypes).build();
            }
          }
        }
      }
      // A cancel during the build leaves sCurrentPlaylist untouched.
      if ((this.mBuilder != null) && (this.mBuilder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        
        broadcastError(null, deprecatedPlaylistId);
        
        return;
      }
      if (playlist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        
        // This is the expanded playlist. sCurrentPlaylist is replaced only
        // below.
        AudioService.onPlaylistExpanded(playlist);
        if (playlist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Replaced before the broadcast is sent, as in LOAD.
          sCurrentPlaylist = playlist;
          localIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          
          this.mBroadcastManager.sendBroadcast(localIntent);
        }
        // Saving runs after the EXPANDED broadcast, so the status moves from EXPANDED to SAVING,
        // then to SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(playlist, filename);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        
        broadcastError(null, deprecatedPlaylistId);
      }
    }
    else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.SAVE".equals(action))
    {
      // SAVE writes whatever sCurrentPlaylist holds. If it is null, savePlaylist reports
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      
      Playlist playlist = sCurrentPlaylist;
      String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME");
      
      savePlaylist(playlist, filename);
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a CANCEL reaches the load or expand
    // already under way instead of waiting behind it. The intent is still passed to super and
    // later ignored by onHandleIntent.
    if ((intent != null) && ("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // mCancelled stays true for the life of this service instance, so any later LOAD or EXPAND
      // handled by it is also reported as cancelled.
      this.mCancelled = true;
      if (this.mLoader != null) {
        this.mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
      if (this.mBuilder != null) {
        this.mBuilder.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
