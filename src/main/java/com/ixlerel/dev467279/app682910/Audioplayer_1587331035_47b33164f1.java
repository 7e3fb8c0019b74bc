/*
 * Runs an audio player screen that binds to AudioService for playback and to AudioCacheService for
 * downloads, lists a playlist in a RecyclerView, and mirrors the service's state in the seek bar,
 * time labels, track title and play/pause buttons. The playlist is either built directly from
 * resource arrays or, when expandable, loaded or expanded by the playlist manager service, whose
 * results come back as local broadcasts. onStart binds both services and registers three local
 * receivers, and onStop saves the playlist, cancels the cache sync task, unbinds and unregisters
 * them. Most playback UI updates only take effect when isPlayingQueue finds that the activity's
 * playlist is the one the service holds. Long-press actions set a track as ringtone, notification
 * or alarm sound after the write-settings and storage permission steps, share text, show a
 * track-info dialog, and start, queue, cancel or delete cached downloads.
 */
package com.ixlerel.dev467279.app682910;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1587331035_47b33164f1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
  
  private static boolean firstLaunch = true;
  /**
   * Static, so every instance of this screen shares one checker; isParentReachable asks it about
   * the "material" parent.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  
  /**
   * Background colour from onToolbarSwatchReady, painted behind the music controls bar.
   */
  private int toolbarSwatch;
  /**
   * Last text passed to setTrackTitle. It is saved as "StatusText" across recreation and compared
   * with the no_track string to decide whether a new title may overwrite it.
   */
  private String statusText;
  /**
   * Taken from the binder in onServiceConnected and cleared in onDestroy, so it is null before the
   * first connection and after destruction; callers test it, directly or through isPlayingQueue.
   */
  private AudioService audioService;
  private boolean cacheBound;
  private AudioCacheService cacheService;
  private CacheSession cacheListener;
  /**
   * Content view of the track-info dialog, inflated each time dialog 2 is created, filled in
   * onPrepareDialog and read in onSaveInstanceState for its scroll position.
   */
  private View trackInfoView;
  private LocalBroadcastManager broadcastManager;
  private PlaylistManagerReceiver playlistReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * Cache reconciliation task started on each cache-service connection and cancelled in onStop.
   */
  private CacheSyncTask cacheTask;
  /**
   * The playlist the list shows. When the service already holds the same playlist, this field is
   * switched to the service's instance so both sides share one current index.
   */
  private Playlist playlist;
  private SeekBar seekBar;
  private TextView totalTimeView;
  private TextView currentTimeView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView titleView;

  /**
   * -1 means not resolved yet; onCreate fills it once, and it is passed to AppHelper.getAppName
   * when building share text.
   */
  int themeIndex = -1;
  /**
   * Request codes 1, 2 and 3 stand for ringtone, notification and alarm; together with
   * pendingItemIndex this remembers which action and playlist position are waiting on a permission
   * step, and -1 in either means nothing is waiting.
   */
  private int pendingRequestCode = -1;
  private int pendingItemIndex = -1;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Reused by showToast, so a new message replaces the text of the toast already shown instead of
   * queuing another.
   */
  private Toast toast = null;
  
  /**
   * Initial tint kept only while no accent is known; applyThemeColors overwrites it from the
   * toolbar theme or from a palette swatch. Accent tints the transport buttons, title and time
   * labels.
   */
  private int accentColor = -0x20000001;
  /**
   * Tint for the shuffle and repeat indicators in their off state; derived from the toolbar
   * background and accentColor, or equal to accentColor when the theme attribute does not resolve.
   */
  private int secondaryColor = -0x20000001;
  
  /**
   * True only between onServiceConnected and onServiceDisconnected or onStop.
   */
  private boolean serviceBound = false;
  /**
   * Set as soon as a bind is issued, so a second onStart before the connection arrives does not
   * bind again; onStop clears it together with serviceBound.
   */
  private boolean bindRequested = false;
  /**
   * These flags decide which long-press menu entries are offered and whether their handlers act.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  /**
   * When true the share menu entry is shown as a toolbar action with its own icon; otherwise it is
   * removed from the menu.
   */
  private boolean shareAsAction = true;
  
  private boolean retainingConfig;
  
  /**
   * Visibility the elapsed-time label gets on the next blink tick; flipped on each tick.
   */
  private boolean blinkVisible = false;
  /**
   * Created on the thread that constructs the activity; used to post dialog removals and the
   * track-info display back to that thread.
   */
  private final Handler handler = new Handler();
  
  /**
   * Refresh menu item captured in onCreateOptionsMenu; null when the menu has not been built or
   * the refresh action was removed.
   */
  private MenuItem refreshItem;
  /**
   * Whether the refresh action stays in the options menu; true whenever the playlist is
   * expandable.
   */
  private boolean refreshNeeded;
  private boolean playlistExpandable;
  
  private int rotation = -1;
  /**
   * Track index from the launch intent's "AutoPlayTrack" extra, -1 for none. It is consumed once,
   * in onServiceConnected or setupAdapter, and reset to -1 so a reconnect does not start it again.
   */
  private int autoPlayTrack = -1;
  /**
   * When true and no autoPlayTrack is set, playback starts at track 0 on the next service
   * connection or adapter setup.
   */
  private boolean autoPlayPending;
  /**
   * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
   * honours it once the item is available. Saved across recreation.
   */
  private boolean spinnerPending;
  
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  
  /**
   * Playback service binding. On connect it refreshes the controls, reconciles the activity's
   * playlist with the one the service holds, and then performs any pending auto-play.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder hands over the service through its serviceRef; the result is null-checked below
      // before use.
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      serviceBound = true;

      // Runs before the playlist reconciliation so the controls reflect whatever the service is
      // already doing.
      refreshPlaybackUi();

      if (audioService != null) {
        // A queue that is paused when the screen reconnects starts the elapsed-time blink at once,
        // as the Paused broadcast would.
        if (isPlayingQueue()) {
          if (audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinkHelper != null) {
              blinkHelper.start();
            }
          }
        }
      }

      if (playlist != null) {
        if (audioService != null) {
          final Playlist servicePlaylist = audioService.getPlaylist();
          // An empty service gets this activity's playlist, with retries reset and auto-resume
          // turned off.
          if (servicePlaylist == null || servicePlaylist.size() == 0) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
          } else if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
          // Auto-play runs here only when the list was ready before the service connected;
          // otherwise setupAdapter does it. Both flags are cleared after use.
          if (autoPlayTrack >= 0) {
            playTrackAt(autoPlayTrack);
            autoPlayTrack = -1;
            autoPlayPending = false;
          } else if (autoPlayPending) {
            playTrackAt(0);
            autoPlayPending = false;
          }
        }
      }

      // Indicators are redrawn now that the service can supply the modes when neither the
      // preferences nor the playlist do.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference until onDestroy.
      serviceBound = false;
    }
  };
  
  /**
   * Cache service binding. On connect it merges the shared "audio_cache.dat" file, switches to
   * this screen's own cache file and starts a CacheSyncTask.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheBound = true;

      cacheService.mergeCacheFile("audio_cache.dat");
      cacheService.switchCacheFile("Audioplayer_1587331035_47b33164f1_cache.dat");
      // A fresh task is created on every connection because an AsyncTask can execute only once; it
      // reads activity.cacheService, so it must start after cacheService is set.
      cacheTask = new CacheSyncTask();
      cacheTask.activity = Audioplayer_1587331035_47b33164f1.this;
      cacheTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      cacheListener = null;
    }
  };
  
  // Blinks the elapsed time while playback is paused.
  private BlinkController blinkHelper = new BlinkController(new Runnable() {
    @Override
    public final void run() {
      if (currentTimeView != null) {
        // Each tick shows or hides the label according to blinkVisible and then flips it;
        // BlinkController decides when ticks happen.
        currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });
  
  /**
   * Polls the service once a second for the playback position and writes it into the seek bar and
   * elapsed-time label. It reposts itself only while the service reports playing, so pausing or
   * stopping ends the loop.
   */
  private Runnable progressRunnable = new Runnable() {
    @Override
    public final void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int progress = audioService.getCurrentPosition();
          // A position of -1 means the service has none; the label falls back to "0:00".
          if (progress != -1) {
            seekBar.setProgress(progress);
            setCurrentTimeText(TimeFormatter.format(progress));
          } else {
            seekBar.setProgress(progress);
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000);
          }
        }
      }
    }
  };

  /**
   * Builds the screen: inflates the music controls, wires buttons, sets up the list, restores
   * saved dialog and menu state, reads the auto-play extra on a fresh start, and then either
   * builds the playlist from resources or asks the playlist manager to load it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    broadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1587331035_47b33164f1_activity_title);

    // The controls are inflated into a stub; with NO_ID the inflated layout keeps its own root id.
    // If inflation yields nothing, the stub is hidden.
    final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.music_controls);
      musicControls.setInflatedId(View.NO_ID);
      if (musicControls.inflate() == null) {
        musicControls.setVisibility(View.GONE);
      }
    }

    // Buttons are looked up only if not already cached, and every listener is set behind a null
    // check because the inflated layout may omit any of them.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
        shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
        repeatButton.setOnClickListener(this);
    }

    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (themeIndex == -1) {
      themeIndex = AppHelper.getThemeColor(this);
    }

    // Becomes true when the saved state holds an item whose track info was still being fetched;
    // that suppresses the long max age used for a playlist load below.
    boolean stateShowingTrackInfo = false;

    // Restores the track-info dialog contents, the last failed stream address, the title text and
    // the menu flags saved in onSaveInstanceState.
    if (savedInstanceState != null) {
      trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");

      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        stateShowingTrackInfo = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      spinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    final Intent intent = getIntent();
    // The auto-play extra is read only on a fresh start, so a rotation does not restart the
    // requested track.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;

    // When the playlist manager is not already loading, the playlist comes either from the manager
    // (expandable playlists) or is built here from the resource arrays.
    if (!Audioplayer_1587331035_47b33164f1_PlaylistManager.isLoading(this)) {

      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587331035_47b33164f1_track_types, R.array.Audioplayer_1587331035_47b33164f1_track_files);
      if (playlistExpandable) {

        refreshNeeded = true;

        final boolean expand = !trackInfoShowing && !stateShowingTrackInfo;
        // Max age 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, when no track-info dialog is
        // involved; 0 when one is showing or being fetched. The result arrives as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        loadPlaylistFromService(expand ? 1000 * 60 * 60 * 24 : 0);

      } else {

        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // The same id is given to the playlist built in requestPlaylistExpand.
        builder.id = "Audioplayer_1587331035_47b33164f1/playlist_4";
        final Playlist.PlaylistBuilder tracksBuilder = builder.fromResources(this, R.array.Audioplayer_1587331035_47b33164f1_track_files,
                R.array.Audioplayer_1587331035_47b33164f1_track_titles,
                R.array.Audioplayer_1587331035_47b33164f1_track_descriptions,
                R.array.Audioplayer_1587331035_47b33164f1_track_types);
        tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        tracksBuilder.shuffleMode = getShuffleMode();
        tracksBuilder.repeatMode = getRepeatMode();
        tracksBuilder.ownerClassName = getClass().getName();
        // The built playlist takes the stored shuffle and repeat modes and is shown at once,
        // without any broadcast round trip.
        playlist = tracksBuilder.build();

        setupAdapter();
      }
    } else {
      // A load is already running. On a fresh start the expandable flag is computed here; on
      // recreation the restored flags are kept.
      if (savedInstanceState == null) {

        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587331035_47b33164f1_track_types, R.array.Audioplayer_1587331035_47b33164f1_track_files);
        refreshNeeded = playlistExpandable;
      }

      // An expansion in progress restarts the refresh spinner; if the menu is not built yet, the
      // request is deferred through spinnerPending.
      if (Audioplayer_1587331035_47b33164f1_PlaylistManager.isExpanding(this)) { 
        startRefreshSpinner();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadAd(this, adLayout);
    
    // The current display rotation is recorded at creation time.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    if (display != null) {
      rotation = display.getRotation();
    }

    // -1 asks applyThemeColors to derive the accent from the toolbar theme until a palette swatch
    // arrives.
    applyThemeColors(-1);
  }

  /**
   * Reads the player type, binds both services once, registers the service, ringtone and
   * playlist-manager receivers (each only if not already registered) and refreshes the controls.
   */
  @Override
  public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
      // Binding uses the service's START action with player type 0; the same bind request also
      // covers the cache service.
      intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is registered only when its field is null; onStop unregisters it and nulls the
    // field, so each visible period registers each receiver at most once.
    if (audioServiceReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }

    // Uses the current service reference, if any; onServiceConnected refreshes again when the
    // binding arrives.
    refreshPlaybackUi();
  }

  /**
   * For expandable playlists, refreshes ads and picks up work the playlist manager finished while
   * the screen was stopped: an expanded playlist is expanded again, and a saved one is reloaded
   * with a one-day max age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      AdManager.refresh();
      
      PlaylistStatus status = Audioplayer_1587331035_47b33164f1_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        requestPlaylistExpand();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylistFromService(1000 * 60 * 60 * 24);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Stores the list scroll position and current track so restoreScrollPosition can return there.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveScrollPosition();

    retainingConfig = false;
  }

  /**
   * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
   * cache sync, unbinds both services, unregisters all three receivers and drops cached views.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (playlistExpandable) {
        // Skipped while a save is already in progress, so two saves of the same file are not
        // started.
        if (!Audioplayer_1587331035_47b33164f1_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
    }

    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // The service is unbound once bound or requested. bindRequested is reset too, so the next
    // onStart binds again.
    if (serviceBound || bindRequested) {
      unbindService(serviceConnection);
      unbindService(cacheConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Cleared so the next setTrackTitle and refreshPlaybackUi look the views up again.
    titleView = null;
    seekBar = null;

    // Collapses the refresh action and drops any deferred spinner request.
    stopRefreshSpinner();
  }

  /**
   * Cancels an in-flight track-info fetch so its callbacks do not act on this instance, and drops
   * the pending item and the service reference.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change; onPause clears the
    // mark.
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Receives colours picked for the toolbar. A background swatch of -1 leaves the controls bar
   * alone; the accent swatch, -1 included, is passed to applyThemeColors.
   */
  @Override
  protected void onToolbarSwatchReady(int bgSwatch, int accentSwatch) {
    if (bgSwatch != -1) {
      toolbarSwatch = bgSwatch;

      LinearLayout musicControls;

      musicControls = (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(toolbarSwatch);
      }
    }

    applyThemeColors(accentSwatch);
  }

  /**
   * Resolves accentColor and secondaryColor and tints the controls with them. An accentSwatch of
   * -1 derives the accent from the toolbar theme's background; any other value is used directly.
   * If the toolbar theme attribute resolves to 0, the accent keeps its previous value and the
   * secondary colour equals it.
   */
  private void applyThemeColors(final int accentSwatch) {
    if (accentSwatch == -1) {
      final int toolbarThemeIndex = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (toolbarThemeIndex != 0) {
        final int phase = ThemeUtils.getBackgroundColor(Audioplayer_1587331035_47b33164f1.this, toolbarThemeIndex);
        accentColor = ThemeUtils.getPrimaryColor(phase);
      }
    } else {
      accentColor = accentSwatch;
    }

    // Starts equal to the accent so it has a value even when the theme lookup below fails.
    secondaryColor = accentColor;
    final int toolbarThemeIndex = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (toolbarThemeIndex != 0) {
      final int phase = ThemeUtils.getBackgroundColor(Audioplayer_1587331035_47b33164f1.this, toolbarThemeIndex);
      secondaryColor = ThemeUtils.getSecondaryColor(phase, accentColor);
    }

    ImageView playView = (ImageView) findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    TextView trackTitleView = (TextView) findViewById(R.id.track_title);
    if (trackTitleView != null) {
      trackTitleView.setTextColor(accentColor);
    }
    TextView currentTimeView = (TextView) findViewById(R.id.time_current);
    if (currentTimeView != null) {
      currentTimeView.setTextColor(accentColor);
    }
    ImageView prevView = (ImageView) findViewById(R.id.prev);
    if (prevView != null) {
      prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextView = (ImageView) findViewById(R.id.next);
    if (nextView != null) {
      nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    // Shuffle and repeat get the secondary colour here; updateShuffleIndicator and
    // updateRepeatIndicator switch them to the accent when their mode is active.
    ImageView shuffleCheckBox = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleCheckBox != null) {
      shuffleCheckBox.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatCheckBox = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatCheckBox != null) {
      repeatCheckBox.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTimeView = (TextView) findViewById(R.id.time_total);
    if (totalTimeView != null) {
      totalTimeView.setTextColor(accentColor);
    }
  }

  /**
   * Creates the list adapter on first use and afterwards only swaps in the current playlist, then
   * restores the scroll position and performs any pending auto-play.
   */
  private void setupAdapter() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, Audioplayer_1587331035_47b33164f1.this, Audioplayer_1587331035_47b33164f1.this,
              playlist, R.layout.audio_list_row_audioplayer_1587331035_47b33164f1));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    // Runs after the adapter has its items so the stored index refers to rows that exist.
    restoreScrollPosition();

    if (playlist != null) {
      if (audioService != null) {
        if (autoPlayTrack >= 0) {
          final Playlist servicePlaylist = audioService.getPlaylist();
          boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);

          // Auto-play starts only if the service is stopped, or paused on another playlist; a
          // track already playing or paused from this playlist is not restarted. autoPlayTrack is
          // cleared either way.
          if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
            playTrackAt(autoPlayTrack);
          }

          autoPlayTrack = -1;
        } else if (autoPlayPending) {
          final Playlist servicePlaylist = audioService.getPlaylist();
          boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);

          if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
            playTrackAt(0);
          }
        } else {
          // With nothing pending, return early so autoPlayPending is left as it is.
          return;
        }
        autoPlayPending = false;
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1587331035_47b33164f1_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  /**
   * Yields "audio_event".
   */
  private static String getAnalyticsEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Private preferences file holding the REPEAT_MODE and PLAYLIST_MODE choices.
   */
  private SharedPreferences getAppPrefs() {
    return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * The stored preference wins. The playlist's and then the service's mode are used only when no
   * preferences object is available, and OFF is the last fallback.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode mode = loadRepeatMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = Playlist.RepeatMode.OFF;
      }
    }
    return mode;
  }

  /**
   * Same precedence as getRepeatMode: stored preference, then the playlist, then the service, then
   * SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = loadShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private Playlist.RepeatMode loadRepeatMode() {
    Playlist.RepeatMode mode = null;

    SharedPreferences appPrefs = getAppPrefs();
    if (appPrefs != null) {
      // A missing key yields OFF. Enum.valueOf throws IllegalArgumentException if the stored text
      // names no RepeatMode constant.
      String text = appPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      mode = Playlist.RepeatMode.valueOf(text);
    }

    return mode;
  }

  private Playlist.ShuffleMode loadShuffleMode() {
    Playlist.ShuffleMode mode = null;

    SharedPreferences appPrefs = getAppPrefs();
    if (appPrefs != null) {
      // A missing key yields SEQUENTIAL; unknown stored text makes valueOf throw.
      String text = appPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      mode = Playlist.ShuffleMode.valueOf(text);
    }

    return mode;
  }

  /**
   * Scrolls the list to the index saved under "listIndex" in this activity's own preferences, 0 if
   * none was saved.
   */
  private void restoreScrollPosition() {
    int index = 0;

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      index = prefs.getInt("listIndex", 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  /**
   * Saves the first fully visible row, or 0 when none is fully visible (for example an empty
   * list), and, if a playlist exists, its player state and current index.
   */
  private void saveScrollPosition() {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) {
        index = 0;
      }

      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);

          if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }

          // commit writes synchronously, so the values are on disk before onPause returns.
          editor.commit();
        }
      }
    }
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Request code 50 is the system write-settings screen opened by requestWriteSettingsPermission.
   * If the permission is now granted and an action is waiting, the storage permission step runs
   * next; otherwise the waiting action is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 50: {
        if (canWriteSettings()) {
          if (pendingRequestCode != -1 && pendingItemIndex != -1) {
            requestSoundPermissionAndSet(pendingRequestCode, pendingItemIndex);
          }
        } else {
          pendingRequestCode = -1;
          pendingItemIndex = -1;
        }
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The menu item id carries the playlist position and the group id selects the action: 1 to 3 set
   * a sound, 4 shares, 6 shows track info, 11 downloads and then plays, 12 queues a download, 13
   * cancels one, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes the cached file.
   * Groups that are not matched fall through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled = false;
    final int position = item.getItemId();
    if (position != -1) {
      switch (item.getGroupId()) {
        case 1: {
          handled = true;
          // Ringtone needs WRITE_SETTINGS first; without it the user is asked, and the action
          // resumes from onActivityResult with the saved request code and position.
          if (ringtoneEnabled) {
            if (canWriteSettings()) {
              requestSoundPermissionAndSet(1, position);
            } else {
              requestWriteSettingsPermission(1, position);
            }
          }
          break;
        }
        case 2: {
          handled = true;
          if (notificationEnabled) {
            if (canWriteSettings()) {
              requestSoundPermissionAndSet(2, position);
            } else {
              requestWriteSettingsPermission(2, position);
            }
          }
          break;
        }
        case 3: {
          handled = true;
          if (alarmEnabled) {
            if (canWriteSettings()) {
              requestSoundPermissionAndSet(3, position);
            } else {
              requestWriteSettingsPermission(3, position);
            }
          }
          break;
        }
        case 4: {
          handled = true;
          // Builds a plain-text send intent from the item's now-playing text; a missing playlist
          // or item shows an error toast and nothing is sent.
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem playItem = playlist.getItem(position);
              if (playItem != null) {
                String nowPlaying = buildNowPlayingText(playItem);
                // Falls back to a listening-to line naming the app when the built text is empty.
                if (nowPlaying.length() == 0) {
                  nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, themeIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        }
        case 6:
          handled = true;
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(position);
            if (playItem != null) {
              // The item is parked in pendingItem for onPrepareDialog, which starts the fetch when
              // dialog 3 is shown.
              pendingItem = playItem;
              showDialog(3);
            }
          }
          break;
        case 11: {
          handled = true;

          if (playlist != null) {
            AudioItem playItem = playlist.getItem(position);
            // Only downloadable items that are not live streams can be cached.
            if (playItem != null && playItem.isDownloadable() && !playItem.type.isLiveStream()) {
              // The download is given a PendingIntent that starts playback at this position once
              // the file is ready. It also carries a second PendingIntent that reloads the
              // playlist file, so the service can rebuild the playlist if needed.
              // RequestCodes.next gives each PendingIntent its own request code, so neither
              // replaces the other.
              int requestCode = RequestCodes.next();
              Playlist itemPlaylist = playlist;
              String title = playItem.title;
              final Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
              if (itemPlaylist != null) {
                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", itemPlaylist.id);
              }
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                      Audioplayer_1587331035_47b33164f1_PlaylistManager.getPrefix());
              if (title != null && !title.isEmpty()) {
                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
              }
              final Intent loadIntent = Audioplayer_1587331035_47b33164f1_PlaylistManager.createLoadIntent(this,
                      "Audioplayer_1587331035_47b33164f1_playlist.json");
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                      PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
              final PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
              if (autoPlayIntent != null) {
                  // A bound cache service is called directly; otherwise the cache service is
                  // started with a DOWNLOAD action carrying the same address and auto-play intent.
                  if (cacheService != null) {
                    cacheService.download(playItem.uri, false, true, autoPlayIntent);
                  } else {
                      final Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                      downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", playItem.uri);
                      downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                      downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", autoPlayIntent);
                      startService(downloadIntent);
                  }
                  getAnalyticsEventName();
                  getActivityTitleForAnalytics();
              } else {
                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
              }
            }
          }
          break;
        }
        case 12: {
          handled = true;
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(position);
            if (playItem != null && playItem.isDownloadable() && !playItem.type.isLiveStream()) {
              Intent intent;
              // Queues a download without auto-play, directly through the bound service or by
              // starting it with a DOWNLOAD intent.
              if (cacheService != null) {
                cacheService.queueDownload(playItem.uri);
              } else {
                intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", playItem.uri);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }

          break;
        }
        case 13: {
          handled = true;

          if (playlist != null) {
            // Cancelling needs a bound cache service; without one the request is ignored.
            if (cacheService != null) {
              AudioItem playItem = playlist.getItem(position);
              if (playItem != null) {
                cacheService.cancelDownload(playItem.uri);
              }
            }
          }
          break;
        }
        case 14:
        case 15: {
            handled = true;
            playTrackAt(position);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
          break;
        }
        case 16: {
          handled = true;

          // Pause is sent only when the long-pressed row is the current track of the queue the
          // service is playing; on any other row nothing happens.
          if (audioService != null) {
            if (playlist != null) {
              boolean playThisItem = false;
              final Playlist servicePlaylist = audioService.getPlaylist();
              if (playlist.isSamePlaylist(servicePlaylist)) {
                if (playlist.isCurrentIndex(position)) {
                  playThisItem = true;
                }
              }

              if (playThisItem) {
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass()));
              }
            }
          }
          break;
        }
        case 17: {
          handled = true;

          // Stop follows the same rule as pause: only the service's current track in this playlist
          // can be stopped from its row.
          if (audioService != null) {
            if (playlist != null) {
              boolean stopThisItem = false;
              final Playlist servicePlaylist = audioService.getPlaylist();
              if (playlist.isSamePlaylist(servicePlaylist)) {
                if (playlist.isCurrentIndex(position)) {
                  stopThisItem = true;
                }
              }

              if (stopThisItem) {
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getStopAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass()));
              }
            }
          }
          break;
        }
        // Rewinds a track to its start. The service's current track also seeks to 0; for other
        // tracks only the cached position is reset, which needs the cache service. The list
        // refreshes only when something was reset.
        case 18: {
          handled = true;

          boolean deleteFromAdapter = false;
          if (audioService != null) {
            if (playlist != null) {
              boolean stopThisItem = false;
              final Playlist servicePlaylist = audioService.getPlaylist();
              if (playlist.isSamePlaylist(servicePlaylist)) {
                if (playlist.isCurrentIndex(position)) {
                  stopThisItem = true;
                }
              }

              if (stopThisItem) {
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                audioService.seekTo(0);
                if (cacheService != null) {
                  cacheService.setPosition(playlist.getUri(position), 0);
                }
                deleteFromAdapter = true;
              } else if (cacheService != null) {
                cacheService.setPosition(playlist.getUri(position), 0);
                deleteFromAdapter = true;
              }

              if (deleteFromAdapter) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            }
          }
          break;
        }
        case 19: {
          handled = true;

          // Deletes the cached file, directly through the bound service or by starting it with a
          // DELETE intent.
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(position);
            if (playItem != null) {
              if (cacheService != null) {
                cacheService.deleteCachedFile(playItem.uri);
              } else {
                final Intent deleteIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", playItem.uri);
                startService(deleteIntent);
              }
            }
          }
          break;
        }
      }
    }
    return handled ? true : super.onContextItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Routes the transport and mode buttons. Play hands this playlist to the service and starts at
   * its current index (0 without a playlist). Prev and next go to the service only when this
   * playlist is the playing queue; otherwise they just move the local selection and redraw the
   * list.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
          startService(intent);

          getAnalyticsEventName();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isPlayingQueue()) {
          final Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.previous();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(Audioplayer_1587331035_47b33164f1.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlayingQueue()) {
          final Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(Audioplayer_1587331035_47b33164f1.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {

        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
        // step.
        Playlist.RepeatMode mode = getRepeatMode();
        switch (mode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /**
   * Builds the long-press menu for a row. Each entry uses its action code as group id and the row
   * position as item id, which onContextItemSelected decodes. Invalid positions get no entries.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null) {
      if (playlist.isValidIndex(position)) {
        AudioItem item = playlist.getItem(position);
        if (item != null) {
          menu.setHeaderTitle(item.title);

          menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry needs telephony as well as the flag; hasPhoneService decides.
        if (ringtoneEnabled && hasPhoneService()) {
          menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
          menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
          menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
          menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
      }
    }
  }

  /**
   * Negative positions are ignored; any other position starts that track.
   */
  @Override
  public final void onItemClick(int position) {
    if (position < 0) {
      return;
    }

    playTrackAt(position);

    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Inflates the options menu, shows share as an icon action or removes it, and keeps or removes
   * the refresh action according to refreshNeeded.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareAsAction) {
      MenuItem actionItem = menu.findItem(R.id.share);
      if (actionItem != null) {
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (actionItem != null) {
          actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          actionItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if (refreshNeeded) {
      refreshItem = menu.findItem(R.id.refresh);
      // A spinner requested before the menu existed starts now that its item is available.
      if (spinnerPending) {
        startRefreshSpinner();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  /**
   * Shuffle entries set the mode but leave handled false, so the superclass also sees them. Repeat
   * entries count as handled only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.shuffle_mode_off:
        handled = false;
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        handled = false;
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track: {
        handled = true;
        Toast.makeText(Audioplayer_1587331035_47b33164f1.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      }
      case R.id.share: {
        handled = true;

        // The share text comes from the service's now-playing text (unless empty or equal to
        // no_track) plus the track address when the item has one; without a service track, from
        // the playlist's current item; and finally a listening-to line naming the app.
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
          String message = audioService.getNowPlayingText();
          if (message != null && message.length() > 0 && !message.equals(getString(R.string.no_track))) {
            nowPlaying = getString(R.string.listening_to, message);
          }

          AudioItem playItem = audioService.getCurrentItem();
          if (playItem != null) {
            if (playItem.hasUrl()) {
              if (nowPlaying.length() > 0) {
                nowPlaying += " ";
              }
              nowPlaying += playItem.uri;
            }
          }
        } else if (playlist != null) {
          if (playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
          }
        }

        if (nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        startActivity(intent);
        break;
      }
      case R.id.refresh: {
        handled = true;

        // Saves the scroll position first so the list can return to the same place after the
        // expanded playlist arrives.
        saveScrollPosition();

        requestPlaylistExpand();

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      }
      case R.id.stop: {
        handled = true;
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
          startService(intent);
        }
        break;
      }
    }
    return handled ? true : super.onOptionsItemSelected(item);
  }

  /**
   * Fills the two custom dialogs just before they appear. For dialog 2 it copies the stored
   * track-info fields into the view, showing each optional section only when its text is
   * non-empty. For dialog 3 it starts the background fetch that produces those fields.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      if (trackInfoShowing && trackInfoView != null) {
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          // An empty title is replaced by the track_has_no_title string.
          titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
        }

        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Heading, divider line and text of a section are shown or hidden together; the same
        // pattern repeats below for album, year, stream details and description.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeadingView != null) {
            artistHeadingView.setVisibility(View.VISIBLE);
          }
          if (artistLineView != null) {
            artistLineView.setVisibility(View.VISIBLE);
          }
          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeadingView != null) {
            artistHeadingView.setVisibility(View.GONE);
          }
          if (artistLineView != null) {
            artistLineView.setVisibility(View.GONE);
          }
          if (artistTextView != null) {
            artistTextView.setVisibility(View.GONE);
          }
        }

        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeadingView != null) {
            albumHeadingView.setVisibility(View.VISIBLE);
          }
          if (albumLineView != null) {
            albumLineView.setVisibility(View.VISIBLE);
          }
          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeadingView != null) {
            albumHeadingView.setVisibility(View.GONE);
          }
          if (albumLineView != null) {
            albumLineView.setVisibility(View.GONE);
          }
          if (albumTextView != null) {
            albumTextView.setVisibility(View.GONE);
          }
        }

        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeadingView != null) {
            yearHeadingView.setVisibility(View.VISIBLE);
          }
          if (yearLineView != null) {
            yearLineView.setVisibility(View.VISIBLE);
          }
          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeadingView != null) {
            yearHeadingView.setVisibility(View.GONE);
          }
          if (yearLineView != null) {
            yearLineView.setVisibility(View.GONE);
          }
          if (yearTextView != null) {
            yearTextView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeadingView != null) {
            shoutcastHeadingView.setVisibility(View.VISIBLE);
          }
          if (shoutcastLineView != null) {
            shoutcastLineView.setVisibility(View.VISIBLE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeadingView != null) {
            shoutcastHeadingView.setVisibility(View.GONE);
          }
          if (shoutcastLineView != null) {
            shoutcastLineView.setVisibility(View.GONE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setVisibility(View.GONE);
          }
        }

        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeadingView != null) {
            descriptionHeadingView.setVisibility(View.VISIBLE);
          }
          if (descriptionLineView != null) {
            descriptionLineView.setVisibility(View.VISIBLE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);

            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll happens after the newly set text is laid out; scrolling
              // earlier would be limited by the old content height.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeadingView != null) {
            descriptionHeadingView.setVisibility(View.GONE);
          }
          if (descriptionLineView != null) {
            descriptionLineView.setVisibility(View.GONE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      final AudioItem item = pendingItem;
      if (item != null) {
        // Live streams are queried with StreamInfoTask unless their address is the last one that
        // returned no metadata; then the dialog opens at once with empty metadata. For example,
        // after a failed fetch for address X sets lastBadHtml to X, the next request for X skips
        // the network.
        if (item.type.isLiveStream()) {
          if (isNewBadHtml(item.uri)) {
            pendingItem = item;

            final StreamInfoTask.LoadListener callback = new StreamInfoTask.LoadListener() {
              @Override
              public void onLoaded(StreamMetadata metadata) {
                // A successful fetch clears the remembered failure; a null result records this
                // address as failed.
                if (metadata != null) {
                  lastBadHtml = null;
                } else {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, metadata);
              }

              // Cancellation and errors clear the task and pending item, then remove the progress
              // dialog through the handler.
              public void onTrackInfoCancelled(AudioItem item1) {
                trackInfoTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                    }
                  });
                }
              }

              @Override
              public void onError(String html, int code) {
                trackInfoTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                    }
                  });
                }
              }
            };

            final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
            trackInfoTask = streamInfoTask;
            streamInfoTask.execute(new String[]{item.uri});
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          pendingItem = item;

          final StreamInfoTask.LoadListener callback = new StreamInfoTask.LoadListener() {
            @Override
            public void onLoaded(StreamMetadata metadata) {
              showTrackInfo(item, metadata);
            }

            public void onTrackInfoCancelled(AudioItem item1) {
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(3);
                  }
                });
              }
            }

            @Override
            public void onError(String html, int code) {
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(3);
                  }
                });
              }
            }
          };

          // Bundled assets are read from an AssetFileDescriptor. When the playlist has a folder,
          // it prefixes the path: folder "music" and uri "a.mp3" open "music/a.mp3".
          if (item.isAsset()) {
            final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
            trackInfoTask = assetInfoTask;
            try {
              String assetPath = item.uri;
              String folder = playlist != null ? playlist.folder : null;
              if (folder != null && !"".equals(folder)) {
                assetPath =  folder + "/" + assetPath;
              }
              AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
              assetInfoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(3);
                  }
                });
              }
            }
          } else {
            // All other items are fetched by address with UrlInfoTask.
            final UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
            trackInfoTask = urlInfoTask;
            urlInfoTask.execute(new String[]{item.uri});
          }
        }
      } else {
        // With no pending item, there is nothing to fetch, so the progress dialog is removed.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override
            public final void run() {
              removeDialog(3);
            }
          });
        }
      }
    }
  }

  /**
   * Dialog 2 is the track-info sheet, whose OK or cancel clears trackInfoShowing so it is not
   * restored after recreation. Dialog 3 is the indeterminate progress dialog; cancelling it
   * cancels the running fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    trackInfoShowing = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    trackInfoShowing = false;
                  }
                })
                .create();
        break;
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            // Only acts when a fetch is running; the task is cancelled and the dialog removed so
            // the next showDialog(3) builds a fresh one.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * Track-info dialog state. These fields survive recreation through onSaveInstanceState and are
   * read back in onCreate.
   */
  boolean trackInfoShowing;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  AudioItem pendingItem;
  TrackInfoTask trackInfoTask;
  /**
   * Address of the last live stream whose metadata fetch returned null. volatile makes a write
   * from a fetch callback visible to other threads.
   */
  volatile String lastBadHtml;

  /**
   * Called by the fetch callbacks. It clears the task and pending item, then on the handler's
   * thread removes the progress dialog, fills the track-info fields and shows dialog 2.
   */
  private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
    trackInfoTask = null;
    pendingItem = null;

    if (handler != null) {

      handler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);

          String albumTitle = "";
          String shoutcastInfo = "";
          // Compares by reference with StreamMetadata.empty(); only real metadata adds the song
          // title and the stream details block.
          if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
              // With a song title the dialog title becomes the track title, a blank line, then the
              // song title.
              albumTitle = item.title + separator + separator + metadata.getSongTitle();
            } else {
              albumTitle = item.title;
            }

            // Five lines: online or offline status, current and unique listeners, peak, maximum
            // and bitrate, joined by the platform line separator.
            shoutcastInfo = getString(metadata.status != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline)
                + separator + getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners)
                + separator + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                + separator + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                + separator + getString(R.string.metadata_bitrate, metadata.bitrate);
          } else {
            albumTitle = item.title;
          }
          trackInfoTitle = albumTitle;
          trackInfoShoutcast = shoutcastInfo;
          // Artist, album and year are always blanked, so those sections stay hidden; the
          // description comes from the playlist item.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          // A new dialog always starts at the top.
          trackInfoScrollY = 0;

          trackInfoShowing = true;
          showDialog(2);

          isNewBadHtml(item.uri);
        }
      });
    }
  }

  /**
   * Checks the submenu entries that match the current shuffle and repeat modes each time the menu
   * opens.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    MenuItem shuffleModeMenuSection = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeMenuSection != null) {
      SubMenu shuffleModeMenu = shuffleModeMenuSection.getSubMenu();
      if (shuffleModeMenu != null) {
        Playlist.ShuffleMode mode = getShuffleMode();
        int id = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem shuffleModeItem = shuffleModeMenu.findItem(id);
        if (shuffleModeItem != null) {
          shuffleModeItem.setChecked(true);
        }
      }
    }

    MenuItem repeatModeMenuSection = menu.findItem(R.id.repeat_mode);
    if (repeatModeMenuSection != null) {
      SubMenu repeatModeMenu = repeatModeMenuSection.getSubMenu();
      if (repeatModeMenu != null) {
        Playlist.RepeatMode mode = getRepeatMode();
        int id = R.id.repeat_mode_off;
        switch (mode) {
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
        }

        MenuItem repeatModeItem = repeatModeMenu.findItem(id);
        if (repeatModeItem != null) {
          repeatModeItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Request codes 1, 2 and 3 come from requestSoundPermissionAndSet; they map to RingtoneManager
   * types 1 (ringtone), 2 (notification) and 4 (alarm). The sound is set for the stored
   * pendingItemIndex only if the storage permission was granted, and the waiting action is cleared
   * in every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setItemAsSound(pendingItemIndex, 1);
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setItemAsSound(pendingItemIndex, 2);
        }
        break;
      }
      case 3: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setItemAsSound(pendingItemIndex, 4);
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    pendingItemIndex = -1;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Saves the track-info dialog fields, the item being fetched, the last failed stream address,
   * the title text and the menu flags, which onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);

    if (pendingItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    }
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
    // The scroll offset is read from the live view only while the dialog is showing; otherwise the
    // last stored value is saved.
    if (trackInfoShowing && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", spinnerPending);
    savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (!"com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Reacts to the playlist manager's results: loaded and expanded playlists replace the current
   * one, a failed load triggers an expansion, and an expansion error stops the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist is replaced: true when the service has no playlist or holds
        // the one being replaced, and always false without a service.
        boolean samePlaylist = (audioService != null)? audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist) : false;
        // The modes are captured before replacement so the new playlist keeps the user's shuffle
        // and repeat choices.
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist newPlaylist = Audioplayer_1587331035_47b33164f1_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // Lets the service keep its current track in the new playlist before the list is
          // redrawn.
          syncServicePlaylist(playlist);
          setupAdapter();

          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          // The freshly loaded playlist is written back through the playlist manager.
          savePlaylist();

          if (samePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

          refreshPlaybackUi();

          if (audioService != null) {
            if (isPlayingQueue()) {
              if (audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                  blinkHelper.start();
                }
              }
            }
          }
        }
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Nothing could be loaded, so the playlist is rebuilt by expansion.
        requestPlaylistExpand();
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same as the loaded case, except that nothing is saved here; the expand request already
        // asks the manager to save after expanding.
        boolean samePlaylist = (audioService != null)? audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist) : false;
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist newPlaylist = Audioplayer_1587331035_47b33164f1_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          setupAdapter();

          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          if (samePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

        }

        // The spinner stops whether or not a playlist came back.
        stopRefreshSpinner();
      } else if (!"com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
              && "com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only the ERROR action reaches here. Its STATUS extra must name a PlaylistStatus
        // constant, and only ERROR_EXPANDING has an effect.
        String status = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
        if (status != null) {
          PlaylistStatus enumStatus = PlaylistStatus.valueOf(status);
          switch (enumStatus) {
            case ERROR_EXPANDING:
              stopRefreshSpinner();
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Applies playback broadcasts from the service to the controls. Every broadcast is ignored
   * unless this playlist is the service's queue.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      boolean playingQueue = isPlayingQueue();
      if (!playingQueue) {
        return;
      }

      if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
        // The STATE extra must name a PlaybackState constant; valueOf throws otherwise.
        switch (AudioService.PlaybackState.valueOf(stateName)) {
          // Stopped resets the seek bar and elapsed time, shows the play button and ends the
          // blink. The title is cleared unless it already reads no_track.
          case Stopped: {
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }

            setCurrentTimeText("0:00");

            updatePlayPauseButtons(false);
            resetTimeBlink();

            if (statusText != null) {
              if (!statusText.equals(getString(R.string.no_track))) {
                setTrackTitle("");
              }
            }
            break;
          }
          // Preparing shows the pause button straight away, so a second tap during preparation
          // pauses rather than starting again.
          case Preparing: {
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }

            updatePlayPauseButtons(true);
            resetTimeBlink();

            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          }
          // Playing runs a full refresh, which also restarts the once-a-second progress polling.
          case Playing:
            refreshPlaybackUi();

            updatePlayPauseButtons(true);
            resetTimeBlink();
            break;
          case Paused:
            updatePlayPauseButtons(false);

            if (blinkHelper != null) {
              blinkHelper.start();
            }

            break;
        }

        // Rows are redrawn after any state change so the adapter can show which track is playing
        // or paused.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
        // Position updates apply only while the seek bar is cached; after onStop it is null until
        // refreshPlaybackUi finds it again.
        if (seekBar != null) {
          int time = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
          seekBar.setProgress(time);

          setCurrentTimeText(TimeFormatter.format(time));
        }
      } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Empty text becomes no_track. While the service is stopped, a title already cleared to
        // something other than no_track stays blank instead of taking the new text.
        String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        } else {
          if (audioService != null) {
            if (audioService.getState() == AudioService.PlaybackState.Stopped) {
              if (statusText != null) {
                if (!statusText.equals(getString(R.string.no_track))) {
                  text = "";
                }
              }
            }
          }
        }

        setTrackTitle(text);
      } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
        String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
        if (text != null) {
          setTrackTitle(text);
        }
      }
    }
  }

  /**
   * Starts the playlist manager's LOAD action for this screen's playlist file; the argument is
   * passed as the maximum age in milliseconds of a stored playlist.
   */
  private void loadPlaylistFromService(final long delay) {

    final Intent loadIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.LOAD", null, this, Audioplayer_1587331035_47b33164f1_PlaylistManager.class);
    loadIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587331035_47b33164f1_playlist.json");
    loadIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", delay);
    startService(loadIntent);
  }

  /**
   * Builds a listening-to line. A titled item gives its title, then a bracket with whichever of
   * album, artist and year are non-empty, comma-separated, then its address when it has a URL. For
   * example title "Song", artist "B", year "Y" and no album gives "Song (B, Y)". An untitled item
   * gives its address. The result is always wrapped by listening_to, even when empty.
   */
  private String buildNowPlayingText(AudioItem playItem) {
    String nowPlaying = "";
    if (playItem != null) {

      String title = playItem.title;
      if (title != null && title.length() > 0) {

        String album = playItem.album;
        String artist = playItem.artist;
        String year = playItem.year;

        boolean stateHasAlbum = album != null && album.length() > 0;
        boolean stateHasArtist = artist != null && artist.length() > 0;
        boolean stateHasYear = year != null && year.length() > 0;

        if (stateHasAlbum || stateHasArtist || stateHasYear) {
          title += " (";
          if (stateHasAlbum) {
            title += album;
            if (stateHasArtist) {
              title += ", " + artist;
            }
            if (stateHasYear) {
              title += ", " + year;
            }
          } else if (stateHasArtist) {
            title += artist;
            if (stateHasYear) {
              title += ", " + year;
            }
          } else if (stateHasYear) {
            title += year;
          }
          title += ")";
        }

        if (playItem.hasUrl()) {
          if (title.length() > 0) {
            title += " ";
          }
          title += playItem.uri;
        }

        nowPlaying = title;
      } else {
        String fileName = playItem.uri;
        if (fileName != null && fileName.length() > 0) {
          nowPlaying = playItem.uri;
        }
      }
    }

    nowPlaying = getString(R.string.listening_to, nowPlaying);
    return nowPlaying;
  }

  /**
   * Sets the shuffle mode on both playlists, redraws the indicator, stores the choice under
   * PLAYLIST_MODE and shows the message if there is one. Menu entries pass null and get no toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        // The service's playlist is shuffled only when its order differs from the local one; when
        // both are the same instance, the shuffle above already applies, and shuffling again would
        // reorder it twice.
        boolean sameAsInternal = false;
        if (playlist != null) {
          sameAsInternal = servicePlaylist.hasSameOrder(playlist);
        }
        if (!sameAsInternal) {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    SharedPreferences appPrefs = getAppPrefs();
    if (appPrefs != null) {
      SharedPreferences.Editor editor = appPrefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Applies a repeat mode to the service and the playlist, redraws the indicator, stores the
   * choice under REPEAT_MODE and shows the message if there is one.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.repeatMode = mode;
    }

    updateRepeatIndicator(mode);

    SharedPreferences appPrefs = getAppPrefs();
    if (appPrefs != null) {
      SharedPreferences.Editor editor = appPrefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * SHUFFLE keeps the current icon and tints it with the accent; SEQUENTIAL restores the shuffle
   * icon and tints it with the secondary colour.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
    ImageButton shuffleCheckBox = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleCheckBox != null) {
      final int colorId;

      switch (mode) {
        case SHUFFLE:
          colorId = accentColor;
          break;
        case SEQUENTIAL:
          shuffleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          colorId = secondaryColor;
          break;
        default:
          shuffleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleCheckBox.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          return;
      }

      shuffleCheckBox.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain repeat icon, both in the accent
   * colour; OFF shows the plain repeat icon in the secondary colour.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode) {
    ImageView repeatCheckBox = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatCheckBox != null) {
        final int resId;
        final int colorId;
        
        switch (mode) {
            case ONE_TRACK:
                resId = R.drawable.ic_repeat_one_black_24dp;
                colorId = accentColor;
                break;
            case ALL_TRACKS:
                resId = R.drawable.ic_repeat_black_24dp;
                repeatCheckBox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                colorId = accentColor;
                break;
            case OFF:
                resId = R.drawable.ic_repeat_black_24dp;
                colorId = secondaryColor;
                break;
            default:
                repeatCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatCheckBox.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
        }
        
        repeatCheckBox.setImageDrawable(getResources().getDrawable(resId));
        repeatCheckBox.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadAd(this, adLayout);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Yes and No share one listener, which tells them apart by the button constant; the cancel
   * listener covers back-press and outside taps.
   */
  private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener,
                                 final DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.yes, listener)
        .setNegativeButton(android.R.string.no, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }
  
  /**
   * Creates the toast once and replaces its text on later calls; empty or null messages show
   * nothing.
   */
  private void showToast(final String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * True only when a service is bound, a playlist exists and the service holds the same playlist;
   * transport actions and broadcast handling depend on this.
   */
  private boolean isPlayingQueue() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * True for a non-null address that differs from the last one whose stream fetch failed.
   */
  private boolean isNewBadHtml(final String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * True only when the cache service is bound, the name is non-empty and a file exists at the path
   * the service reports for it.
   */
  private boolean hasCachedFile(final String fileName) {
    return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getCachedFilePath(fileName)).exists();
  }

  /**
   * Maps RingtoneManager types 1, 2 and 4 to display names; any other value throws.
   */
  private String getSoundTypeName(final int type) {
    final String soundType;
    switch (type) {
      case 1: // RingtoneManager.TYPE_RINGTONE:
        soundType = getString(R.string.ringtone);
        break;
      case 4: // RingtoneManager.TYPE_ALARM:
        soundType = getString(R.string.alarm_sound);
        break;
      case 2: // RingtoneManager.TYPE_NOTIFICATION:
        soundType = getString(R.string.notification_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return soundType;
  }
  
  /**
   * Hands a playlist item to SetRingtoneService with its folder and sound type. It refuses, with a
   * toast, when external storage is not mounted, there is no playlist or valid item, the item is a
   * live stream, or a ringtone is requested on a device without telephony.
   */
  private void setItemAsSound(int index, int type) {
    if (isStorageMounted()) {
      Playlist itemPlaylist = playlist;
      if (itemPlaylist != null) {
        AudioItem item = itemPlaylist.isValidIndex(index) ? itemPlaylist.getItem(index) : null;
        if (item != null) {
          if (item.type.isLiveStream()) {
            final String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            final String message = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", itemPlaylist.folder);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else {

          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {

        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      final String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports none.
   */
  private boolean hasPhoneService() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Before Android 6.0 the write-settings permission is granted at install, so this is always true
   * there.
   */
  private boolean canWriteSettings() {
    boolean canWrite = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    }

    return canWrite;
  }

  /**
   * Records the waiting action and, after confirmation, opens the system write-settings screen for
   * this package with request code 50, which onActivityResult handles. Declining or cancelling
   * clears the waiting action.
   */
  private void requestWriteSettingsPermission(final int requestCode, final int position) {
    pendingRequestCode = requestCode;
    pendingItemIndex = position;

    String message = getString(R.string.write_settings_permission_request);

    showConfirmDialog(message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int button) {
        switch (button) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
            startActivityForResult(intent, 50);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
          default:
            pendingRequestCode = -1;
            pendingItemIndex = -1;
            break;
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingRequestCode = -1;
        pendingItemIndex = -1;
      }
    });
  }

  /**
   * With the storage permission already granted, the sound is set immediately and the waiting
   * action cleared. Otherwise the action is recorded and the permission requested, after a
   * rationale dialog when the platform asks for one. The result comes back in
   * onRequestPermissionsResult under the same request code 1, 2 or 3.
   */
  private void requestSoundPermissionAndSet(int requestCode, final int position) {
    final String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, storagePermission);

    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

      switch (requestCode) {
        case 1:
          setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setItemAsSound(position, RingtoneManager.TYPE_ALARM);
          break;
      }

      pendingRequestCode = -1;
      pendingItemIndex = -1;
    } else {
      pendingRequestCode = requestCode;
      pendingItemIndex = position;

      if (ActivityCompat.shouldShowRequestPermissionRationale(
              this, storagePermission)) {

        String message = getString(R.string.file_save_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int button) {
            switch (button) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(
                        Audioplayer_1587331035_47b33164f1.this, new String[]{storagePermission}, pendingRequestCode);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingItemIndex = -1;
          }
        });
      } else {
        ActivityCompat.requestPermissions(
                this, new String[]{storagePermission}, requestCode);
      }
    }
  }

  /**
   * These setters look their view up once and cache it; a missing view makes them do nothing.
   */
  private void setCurrentTimeText(final String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private void setTotalTimeText(final String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Records the text in statusText even when the title view cannot be found, so it is still saved
   * and compared later.
   */
  private void setTrackTitle(String text) {
    statusText = text;

    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }

    if (titleView != null) {
      titleView.setText(text);
    }
  }

  private static boolean isStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Publishes a new, empty playlist with this screen's id and current modes as the manager's
   * current playlist, then asks the manager to fill it from the resource arrays and save it
   * afterwards. The result arrives as a PLAYLIST_EXPANDED broadcast; the spinner runs until then.
   */
  private void requestPlaylistExpand() {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587331035_47b33164f1_PlaylistManager.class);
    
    final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = "Audioplayer_1587331035_47b33164f1/playlist_4";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.ownerClassName = getClass().getName();

    Audioplayer_1587331035_47b33164f1_PlaylistManager.setCurrentPlaylist(builder.build());

    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587331035_47b33164f1_track_files);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587331035_47b33164f1_track_titles);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587331035_47b33164f1_track_descriptions);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587331035_47b33164f1_track_types);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587331035_47b33164f1_playlist.json");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    startRefreshSpinner();
  }

  /**
   * The playlist is published to the manager before the SAVE intent is sent.
   */
  private void savePlaylist() {

    final Intent saveIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587331035_47b33164f1.PlaylistManager.action.SAVE", null, this, Audioplayer_1587331035_47b33164f1_PlaylistManager.class);
    saveIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587331035_47b33164f1_playlist.json");
    Audioplayer_1587331035_47b33164f1_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  // Hands the new playlist to the service, keeping the service's current track where it can be found.
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Compares the service's playlist with the activity's playlist field, which callers have
    // already set to the new playlist. When they do not match but are the same playlist, the
    // service's current track is located in the new one. A service holding a different playlist is
    // left unchanged.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        if (!servicePlaylist.matches((Object) playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's own index is kept when it still points at the item being played.
          // Otherwise the item is searched for by identity and then by address; for example, if
          // the index is 3 but row 3 now holds another track, the search finds the playing track's
          // new row.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new playlist takes the service's playback state, so rows show the right state after
        // the swap.
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.retryCount = 0;
    }
  }

  /**
   * Expands the refresh action view when the menu item exists; otherwise remembers the request for
   * onCreateOptionsMenu.
   */
  private void startRefreshSpinner() {
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      spinnerPending = false;
    } else {
      spinnerPending = true;
    }
  }

  private void stopRefreshSpinner() {
    if (refreshItem != null) {

      MenuItemCompat.collapseActionView(refreshItem);
    }

    if (spinnerPending) {

      spinnerPending = false;
    }
  }

  /**
   * Makes the row current, hands the playlist to the service and sends PLAY with the index.
   * Without an adapter item or a service nothing is sent. If the service is not bound, the play
   * intent is also used to bind; otherwise the controls refresh straight away.
   */
  private void playTrackAt(final int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem item = adapter != null? (AudioItem) adapter.getItem(index) : null;
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        audioService.setAutoResume(false);
        final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1587331035_47b33164f1.this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);

        startService(intent);

        // Cleared so the next setTrackTitle looks the title view up again.
        titleView = null;

        if (!serviceBound) {
          bindRequested = true;
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
          refreshPlaybackUi();
        }
      }
    }
  }

  /**
   * Re-reads the seek bar and brings every control in line with the service. When this playlist is
   * the queue, the seek bar is enabled and set from duration and position, and polling starts if
   * playing. Otherwise everything is reset to zero, the title reads no_track and the list is
   * redrawn.
   */
  private void refreshPlaybackUi() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {

      boolean enableControls = audioService != null && isPlayingQueue();
      if (enableControls) {

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {

          seekBar.setMax(audioService.getDuration());

          // The service's text replaces the title only when none is shown yet or it reads
          // no_track, so an error or stopped-state title set by a broadcast is kept.
          if (titleView == null || statusText == null
                  || statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int time = audioService.getCurrentPosition();
          if (time != -1) {
            seekBar.setProgress(time);

            setCurrentTimeText(TimeFormatter.format(time));
          } else {
            seekBar.setProgress(0);

            setCurrentTimeText("0:00");
          }

          time = audioService.getDuration();
          // A duration of -1 shows "0:00".
          setTotalTimeText(time != -1 ? TimeFormatter.format(time) : "0:00");

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public final void onStopTrackingTouch(SeekBar bar) {
          }

          @Override
          public final void onStartTrackingTouch(SeekBar bar) {
          }

          @Override
          public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags seek, and only when this playlist is the queue; updates made by the
            // code itself are ignored.
            if (fromUser && audioService != null) {
              if (isPlayingQueue()) {
                audioService.seekTo(progress);
              }

              setCurrentTimeText(TimeFormatter.format(progress));
            }
          }
        });

        updatePlayPauseButtons(audioService.isPlaying());
      } else {

        seekBar.setEnabled(false);
        seekBar.setProgress(0);

        updatePlayPauseButtons(false);

        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");


        setTrackTitle(getString(R.string.no_track));

        resetTimeBlink();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Exactly one of play and pause is visible; playing is forced false unless this playlist is the
   * service's queue.
   */
  private void updatePlayPauseButtons(boolean playing) {

    playing &= isPlayingQueue();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Only stops the blink when the label has been looked up; the label is made visible again in
   * case it was left hidden.
   */
  private void resetTimeBlink() {
    if (blinkHelper != null && currentTimeView != null) {

      blinkHelper.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Background pass that reconciles the cache service's entries for this playlist with the files
   * on disk and with the current playback, then redraws the list if any entry changed.
   */
  final class CacheSyncTask extends AsyncTask {
    
    Audioplayer_1587331035_47b33164f1 activity;
    
    @Override
    protected final void onPostExecute(Object putative) {
      Boolean changed = (Boolean) putative;
      // AsyncTask calls onCancelled instead of this method after a cancel; the check covers the
      // same case, so a stopped screen's list is not touched.
      if (!isCancelled()) {
        if (changed && activity.recyclerView != null) {

          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      final Playlist playlist = activity.playlist;
      final AudioService audioService = activity.audioService;

      if (playlist != null && activity.cacheService != null) {
        // With caching after playback turned off, every cached entry counts as having no valid
        // file and is reset.
        boolean maintainCacheAfterPlayback = CacheSettings.isCacheEnabled();
        boolean cacheAllItemsWhenQueued = CacheSettings.isAutoDownloadEnabled();

        AudioCacheService cacheService = activity.cacheService;

        if (audioService != null) {
          boolean isQueue = playlist.isSamePlaylist(audioService.getPlaylist());
          // The current item is used only when this playlist is the service's queue; otherwise
          // AudioItem.empty() is used.
          final AudioItem currentItem = isQueue ? audioService.getCurrentItem() : AudioItem.empty();

          int length = playlist.size();
          // The loop checks for cancellation before each item, so onStop can end a long pass
          // early.
          for (int i = 0; i < length; i++) {
            if (isCancelled()) {
              break;
            }

            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;
              boolean current = item.isSameAs(currentItem);

              if (cacheService.contains(fromUri)) {
                CacheItem cacheItem = cacheService.getItem(fromUri);

                // An entry marked cached without a valid file loses its cached mark; a DOWNLOADED
                // entry becomes cached when its file is valid and NONE when it is not.
                if (cacheItem.cached) {
                  boolean validFile = maintainCacheAfterPlayback && activity.hasCachedFile(cacheItem.fileName);
                  if (!validFile) {
                    cacheService.setStatus(fromUri, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  boolean validFile = maintainCacheAfterPlayback && activity.hasCachedFile(cacheItem.fileName);
                  if (validFile) {
                    cacheService.setStatus(fromUri, true);
                  } else {
                    cacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState oldState = cacheItem.state;

                // With auto-download on, QUEUED downloadable non-live items are queued again.
                // PLAYING or STREAMING entries that are not the queue's current track become
                // STOPPED.
                if (cacheAllItemsWhenQueued && oldState == CacheItem.CacheState.QUEUED) {
                  if (item.isDownloadable()) {
                    if (!item.type.isLiveStream()) {
                      cacheService.queueDownload(item.uri);
                    }
                  }
                } else if (oldState == CacheItem.CacheState.PLAYING
                        || oldState == CacheItem.CacheState.STREAMING) {
                  if (!isQueue || !current) {
                    cacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                    changed = true;
                  }
                }
              }

              // The queue's current track gets STREAMING, PLAYING or PAUSED from the service's
              // state; a stopped service leaves it unchanged.
              if (isQueue && current) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    cacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                  } else {
                    cacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (audioService.isPaused()) {
                  cacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else {
          // Without a playback service only the file checks run; playback states are left as they
          // are.
          int length = playlist.size();
          for (int i = 0; i < length; i++) {
            if (isCancelled()) {
              break;
            }

            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;

              if (cacheService.contains(fromUri)) {
                CacheItem cacheItem = cacheService.getItem(fromUri);
                if (cacheItem.cached) {
                  boolean validFile = maintainCacheAfterPlayback && activity.hasCachedFile(cacheItem.fileName);
                  if (!validFile) {
                    cacheService.setStatus(fromUri, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  boolean validFile = maintainCacheAfterPlayback && activity.hasCachedFile(cacheItem.fileName);
                  if (validFile) {
                    cacheService.setStatus(fromUri, true);
                  } else {
                    cacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.cacheService;
      }
      return changed;
    }
  }
}
