/*
 * Shows a list of audio tracks, lets the user play them through a bound playback service, and
 * mirrors that service's state in a seek bar, time labels, a title and play, pause, shuffle and
 * repeat controls. The track list is either built straight from string-array resources or loaded,
 * expanded and saved by a playlist manager service, which hands the list over through a static
 * holder and answers with local broadcasts. onCreate builds the views and starts the load, onStart
 * binds the playback and cache services and registers the receivers, and onStop saves, unbinds and
 * unregisters in the reverse order. Once connected, the activity's playlist and the service's
 * playlist are reconciled, and most controls act only while the service is playing this activity's
 * own list. Row context menus open a track info dialog fed by background metadata tasks, set a
 * track as a ringtone, notification or alarm sound after the needed permission prompts, share a
 * text, or drive the cache service's downloads.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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

/**
 * The activity is its own click listener for the player buttons, and the adapter's row click and
 * row context menu listener. Views are looked up lazily and cached in fields, and those caches are
 * cleared in onStop, so any method that touches a view checks for null first.
 */
public class Audioplayer_1607200766_9116209fb5 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
  private static boolean enabledFlag = true;
  /**
   * Shared by every instance; isParentReachable asks it whether the parent screen can be reached
   * under the "material" key.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * -1 means not yet resolved. onCreate fills it from AppHelper.getThemeColor, and the share
   * actions pass it to AppHelper.getAppName for the fallback text.
   */
  int appId = -1;
  /**
   * Taken from the binder in onServiceConnected and set back to null in onDestroy. Nearly every
   * method checks it for null, because clicks and broadcasts can arrive before the connection
   * does.
   */
  private AudioService audioService;
  /**
   * Set as soon as bindService is called, before any connection arrives. It keeps onStart from
   * binding twice and lets onStop unbind even when the connection never came.
   */
  private boolean bindRequested;
  private AudioServiceReceiver audioReceiver;
  /**
   * Null until the cache connection arrives. Cache actions either call it directly or fall back to
   * starting the cache service with an intent.
   */
  private AudioCacheService cacheService;
  private boolean cacheBound;
  private CacheSession cacheSession;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * Sound type (1 ringtone, 2 notification, 3 alarm) and track index kept across the permission
   * prompts. -1 in both means no request is pending, and resetPendingRequest restores that.
   */
  private int pendingType = -1;
  private int pendingTrackIndex = -1;
  /**
   * The activity's own track list. It is compared with the service's list through isSamePlaylist
   * to decide whether playback belongs to this screen.
   */
  private Playlist playlist;
  private PlayerType playerType;
  private CacheSyncTask cacheSyncTask;
  private TextView trackTitleView;
  private TextView timeCurrentView;
  private SeekBar seekBar;
  /**
   * Copy of the last text passed to setTrackTitle. Several paths compare it with the no_track
   * string to decide whether a real title is showing, and it is saved across recreation.
   */
  private String statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private Toast toast;
  /**
   * The swatch comes from onToolbarSwatchReady. The primary and secondary tints start at a fixed
   * value set in the constructor until applyColors replaces them.
   */
  private int swatchColor;
  private int primaryColor;
  private int secondaryColor;
  private boolean serviceBound;
  /**
   * These flags are all set to true in the constructor. They decide which row context menu entries
   * and which options menu share item are offered.
   */
  private boolean showRingtoneItem;
  private boolean showNotificationItem;
  private boolean showAlarmItem;
  private boolean showShareItem;
  private boolean showShareMenuItem;
  /**
   * Flipped on every blink tick, so the elapsed time label is shown and hidden on alternate ticks.
   */
  private boolean blinkVisible;
  /**
   * Created in the constructor, so posted work runs on the thread that built the activity. Dialog
   * changes requested by background metadata tasks go through it.
   */
  private final Handler handler;
  private BlinkController blinkController;
  /**
   * True when a refresh animation was asked for before the refresh menu item existed.
   * onCreateOptionsMenu starts the animation once the item is found, and the flag is kept across
   * recreation.
   */
  private boolean progressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for playlists that
   * can be expanded.
   */
  private boolean needRefresh;
  /**
   * When true, the first point where both the playlist and the service are available plays track
   * 0. onCreate clears it, so only code that sets it later can trigger this.
   */
  private boolean playFromStart;
  private boolean playlistExpandable;
  private boolean retaining;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It is cleared after its
   * first use, so rebinding or rebuilding the adapter does not start it again.
   */
  private int autoPlayTrack;
  /**
   * The refresh options item whose action view is expanded and collapsed as a progress animation.
   * It is null when the menu was built without a refresh entry.
   */
  private MenuItem refreshItem;
  private ServiceConnection serviceConnection;
  private ServiceConnection cacheConnection;
  private TextView timeTotalView;
  private int lastRotation;
  private Runnable progressRunnable;
  /**
   * Track info dialog state. These fields are written to and read from the instance state bundle,
   * so the dialog and an in-flight metadata fetch survive recreation.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  TrackInfoTask trackInfoTask;
  AudioItem trackInfoItem;
  /**
   * Uri of the last live stream whose metadata lookup came back empty. isNewHtml uses it to skip
   * fetching the same stream again. It is volatile because it is written from a posted runnable
   * and read elsewhere.
   */
  volatile String lastBadHtml;
  String trackInfoTitle;
  String trackInfoShoutcast;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoDescription;
  private View trackInfoView;
  protected RecyclerView recycler;
  protected LinearLayoutManager layoutManager;
  
  /**
   * The constructor sets the defaults and builds the two service connections and two timers as
   * inner objects that reach the activity through the outer-instance reference.
   */
  public Audioplayer_1607200766_9116209fb5() {
    this.playerType = PlayerType.STREAM;
    this.toast = null;
    this.primaryColor = -536870913;
    this.secondaryColor = -536870913;
    this.serviceBound = false;
    this.bindRequested = false;
    this.cacheBound = false;
    this.cacheSession = null;
    this.showRingtoneItem = true;
    this.showNotificationItem = true;
    this.showAlarmItem = true;
    this.showShareItem = true;
    this.showShareMenuItem = true;
    this.blinkVisible = false;
    this.handler = new Handler();
    this.playFromStart = false;
    this.playlistExpandable = false;
    this.retaining = false;
    this.lastRotation = -1;
    this.autoPlayTrack = -1;
    // Playback service connection. On connect it takes the service, refreshes the controls,
    // reconciles the two playlists and runs any pending auto-play.
    this.serviceConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder is expected to be a ServiceBinder holding a reference to the service. The
        // reference can yield null, which is why the checks below test audioService again.
        Audioplayer_1607200766_9116209fb5.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
        Audioplayer_1607200766_9116209fb5.this.serviceBound = true;
        // The controls are refreshed first, so the seek bar and buttons already reflect the
        // service before the playlist handover below.
        Audioplayer_1607200766_9116209fb5.this.updatePlayerControls();
        // A paused track from this screen's list starts the time label blinking straight away, the
        // same as the Paused broadcast would.
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null && Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive() && Audioplayer_1607200766_9116209fb5.this.audioService.getState() == AudioService.PlaybackState.Paused) {
          Audioplayer_1607200766_9116209fb5.this.startBlink();
        }
        if (Audioplayer_1607200766_9116209fb5.this.playlist != null && Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          Playlist playlist = Audioplayer_1607200766_9116209fb5.this.audioService.getPlaylist();
          // A service with no list, or an empty one, simply gets ours. The retry counter is reset
          // and auto-resume turned off so the handover does not start playback by itself.
          if (playlist == null || playlist.size() == 0) {
            Audioplayer_1607200766_9116209fb5.this.audioService.setPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
            Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
            Audioplayer_1607200766_9116209fb5.this.audioService.setAutoResume(false);
          } else if (Audioplayer_1607200766_9116209fb5.this.playlist.isSamePlaylist(playlist)) {
            Audioplayer_1607200766_9116209fb5.this.playlist = playlist;
            Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
            Audioplayer_1607200766_9116209fb5.this.audioService.setAutoResume(false);
            PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1607200766_9116209fb5.this.recycler.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(playlist);
            }
          }
          // A requested track wins over play-from-start, and both are cleared after use. Example:
          // launched with AutoPlayTrack 3, the connection plays index 3 and sets autoPlayTrack
          // back to -1, so a later reconnection does not replay it.
          if (Audioplayer_1607200766_9116209fb5.this.autoPlayTrack >= 0) {
            Audioplayer_1607200766_9116209fb5.this.playTrack(Audioplayer_1607200766_9116209fb5.this.autoPlayTrack);
            Audioplayer_1607200766_9116209fb5.this.autoPlayTrack = -1;
            Audioplayer_1607200766_9116209fb5.this.playFromStart = false;
          } else if (Audioplayer_1607200766_9116209fb5.this.playFromStart) {
            Audioplayer_1607200766_9116209fb5.this.playTrack(0);
            Audioplayer_1607200766_9116209fb5.this.playFromStart = false;
          }
        }
        // Indicators are drawn from the stored preferences, which getShuffleMode and getRepeatMode
        // read first.
        Audioplayer_1607200766_9116209fb5.this.updateShuffleIndicator(Audioplayer_1607200766_9116209fb5.this.getShuffleMode());
        Audioplayer_1607200766_9116209fb5.this.updateRepeatIndicator(Audioplayer_1607200766_9116209fb5.this.getRepeatMode());
      }
      
      @Override
      public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared. audioService keeps the old reference until onDestroy.
        Audioplayer_1607200766_9116209fb5.this.serviceBound = false;
      }
    };
    // Cache service connection. It merges the shared cache file into the cache service before
    // switching to this activity's own file, then starts a background pass that reconciles cache
    // records with this playlist.
    this.cacheConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder binder) {
        Audioplayer_1607200766_9116209fb5.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
        Audioplayer_1607200766_9116209fb5.this.cacheBound = true;
        Audioplayer_1607200766_9116209fb5.this.cacheService.mergeCacheFile("audio_cache.dat");
        Audioplayer_1607200766_9116209fb5.this.cacheService.switchCacheFile("Audioplayer_1607200766_9116209fb5_cache.dat");
        // A new sync task is made on every connection because an AsyncTask can only be executed
        // once. onStop cancels it.
        Audioplayer_1607200766_9116209fb5.this.cacheSyncTask = new CacheSyncTask();
        Audioplayer_1607200766_9116209fb5.this.cacheSyncTask.activity = Audioplayer_1607200766_9116209fb5.this;
        Audioplayer_1607200766_9116209fb5.this.cacheSyncTask.execute();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
        // The session is dropped with the connection, so nothing keeps using a session from a
        // service that is gone.
        Audioplayer_1607200766_9116209fb5.this.cacheBound = false;
        Audioplayer_1607200766_9116209fb5.this.cacheSession = null;
      }
    };
    // toggles the elapsed time on every tick so that it blinks while paused
    this.blinkController = new BlinkController(new Runnable() {
      @Override
      public final void run() {
        // The label may not have been looked up yet. Example: with blinkVisible false, a tick
        // hides the label and sets the flag to true, so the next tick shows it again.
        if (Audioplayer_1607200766_9116209fb5.this.timeCurrentView != null) {
          if (Audioplayer_1607200766_9116209fb5.this.blinkVisible) {
            Audioplayer_1607200766_9116209fb5.this.timeCurrentView.setVisibility(View.VISIBLE);
          } else {
            Audioplayer_1607200766_9116209fb5.this.timeCurrentView.setVisibility(View.INVISIBLE);
          }
          Audioplayer_1607200766_9116209fb5.this.blinkVisible = !Audioplayer_1607200766_9116209fb5.this.blinkVisible;
        }
      }
    });
    // Polls the service once a second while it is playing. It reschedules itself only while
    // isPlaying is true, so the loop ends by itself on pause or stop, and updatePlayerControls
    // restarts it.
    this.progressRunnable = new Runnable() {
      @Override
      public final void run() {
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null && Audioplayer_1607200766_9116209fb5.this.seekBar != null) {
          int position = Audioplayer_1607200766_9116209fb5.this.audioService.getCurrentPosition();
          // -1 marks an unknown position. The bar is still given -1 and the label falls back to
          // "0:00".
          if (position != -1) {
            Audioplayer_1607200766_9116209fb5.this.seekBar.setProgress(position);
            Audioplayer_1607200766_9116209fb5.this.setTimeCurrent(TimeFormatter.format(position));
          } else {
            Audioplayer_1607200766_9116209fb5.this.seekBar.setProgress(position);
            Audioplayer_1607200766_9116209fb5.this.setTimeCurrent("0:00");
          }
          if (Audioplayer_1607200766_9116209fb5.this.audioService.isPlaying()) {
            // Posting on the seek bar runs the next tick on the UI thread, and stops it once the
            // bar is detached.
            Audioplayer_1607200766_9116209fb5.this.seekBar.postDelayed(Audioplayer_1607200766_9116209fb5.this.progressRunnable, 1000L);
          }
        }
      }
    };
  }
  
  /**
   * Called from a metadata task's listener. The task references are cleared at once so a cancel
   * from the progress dialog has nothing left to cancel, and the dialog work is posted to the
   * handler. It removes the progress dialog (3), fills the info fields, resets the scroll offset
   * and shows the info dialog (2).
   */
  private void showTrackInfo(final AudioItem item, final StreamMetadata result) {
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable() {
        @Override
        public final void run() {
          Audioplayer_1607200766_9116209fb5.this.removeDialog(3);
          Audioplayer_1607200766_9116209fb5.this.populateTrackInfo(item, result);
          Audioplayer_1607200766_9116209fb5.this.trackInfoScrollY = 0;
          Audioplayer_1607200766_9116209fb5.this.showingTrackInfo = true;
          Audioplayer_1607200766_9116209fb5.this.showDialog(2);
          // A live stream that returned nothing, or exactly the shared empty instance, is
          // recorded, so the next request for that uri shows item data at once instead of fetching
          // again.
          if (item.type.isLiveStream() && (result == null || result == StreamMetadata.empty())) Audioplayer_1607200766_9116209fb5.this.lastBadHtml = item.uri;
        }
      });
    }
  }

  /**
   * False whenever the service, our list or the service's list does not line up. Most controls and
   * every playback broadcast are gated on it.
   */
  private boolean isOwnPlaylistActive() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }
  
  /**
   * Settings.System.canWrite exists only from API 23. On earlier versions no runtime check is made
   * and writing settings is treated as allowed.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= 23) { return Settings.System.canWrite(this); }
    return true;
  }

  /**
   * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A device with no telephony manager at all is
   * treated as having telephony.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
    return telephonyManager == null || telephonyManager.getPhoneType() != 0;
  }
  
  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted() { return "mounted".equals(Environment.getExternalStorageState()); }

  /**
   * The playlist goes to the manager service through its static holder, not the intent. The holder
   * is set before startService so the service finds the list when it handles the SAVE action.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.action.SAVE", null, this, Audioplayer_1607200766_9116209fb5_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607200766_9116209fb5_playlist.json");
    Audioplayer_1607200766_9116209fb5_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }
  
  /**
   * One Toast is reused, so quick successive messages replace each other instead of queueing. Null
   * or empty text shows nothing.
   */
  private void showToast(String str) {
    if (str != null) {
      if (str.length() > 0) {
        if (this.toast == null) { this.toast = Toast.makeText(this, "", 0); }
        if (this.toast != null) {
          this.toast.setText(str);
          this.toast.show();
        }
      }
    }
  }
  
  /**
   * Builds the lowercased type name plus "_event", which gives "audio_event".
   */
  private static String getEventName() { return "Audio".toLowerCase() + "_event"; }

  @Override
  public final void onItemClick(int position) { if (position < 0) { return; }
    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
  }

  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int index) {
    AudioItem audioItem;
    if (this.playlist == null) { return; }
    if (!this.playlist.isValidIndex(index)) { return; }
    
    audioItem = this.playlist.getItem(index);
    if (audioItem != null) {
      menu.setHeaderTitle(audioItem.title);
      menu.add(6, index, 0, R.string.audio_context_menu_track_info);
    } else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    
    if (this.showRingtoneItem) {
      if (hasTelephony()) { menu.add(1, index, 0, R.string.audio_context_menu_ringtone); }
    }
    
    if (this.showNotificationItem) menu.add(2, index, 0, R.string.audio_context_menu_notification_sound); 
    if (this.showAlarmItem) menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound); 
    if (this.showShareItem) menu.add(4, index, 0, R.string.audio_context_menu_share);
  }
  
  /**
   * -1 asks for the primary tint to be derived from the toolbar theme's background. If that theme
   * attribute does not resolve, the previous primary tint is kept. The secondary tint starts equal
   * to the primary and is derived from the same background when possible. The transport controls
   * and times take the primary tint, while the shuffle and repeat indicators take the secondary.
   */
  private void applyColors(int colPrim) {
    if (colPrim == -1) {
      int themId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (themId != 0) {
        colPrim = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, themId));
        this.primaryColor = colPrim;
      }
    } else {
      this.primaryColor = colPrim;
    }
    
    this.secondaryColor = this.primaryColor;
    int themId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (themId != 0) {
      this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, themId), this.primaryColor);
    }
    
    ImageView v_play = (ImageView) findViewById(R.id.play);
    if (v_play != null) v_play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView v_pause = (ImageView) findViewById(R.id.pause);
    if (v_pause != null) v_pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    TextView v_title = (TextView) findViewById(R.id.track_title);
    if (v_title != null) v_title.setTextColor(this.primaryColor);
    TextView v_time = (TextView) findViewById(R.id.time_current);
    if (v_time != null) v_time.setTextColor(this.primaryColor);
    ImageView v_prev = (ImageView) findViewById(R.id.prev);
    if (v_prev != null) v_prev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView v_next = (ImageView) findViewById(R.id.next);
    if (v_next != null) v_next.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView v_ind_shuff = (ImageView) findViewById(R.id.indicator_shuffle);
    if (v_ind_shuff != null) v_ind_shuff.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    ImageView v_ind_repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (v_ind_repeat != null) v_ind_repeat.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    TextView v_total = (TextView) findViewById(R.id.time_total);
    if (v_total != null) v_total.setTextColor(this.primaryColor);
  }
  
  /**
   * Pause is shown only when the caller reports playing and the service is playing this screen's
   * list; otherwise play is shown. 8 is View.GONE and 0 is View.VISIBLE. Example: a true state
   * while another screen's list plays still shows the play button.
   */
  private void updatePlayPauseButtons(boolean state) {
    boolean enable = state && this.isOwnPlaylistActive();
    
    if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
    if (this.playButton != null) {
      if (enable) this.playButton.setVisibility(8);
      else this.playButton.setVisibility(0); 
    }
    if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
    if (this.pauseButton != null) {
      if (enable) this.pauseButton.setVisibility(0);
      else this.pauseButton.setVisibility(8);
    }
  }
  
  /**
   * SHUFFLE keeps the current drawable and the primary tint. SEQUENTIAL and any other mode get the
   * shuffle icon in the secondary tint, so the off state looks dimmed.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
    ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (btn != null) {
      int clr = this.primaryColor;
      switch (mode) {
      case SEQUENTIAL:
        btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        clr = this.secondaryColor;
        break;
      case SHUFFLE:
        break;
      default:
        btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        clr = this.secondaryColor;
      }

      btn.setColorFilter(clr, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Both our list and the service's list get the mode. The service's list is shuffled only when
   * its order differs from ours, so when both fields hold the same instance it is not shuffled a
   * second time. Example: after adopting the service's list, our shuffle already reordered it,
   * hasSameOrder is true, and it is left alone.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String statusMsg) {
    if (this.playlist != null) {
      this.playlist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) this.playlist.shuffle();
    }
    Playlist newList = null;
    if (this.audioService != null) newList = this.audioService.getPlaylist();
    if (newList != null) {
      newList.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        boolean doShuffle = true;
        if (this.playlist != null) doShuffle = !newList.hasSameOrder(this.playlist);
        if (doShuffle) newList.shuffle();
      }
    }
    this.updateShuffleIndicator(mode);
    // The mode is stored under "PLAYLIST_MODE", which loadShufflePref reads back. commit writes
    // synchronously, so a menu rebuilt right after sees the new value.
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (statusMsg != null && statusMsg.length() > 0) this.showToast(statusMsg);
  }

  /**
   * OFF uses the repeat icon in the secondary tint, ONE_TRACK the repeat-one icon, and ALL_TRACKS
   * the repeat icon. The call after the switch sets the colour filter that stays in effect for
   * every case.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode) {
    ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
    if (view != null) {
      int clr = this.primaryColor;
      switch (mode) {
      case OFF:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        clr = this.secondaryColor;
        break;
      case ONE_TRACK:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        break;
      case ALL_TRACKS:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
        break;
      default:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        clr = this.secondaryColor;
      }
      
      view.setColorFilter(clr, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The mode is applied to the service first, then to our list, drawn, and stored under
   * "REPEAT_MODE" for loadRepeatPref.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String statusMsg) {
    if (this.audioService != null) this.audioService.setRepeatMode(mode);
    if (this.playlist != null) this.playlist.repeatMode = mode;
    
    this.updateRepeatIndicator(mode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (statusMsg != null && statusMsg.length() > 0) showToast(statusMsg);
  }
  
  /**
   * Null gives false. Any other uri counts as new unless it equals the stream whose last metadata
   * lookup came back empty.
   */
  private boolean isNewHtml(String html) {
    if (html == null) return false;
    boolean isNew = !html.equals(this.lastBadHtml);
    return isNew;
  }

  /**
   * Builds share text from the track. Example: title "Song", genre "Rock", no album, format "MP3"
   * and a url item gives "Song (Rock, MP3) " followed by the uri, then wrapped in the listening_to
   * string. A track with no title uses its uri alone, and with neither the string is formatted
   * with an empty value.
   */
  private String buildListeningText(AudioItem audioItem) {
    String listenText = "";
    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        listenText = title;
        
        String genre = audioItem.genre;
        String album = audioItem.album;
        String streamFormat = audioItem.format;
        boolean hasGenre = genre != null && genre.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasStream = streamFormat != null && streamFormat.length() > 0;
        
        // The parentheses are added only when at least one detail exists, and the branches put ",
        // " only between details that are present.
        if (hasGenre || hasAlbum || hasStream) {
          listenText = listenText + " (";
          if (hasGenre) {
            listenText = listenText + genre;
            if (hasAlbum) listenText = listenText + ", " + album;
            if (hasStream) listenText = listenText + ", " + streamFormat;
          } else if (hasAlbum) {
            listenText = listenText + album;
            if (hasStream) listenText = listenText + ", " + streamFormat;
          } else if (hasStream) listenText = listenText + streamFormat;
          
          listenText = listenText + ")";
        }
        if (audioItem.hasUrl()) {
          if (listenText.length() > 0) listenText = listenText + " "; 
          listenText = listenText + audioItem.uri;
        }
      } else {
        String uri = audioItem.uri;
        if (uri != null && uri.length() > 0) {
          listenText = audioItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, listenText);
  }
  
  /**
   * Pushes a newly loaded or expanded list into the service. When the service's list no longer
   * matches the list we last had, the new list is used only if it is the same playlist; otherwise
   * the method returns and the service keeps playing its own.
   */
  private void applyPlaylist(Playlist aList) {
    if (this.audioService == null || aList == null) { return; }
    Playlist cList = this.audioService.getPlaylist();
    if (cList != null) {
      Playlist.prepare();
      if (!cList.matches(this.playlist)) {
        if (!cList.isSamePlaylist(aList)) { return; }
        // The service's index is trusted only when the item at that index is the one playing.
        // Otherwise the playing item is searched in the new list, first as an item and then by
        // uri. Example: playing item at old index 5 but at new index 2 gives indexOf 2, and the
        // new list's current index becomes 2.
        int cTrack = cList.getCurrentIndex();
        AudioItem currentItem = null;
        if (cTrack == -1 || !AudioItem.areSame(cList.getItem(cTrack), this.audioService.getCurrentItem())) {
          currentItem = this.audioService.getCurrentItem();
          cTrack = -1;
          if (currentItem != null) {
            cTrack = aList.indexOf(currentItem);
            if (cTrack == -1) cTrack = aList.indexOfUri(currentItem.uri);
          }
        }
        if (aList.isValidIndex(cTrack)) aList.setCurrentIndex(cTrack);
      }
      // The new list inherits the service's playback state, so row markers stay correct after the
      // swap.
      aList.playerState = this.audioService.getState();
    }
    this.audioService.setPlaylist(aList);
    this.audioService.retryCount = 0;
  }
  
  /**
   * Reads "listIndex" from the activity's private preferences, as written by saveScrollPosition,
   * and defaults to the top.
   */
  private void restoreScrollPosition() {
    SharedPreferences prefs = getPreferences(0);
    if (prefs != null) {
      int index = prefs.getInt("listIndex", 0);
      if (this.layoutManager != null) this.layoutManager.scrollToPosition(index); 
    }
  }
  
  /**
   * The same click listener serves the yes and no buttons and tells them apart by the button
   * constant it receives. Cancelling by back or outside touch goes to the cancel listener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * Asks the cache service for the path of the cached file name and checks the disk. Without a
   * bound cache service, or for an empty name, the answer is false.
   */
  private boolean isFileCached(String id) {
    if (this.cacheService == null) return false; 
    if (id == null || id.length() <= 0) return false;
    
    File cacheFile = new File(this.cacheService.getCachedFilePath(id));
    return cacheFile.exists();
  }
  
  /**
   * The label is forced visible after stopping, so it is not left hidden when a blink stops on a
   * hidden tick.
   */
  private void stopBlink() {
    if (this.blinkController == null || this.timeCurrentView == null) return;
    this.blinkController.stop();
    this.timeCurrentView.setVisibility(View.VISIBLE);
  }

  private void startBlink() {
    if (this.blinkController != null) this.blinkController.start();
  }

  /**
   * Also used when playback stops, so the bar and elapsed time both return to zero.
   */
  private void resetProgress() {
    if (this.seekBar == null) this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (this.seekBar != null) this.seekBar.setProgress(0);
    this.setTimeCurrent("0:00");
  }

  /**
   * Background pass that brings cache records for this playlist in line with the files on disk and
   * with what the service is playing. It returns a Boolean telling whether any record changed, and
   * onPostExecute refreshes the rows only then. It reads activity fields from the worker thread
   * and checks isCancelled on every loop step so onStop can end it early.
   */
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1607200766_9116209fb5 activity;

    @Override
    protected final Object doInBackground(Object[] arrayOfObject) {
      Playlist pl = this.activity.playlist;
      AudioService svc = this.activity.audioService;
      boolean needsUpdate = false;
      if (pl != null && this.activity.cacheService != null) {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
        if (svc != null) {
          boolean isOurPlaylist = pl.isSamePlaylist(svc.getPlaylist());
          // When another list is playing, an empty item is used in place of the current one, so
          // the current-track checks below find no matching row.
          AudioItem cursorItem = isOurPlaylist ? svc.getCurrentItem() : AudioItem.empty();
          int count = pl.size();
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = pl.getItem(i);
            if (item != null) {
              String id = item.uri;
              boolean cursorTr = item.isSameAs(cursorItem);
              if (this.activity.cacheService.contains(id)) {
                CacheItem track = this.activity.cacheService.getItem(id);
                // A record marked cached is cleared when caching is off or its file is missing.
                if (track.cached) {
                  if (!(cacheEnabled && this.activity.isFileCached(track.fileName))) {
                    this.activity.cacheService.setStatus(id, false);
                    needsUpdate = true;
                  }
                } else if (track.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheEnabled && this.activity.isFileCached(track.fileName)) {
                    this.activity.cacheService.setStatus(id, true);
                  } else {
                    this.activity.cacheService.setStatus(id, CacheItem.CacheState.NONE);
                  }
                  needsUpdate = true;
                }
                // Queued items are handed to the downloader again when auto-download is allowed,
                // but only if they can be downloaded and are not live streams.
                CacheItem.CacheState currentState = track.state;
                if (downloadAllowed && currentState == CacheItem.CacheState.QUEUED) {
                  if (item.isDownloadable() && !item.type.isLiveStream()) {
                    this.activity.cacheService.queueDownload(item.uri);
                  }
                } else if ((currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING)
                    && (!isOurPlaylist || !cursorTr)) {
                  this.activity.cacheService.setStatus(id, CacheItem.CacheState.STOPPED);
                  needsUpdate = true;
                }
              }
              // The current track of our own list gets the live state, streaming or playing, or
              // paused. A stopped service leaves its record as it is.
              if (isOurPlaylist && cursorTr) {
                if (svc.isPlaying()) {
                  if (svc.isStreaming()) {
                    this.activity.cacheService.setStatus(id, CacheItem.CacheState.STREAMING);
                  } else {
                    this.activity.cacheService.setStatus(id, CacheItem.CacheState.PLAYING);
                  }
                  needsUpdate = true;
                } else if (svc.isPaused()) {
                  this.activity.cacheService.setStatus(id, CacheItem.CacheState.PAUSED);
                  needsUpdate = true;
                }
              }
            }
          }
        } else {
          // Without the playback service only the cached flag is reconciled. The continue
          // statements skip records that already agree, so they do not count as changes.
          int count = pl.size();
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = pl.getItem(i);
            if (item != null) {
              String id = item.uri;
              if (this.activity.cacheService.contains(id)) {
                CacheItem track = this.activity.cacheService.getItem(id);
                if (track.cached) {
                  if (cacheEnabled && this.activity.isFileCached(track.fileName)) {
                    continue;
                  }
                  this.activity.cacheService.setStatus(id, false);
                } else {
                  if (track.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (cacheEnabled && this.activity.isFileCached(track.fileName)) {
                    this.activity.cacheService.setStatus(id, true);
                  } else {
                    this.activity.cacheService.setStatus(id, CacheItem.CacheState.NONE);
                  }
                }
                needsUpdate = true;
              }
            }
          }
        }
      } else if (this.activity.playlist != null) {
        AudioCacheService localAudioCacheService = this.activity.cacheService;
      }
      return needsUpdate;
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * The list is refreshed only when the pass finished without cancellation and reported a
     * change.
     */
    @Override
    protected final void onPostExecute(Object result) {
      Boolean bRes = (Boolean) result;
      if ((!isCancelled()) && (bRes == true) && 
        (this.activity.recycler != null)) {
        RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Turns playback service broadcasts into UI updates. Everything is ignored while the service
   * plays another screen's list, so one screen's controls never show another's track.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive()) return;

      if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
        // The state extra must be the exact name of a PlaybackState constant, because Enum.valueOf
        // throws for any other string and for null.
        switch (AudioService.PlaybackState.valueOf(state)) {
          // Preparing shows the new title and the pause button, and resets the bar and time, since
          // the new track's position is not known yet.
          case Preparing:
            if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
              Audioplayer_1607200766_9116209fb5.this.setTrackTitle(Audioplayer_1607200766_9116209fb5.this.audioService.getNowPlayingText());}

            Audioplayer_1607200766_9116209fb5.this.updatePlayPauseButtons(true);
            Audioplayer_1607200766_9116209fb5.this.stopBlink();
            if (Audioplayer_1607200766_9116209fb5.this.seekBar != null) Audioplayer_1607200766_9116209fb5.this.seekBar.setProgress(0);
            
            Audioplayer_1607200766_9116209fb5.this.setTimeCurrent("0:00");

            break;
          // Playing does a full refresh, which sets the duration and restarts the once-a-second
          // progress poll.
          case Playing:           
            Audioplayer_1607200766_9116209fb5.this.updatePlayerControls();
            Audioplayer_1607200766_9116209fb5.this.updatePlayPauseButtons(true);
            Audioplayer_1607200766_9116209fb5.this.stopBlink();

            break;
          // Paused shows the play button and blinks the elapsed time.
          case Paused:
            Audioplayer_1607200766_9116209fb5.this.updatePlayPauseButtons(false);
            Audioplayer_1607200766_9116209fb5.this.startBlink();
            
            break;
          // Stopped clears the title, but only when it shows a real track, so the no_track text is
          // left in place.
          case Stopped:
            Audioplayer_1607200766_9116209fb5.this.resetProgress();
            Audioplayer_1607200766_9116209fb5.this.updatePlayPauseButtons(false);
            Audioplayer_1607200766_9116209fb5.this.stopBlink();
            
            if (Audioplayer_1607200766_9116209fb5.this.statusText != null) {
              boolean hasTrack = !Audioplayer_1607200766_9116209fb5.this.statusText.equals(Audioplayer_1607200766_9116209fb5.this.getString(R.string.no_track));
                if (hasTrack) {
              Audioplayer_1607200766_9116209fb5.this.setTrackTitle(""); } }

            break;
          default:
            break;
        }
        
        // Rows are redrawn after every state change because they show per-track playback markers.
        RecyclerView.Adapter adapter = Audioplayer_1607200766_9116209fb5.this.recycler.getAdapter();
        if (adapter != null) { adapter.notifyDataSetChanged(); }
        return;
      }
      
      if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
        if (Audioplayer_1607200766_9116209fb5.this.seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
          Audioplayer_1607200766_9116209fb5.this.seekBar.setProgress(position);
          Audioplayer_1607200766_9116209fb5.this.setTimeCurrent(TimeFormatter.format(position));
        }
        
        return;
      }
      
      // Empty text shows no_track. While stopped, any new text is blanked if a real title is
      // currently showing, which matches the Stopped handling above.
      if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String status = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
        if (status == null || status.length() == 0) status = Audioplayer_1607200766_9116209fb5.this.getString(R.string.no_track);
        else if (Audioplayer_1607200766_9116209fb5.this.audioService != null && Audioplayer_1607200766_9116209fb5.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1607200766_9116209fb5.this.statusText != null && !Audioplayer_1607200766_9116209fb5.this.statusText.equals(Audioplayer_1607200766_9116209fb5.this.getString(R.string.no_track))) {
          status = "";
        }

        Audioplayer_1607200766_9116209fb5.this.setTrackTitle(status);
        
        return;
      }
      
      if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action) ) {
        return;
      }

      // Error text from the service replaces the title. A missing message leaves the title as it
      // was.
      if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
        if (status != null) Audioplayer_1607200766_9116209fb5.this.setTrackTitle(status);
      }
    }
  }
  
  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Handles replies from the playlist manager service, whose results arrive through its static
   * current-playlist holder.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean playbackIsOurs;
      Playlist.RepeatMode repeat;
      Playlist.ShuffleMode shuffle;
      Playlist newList;

      if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        playbackIsOurs = false;
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          // Playback counts as ours when the service has no list or holds the same playlist as the
          // one we had. This must be decided before our list is replaced below.
          playbackIsOurs = Audioplayer_1607200766_9116209fb5.this.audioService.getPlaylist() == null || (Audioplayer_1607200766_9116209fb5.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607200766_9116209fb5.this.playlist));
        }

        repeat = Audioplayer_1607200766_9116209fb5.this.getRepeatMode();
        shuffle = Audioplayer_1607200766_9116209fb5.this.getShuffleMode();
        newList = Audioplayer_1607200766_9116209fb5_PlaylistManager.getCurrentPlaylist();
        if (newList != null) {
          // The loaded list takes the stored shuffle and repeat modes, so saved preferences win
          // over whatever was stored in the file.
          Audioplayer_1607200766_9116209fb5.this.playlist = newList;
          Audioplayer_1607200766_9116209fb5.this.playlist.repeatMode = repeat;
          Audioplayer_1607200766_9116209fb5.this.playlist.shuffleMode = shuffle;
          Audioplayer_1607200766_9116209fb5.this.applyPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
          Audioplayer_1607200766_9116209fb5.this.setupAdapter();
          Audioplayer_1607200766_9116209fb5.this.updateShuffleIndicator(Audioplayer_1607200766_9116209fb5.this.getShuffleMode());
          Audioplayer_1607200766_9116209fb5.this.updateRepeatIndicator(Audioplayer_1607200766_9116209fb5.this.getRepeatMode());
          // A loaded list is written back at once through the manager.
          Audioplayer_1607200766_9116209fb5.this.savePlaylist();
          // When playback was ours, the service is switched to the new instance even if
          // applyPlaylist kept its old one, so the service and the rows share one object.
          if (playbackIsOurs == true) {
            Audioplayer_1607200766_9116209fb5.this.audioService.setPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
            Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
          }

          Audioplayer_1607200766_9116209fb5.this.updatePlayerControls();
          if ((Audioplayer_1607200766_9116209fb5.this.audioService != null) && (Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive()) &&
            (Audioplayer_1607200766_9116209fb5.this.audioService.getState() == AudioService.PlaybackState.Paused)) {
            Audioplayer_1607200766_9116209fb5.this.startBlink();
          }
        }

      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No usable saved file, either missing or too old, so the list is rebuilt from the
        // resource arrays. The answer comes back as PLAYLIST_EXPANDED.
        Audioplayer_1607200766_9116209fb5.this.expandPlaylist();
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        playbackIsOurs = false;
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          playbackIsOurs = Audioplayer_1607200766_9116209fb5.this.audioService.getPlaylist() == null || (Audioplayer_1607200766_9116209fb5.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607200766_9116209fb5.this.playlist));
        }

        repeat = Audioplayer_1607200766_9116209fb5.this.getRepeatMode();
        shuffle = Audioplayer_1607200766_9116209fb5.this.getShuffleMode();
        newList = Audioplayer_1607200766_9116209fb5_PlaylistManager.getCurrentPlaylist();
        if (newList != null) {
          Audioplayer_1607200766_9116209fb5.this.playlist = newList;
          Audioplayer_1607200766_9116209fb5.this.playlist.repeatMode = repeat;
          Audioplayer_1607200766_9116209fb5.this.playlist.shuffleMode = shuffle;
          Audioplayer_1607200766_9116209fb5.this.applyPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
          Audioplayer_1607200766_9116209fb5.this.setupAdapter();
          Audioplayer_1607200766_9116209fb5.this.updateShuffleIndicator(Audioplayer_1607200766_9116209fb5.this.getShuffleMode());
          Audioplayer_1607200766_9116209fb5.this.updateRepeatIndicator(Audioplayer_1607200766_9116209fb5.this.getRepeatMode());
          if (playbackIsOurs == true) {
            Audioplayer_1607200766_9116209fb5.this.audioService.setPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
            Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
          }
        }

        Audioplayer_1607200766_9116209fb5.this.stopRefreshAnimation();
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.ERROR".equals(action)) {
        // The status extra must name a PlaylistStatus constant. Only a failed expansion needs the
        // refresh animation stopped.
        String status = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
        if (status != null) {
          PlaylistStatus source = PlaylistStatus.valueOf(status);

          switch (source) {
            case ERROR_EXPANDING:
              Audioplayer_1607200766_9116209fb5.this.stopRefreshAnimation();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action));
      else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action));
    }
  }

  /**
   * Rebuilds every control from the service. Without the service, or while another screen's list
   * plays, it shows the idle state: disabled bar, zero times, no_track title and play button. The
   * seek bar is looked up again on each call because onStop clears it.
   */
  private void updatePlayerControls() {
    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (this.seekBar != null) {
      if (Audioplayer_1607200766_9116209fb5.this.audioService == null || !Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive()) {
        this.seekBar.setEnabled(false);
        this.seekBar.setProgress(0);
        this.updatePlayPauseButtons(false);
        this.setTimeCurrent("0:00");
        this.setTimeTotal("0:00");
        this.setTrackTitle(Audioplayer_1607200766_9116209fb5.this.getString(R.string.no_track));
        this.stopBlink();
        RecyclerView.Adapter adapter = this.recycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      
      this.seekBar.setEnabled(true);
      if (Audioplayer_1607200766_9116209fb5.this.audioService.hasTrack() == true) {
        // The bar's range is the track duration, so progress values are in the same units the
        // service uses for positions.
        this.seekBar.setMax(Audioplayer_1607200766_9116209fb5.this.audioService.getDuration());
        // The service's text replaces the title only when no real title is showing, so a title set
        // by a broadcast is not overwritten.
        if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(Audioplayer_1607200766_9116209fb5.this.getString(R.string.no_track)))
          setTrackTitle(Audioplayer_1607200766_9116209fb5.this.audioService.getNowPlayingText());
        int position = Audioplayer_1607200766_9116209fb5.this.audioService.getCurrentPosition();
        String ts = "0:00";
        if (position != -1) {
          this.seekBar.setProgress(position);
          ts = TimeFormatter.format(position);
        } else {
          this.seekBar.setProgress(0);
        }
        this.setTimeCurrent(ts);
        
        int duration = Audioplayer_1607200766_9116209fb5.this.audioService.getDuration();
        ts = "0:00";
        // -1 marks an unknown duration, which shows as "0:00".
        if (duration != -1) ts = TimeFormatter.format(duration);
        
        this.setTimeTotal(ts);
        Boolean isPlaying = Audioplayer_1607200766_9116209fb5.this.audioService.isPlaying();
        // Starts the one-second progress poll. The runnable stops rescheduling itself once
        // playback ends.
        if (isPlaying == true) Audioplayer_1607200766_9116209fb5.this.seekBar.postDelayed(this.progressRunnable, 1000L);
      } else {
        this.seekBar.setProgress(0);
      }

      // The listener is replaced on every refresh. Only user drags seek, and only while our list
      // is active, but the time label follows the drag either way.
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          if (!fromUser || Audioplayer_1607200766_9116209fb5.this.audioService == null) return;
          if (Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive()) Audioplayer_1607200766_9116209fb5.this.audioService.seekTo(progress);
          Audioplayer_1607200766_9116209fb5.this.setTimeCurrent(TimeFormatter.format(progress));
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
      this.updatePlayPauseButtons(Audioplayer_1607200766_9116209fb5.this.audioService.isPlaying());
    }
  }
  
  /**
   * statusText is updated even when the view is missing, so later checks and the saved state still
   * see the title.
   */
  private void setTrackTitle(String title) {
    this.statusText = title;
    if (this.trackTitleView == null) this.trackTitleView = (TextView) findViewById(R.id.track_title);
    if (this.trackTitleView != null) this.trackTitleView.setText(title);
  }
  
  private void setTimeCurrent(String time) {
    if (this.timeCurrentView == null) {
      this.timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (this.timeCurrentView != null) {
      this.timeCurrentView.setText(time);
    }
  }

  private void setTimeTotal(String time) {
    if (this.timeTotalView == null) this.timeTotalView = (TextView) findViewById(R.id.time_total);
    
    if (this.timeTotalView != null) this.timeTotalView.setText(time);
  }

  /**
   * Creates the adapter the first time, with this activity as the row click and row context menu
   * listener; later calls only swap its playlist. Scroll position is restored before any
   * auto-play.
   */
  private void setupAdapter() {
    if (this.recycler == null) return;
    
    if (this.recycler.getAdapter() == null) {
      this.recycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1607200766_9116209fb5));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) this.recycler.getAdapter();
      if (adapter != null) adapter.setPlaylist(this.playlist); 
    }
    this.restoreScrollPosition();
    if (this.playlist != null && this.audioService != null) {
      // A requested track starts only when the service is stopped, or paused on another list, so
      // it never interrupts something already playing. autoPlayTrack is cleared whether or not it
      // played.
      if (this.autoPlayTrack >= 0) {
        boolean sameList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !sameList))
          playTrack(this.autoPlayTrack);
        this.autoPlayTrack = -1;
      }
      else {
        // Without a pending play-from-start there is nothing more to do.
        if (!this.playFromStart) return;
        boolean sameList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !sameList))
          playTrack(0);
      }
      this.playFromStart = false;
    }
  }

  /**
   * Moves our current index first, then takes the item from the adapter and hands the whole list
   * to the service before sending the play action with the track index. Without an adapter item or
   * a service, only the index moves.
   */
  private void playTrack(int index) {
    if (this.playlist != null) this.playlist.setCurrentIndex(index);
    
    PlaylistAdapter adapter = (PlaylistAdapter) this.recycler.getAdapter();
    AudioItem audioItem = null;
    if (adapter != null) audioItem = (AudioItem) adapter.getItem(index);
    if (audioItem != null && this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.retryCount = 0;
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
      startService(intent);
      // The title view is dropped so the next setTrackTitle looks it up again.
      this.trackTitleView = null;
      // Not bound yet, so the same play intent is used to bind, and onServiceConnected refreshes
      // the controls when it arrives. When already bound, they are refreshed now.
      if (!this.serviceBound) {
        this.bindRequested = true;
        bindService(intent, this.serviceConnection, 1);
      } else {
        updatePlayerControls();
      }
    }
  }
  
  /**
   * Shuffle and repeat preferences live in this fixed-name file, not in the activity's private
   * preferences used for scroll position.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", 0);
  }
  
  /**
   * The stored preference wins. Because loadRepeatPref defaults to OFF whenever preferences are
   * available, the fallbacks to the playlist, the service and OFF are reached only when getPrefs
   * returns null.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode mode = this.loadRepeatPref();
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.repeatMode;
      } else if (this.audioService != null) {
        mode = this.audioService.getRepeatMode();
      } else {
        mode = Playlist.RepeatMode.OFF;
      }
    }

    return mode;
  }
  
  /**
   * The stored value must be a RepeatMode name, since valueOf throws for any other string.
   */
  private Playlist.RepeatMode loadRepeatPref() {
    SharedPreferences prefs = this.getPrefs();
    if (prefs != null) {
      String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      return Playlist.RepeatMode.valueOf(name);
    }
    return null;
  }
  
  /**
   * Same pattern as loadRepeatPref, with SEQUENTIAL as the default name.
   */
  private Playlist.ShuffleMode loadShufflePref() {
    SharedPreferences prefs = this.getPrefs();
    if (prefs != null) {
      String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
     return Playlist.ShuffleMode.valueOf(name); 
    }
    return null;
  }
  
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = this.loadShufflePref();
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        mode = this.audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
 
    return mode;
  }
  
  /**
   * Also clears any pending start, so a menu rebuilt later does not restart the animation.
   */
  private void stopRefreshAnimation() {
    if (this.refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
    }
    
    this.progressPending = false;
  }
  
  // without a menu item yet, the animation starts once the options menu is created
  private void startRefreshAnimation() {
    if (this.refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      this.progressPending = false;
    } else this.progressPending = true;
  }

  /**
   * Seeds the manager's static holder with an empty playlist carrying this screen's id, source,
   * current modes and owner class. The service fills it from the four resource arrays, saves it
   * under the playlist file name, and replies with PLAYLIST_EXPANDED or an ERROR broadcast.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1607200766_9116209fb5_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = "Audioplayer_1607200766_9116209fb5/playlist_7";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = this.getShuffleMode();
    builder.repeatMode = this.getRepeatMode();
    builder.ownerClassName = this.getClass().getName();
    Audioplayer_1607200766_9116209fb5_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607200766_9116209fb5_track_files);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607200766_9116209fb5_track_titles);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607200766_9116209fb5_track_descriptions);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607200766_9116209fb5_track_types);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607200766_9116209fb5_playlist.json");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    this.startRefreshAnimation();
  }
   
  /**
   * Asks the manager to load the saved playlist file if it is no older than the given number of
   * milliseconds. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylistFile(long stillValidAge) {
    Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.action.LOAD", null, this, Audioplayer_1607200766_9116209fb5_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607200766_9116209fb5_playlist.json");
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", stillValidAge);
    startService(intent);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // 50 is the request code requestWriteSettings uses for the system write-settings screen. The
    // result code is not used; the permission is checked again instead, and the pending request
    // resumes only when it is complete.
    if (requestCode == 50 ) {
      boolean canWriteSettings = canWriteSettings();
      if (canWriteSettings == true) {
        if (this.pendingType != -1 && this.pendingTrackIndex != -1) {
          trySetSound(this.pendingType, this.pendingTrackIndex);
        }
      } else {
        resetPendingRequest();
      }
    }
    
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  /**
   * Maps RingtoneManager types 1, 2 and 4 to display names and throws for anything else. That is
   * why alarm requests are converted from 3 to 4 before reaching setSound.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    int sid = 0;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      sid = R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      sid = R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM:
      sid = R.string.alarm_sound;
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
    }
 
    return getString(sid);
  }
  
  /**
   * Checks run in order: external storage mounted, a playlist, a valid item, not a live stream,
   * and telephony for ringtones (type 1). Each failure shows a long toast and returns. On success
   * the item, the playlist's folder and the type are handed to SetRingtoneService.
   */
  private void setSound(int trackIndex, int ringtoneType) {
    if (!isExternalStorageMounted()) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 1).show();
      return;
    }
    if (this.playlist != null) {
      AudioItem item = null;
      if (this.playlist.isValidIndex(trackIndex)) item = this.playlist.getItem(trackIndex); 
      if (item == null) {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        return;
      }
      if (item.type.isLiveStream()) {
        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 1).show();
        return;
      }
      
      if (!hasTelephony() && ringtoneType == 1) {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
        return;
      }
      
      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
      intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
      startService(intent);
    } else Toast.makeText(this, R.string.error_no_playlist, 1).show(); 
  }
  
  // requestType: 1 ringtone, 2 notification, 3 alarm
  private void trySetSound(int requestType, final int trackIndex) {
    this.pendingType = requestType;
    this.pendingTrackIndex = trackIndex;
    boolean permWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    if (!permWrite) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
              case DialogInterface.BUTTON_NEGATIVE:
                resetPendingRequest();
                break;
              case DialogInterface.BUTTON_POSITIVE:
                // pendingType was set at the top of this method, so it equals requestType here.
                ActivityCompat.requestPermissions(Audioplayer_1607200766_9116209fb5.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1607200766_9116209fb5.this.pendingType);
                break;
              default:
                resetPendingRequest();
                break;
            }
          }
          
        }, new DialogInterface.OnCancelListener() {

          @Override
          public final void onCancel(final DialogInterface dialog) {
            resetPendingRequest();
          }
          
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
      }
    } else {
      // With the permission already granted the sound is set at once. Example: request type 3
      // (alarm) becomes RingtoneManager.TYPE_ALARM, which is 4.
      switch (requestType) {
        case 1:
          setSound(trackIndex, 1);
          break;
        case 2:
          setSound(trackIndex, 2);
          break;
        case 3:
          setSound(trackIndex, 4);
          break;
        default:
          break;
      }
      
      resetPendingRequest();
    }
  }

  /**
   * Records the request, then on "yes" opens the system screen where the user can allow this
   * package to write settings. onActivityResult resumes with request code 50. "No" or cancel drops
   * the pending request.
   */
  private void requestWriteSettings(int requestType, int trackIndex) {
    this.pendingType = requestType;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

      @Override
      public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            resetPendingRequest();
            break;
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
            Audioplayer_1607200766_9116209fb5.this.startActivityForResult(intent, 50);
            break;
          default:
            resetPendingRequest();
            break;
        }
      }

    }, new DialogInterface.OnCancelListener() {

      @Override
      public final void onCancel(final DialogInterface dialog) {
        resetPendingRequest();
      }

    });
  }
  
  private void resetPendingRequest() {
    this.pendingType = -1;
    this.pendingTrackIndex = -1;
  }
  
  /**
   * Request codes 1 to 3 are the request types from trySetSound, with 3 again becoming type 4. A
   * denial does nothing. The pending request is reset after every result, including codes handled
   * by the base class.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSound(this.pendingTrackIndex, 1);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSound(this.pendingTrackIndex, 2);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSound(this.pendingTrackIndex, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    
    this.resetPendingRequest();
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * "GettingTrackInfo" is written only while a metadata fetch is in flight, and onCreate treats
   * its presence as a restart. The scroll offset is read from the live dialog view so the restored
   * dialog reopens at the same place.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    
    if (this.trackInfoItem != null) outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
 
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if (this.showingTrackInfo && this.trackInfoView != null) {
      View scroll = this.trackInfoView.findViewById(R.id.scrollview);
      if (scroll != null) {
        this.trackInfoScrollY = scroll.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
    outState.putBoolean("NeedRefreshAction", this.needRefresh);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }
  
  /**
   * Id 2 is the track info dialog and id 3 the progress dialog shown while metadata loads. The
   * inflated info view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
   * can read its scroll offset.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
      case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            // Clearing the flag on OK or cancel stops a later recreation from reopening the
            // dialog.
            Audioplayer_1607200766_9116209fb5.this.showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(final DialogInterface dialog) {
            Audioplayer_1607200766_9116209fb5.this.showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        ProgressDialog progDlg = new ProgressDialog(this);
        progDlg.setMessage(getString(R.string.getting_track_info));
        progDlg.setIndeterminate(true);
        progDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(final DialogInterface dialog) {
            // Cancelling the progress dialog cancels the running fetch and forgets its item, so a
            // late result does not open the info dialog.
            if (Audioplayer_1607200766_9116209fb5.this.trackInfoTask != null) {
              Audioplayer_1607200766_9116209fb5.this.trackInfoTask.cancel(true);
              Audioplayer_1607200766_9116209fb5.this.trackInfoTask = null;
              Audioplayer_1607200766_9116209fb5.this.trackInfoItem = null;
              Audioplayer_1607200766_9116209fb5.this.removeDialog(3);
            }
          }
        });
        dialog = progDlg;
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
  
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 2:
        // Fills the title, using track_has_no_title when it is empty, then shows each optional
        // section (artist, album, year, stream statistics, description) with its heading and
        // divider only when it has text.
        if (this.showingTrackInfo && this.trackInfoView != null) {
          TextView text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
          if (text != null) {
            String title = this.trackInfoTitle;
            if (title == null || title.length() <= 0) {
              title = getString(R.string.track_has_no_title);
            }
            text.setText(title);
          }
          
          View heading = this.trackInfoView.findViewById(R.id.artist_heading);
          View line = this.trackInfoView.findViewById(R.id.artist_line);
          TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
          if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
            if (heading != null) { heading.setVisibility(View.VISIBLE); }
            if (line != null) line.setVisibility(View.VISIBLE);
            if (textView != null) {
              textView.setText(this.trackInfoArtist);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) { heading.setVisibility(View.GONE); }
            if (line != null) line.setVisibility(View.GONE);
            if (textView != null) textView.setVisibility(View.GONE);
          }
          
          heading = this.trackInfoView.findViewById(R.id.album_heading);
          line = this.trackInfoView.findViewById(R.id.album_line);
          textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
          if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
            if (heading != null) { heading.setVisibility(View.VISIBLE); }
            if (line != null) line.setVisibility(View.VISIBLE);
            if (textView != null) {
              textView.setText(this.trackInfoAlbum);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) { heading.setVisibility(View.GONE); }
            if (line != null) line.setVisibility(View.GONE);
            if (textView != null) textView.setVisibility(View.GONE);
          }
          
          heading = this.trackInfoView.findViewById(R.id.year_heading);
          line = this.trackInfoView.findViewById(R.id.year_line);
          textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
          if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
            if (heading != null) { heading.setVisibility(View.VISIBLE); }
            if (line != null) line.setVisibility(View.VISIBLE);
            if (textView != null) {
              textView.setText(this.trackInfoYear);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) { heading.setVisibility(View.GONE); }
            if (line != null) line.setVisibility(View.GONE);
            if (textView != null) textView.setVisibility(View.GONE);
          }
          
          heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
          line = this.trackInfoView.findViewById(R.id.shoutcast_line);
          textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
          if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
            if (heading != null) { heading.setVisibility(View.VISIBLE); }
            
            if (line != null) line.setVisibility(View.VISIBLE);
            if (textView != null) {
              textView.setText(this.trackInfoShoutcast);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) { heading.setVisibility(View.GONE); }
            if (line != null) line.setVisibility(View.GONE);
            if (textView != null) textView.setVisibility(View.GONE);
          }
          
          heading = this.trackInfoView.findViewById(R.id.description_heading);
          line = this.trackInfoView.findViewById(R.id.description_line);
          textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
          if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
            if (heading != null) { heading.setVisibility(View.VISIBLE); }
            if (line != null) line.setVisibility(View.VISIBLE);
            if (textView != null) {
              textView.setText(this.trackInfoDescription);
              textView.setVisibility(View.VISIBLE);
              // The scroll is posted so it runs after layout, when the content height is known. It
              // is restored only when a description is shown.
              final ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
              if (scroll != null) scroll.post(new Runnable() {
                @Override
                public final void run() {
                  scroll.scrollTo(0, Audioplayer_1607200766_9116209fb5.this.trackInfoScrollY);
                }
              });
            } else {
              return;
            }
          } else {
            if (heading != null) { heading.setVisibility(View.GONE); }
            if (line != null) line.setVisibility(View.GONE);
            if (textView != null) textView.setVisibility(View.GONE);
          }
        }
        return;
      // Preparing the progress dialog is what starts the metadata fetch for trackInfoItem. Each
      // route ends in showTrackInfo, which swaps this dialog for the info dialog.
      case 3: {
        final AudioItem theItem = this.trackInfoItem;
        if (theItem != null) {
          // Live streams fetch stream statistics, unless this uri already came back empty, in
          // which case the item's own fields are shown at once.
          if (theItem.type.isLiveStream() == true) {
            boolean isNew = isNewHtml(theItem.uri);
            if (isNew) {
              this.trackInfoItem = theItem;
              StreamInfoTask.LoadListener listener = new StreamInfoTask.LoadListener() {
                @Override
                public final void onLoaded(final StreamMetadata info) {
                  Audioplayer_1607200766_9116209fb5.this.showTrackInfo(theItem, info);
                }
              };
              StreamInfoTask streamTask = new StreamInfoTask(listener);
              this.trackInfoTask = streamTask;
              streamTask.execute(new String[]{theItem.uri});
              return;
            }
            showTrackInfo(theItem, StreamMetadata.empty());
            return;
          }

          this.trackInfoItem = theItem;
          StreamInfoTask.LoadListener listener = new StreamInfoTask.LoadListener() {
            @Override
            public final void onLoaded(final StreamMetadata info) {
              Audioplayer_1607200766_9116209fb5.this.showTrackInfo(theItem, info);
            }
          };
          // Asset tracks are read through a file descriptor opened from the app's assets.
          if (theItem.isAsset()) {
            AssetInfoTask assetTask = new AssetInfoTask(listener);
            this.trackInfoTask = assetTask;
            try {
              String filename = theItem.uri;
              String folder = this.playlist != null ? this.playlist.folder : null;
              // The playlist's folder is prefixed when set. Example: folder "audio" and uri
              // "a.mp3" open "audio/a.mp3".
              if (folder != null && !"".equals(folder)) filename = folder + "/" + filename;
              assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(filename)});
            } catch (IOException ex) {
              ex.printStackTrace();
              this.trackInfoTask = null;
              this.trackInfoItem = null;
              if (this.handler != null) this.handler.post(new Runnable() {
                @Override
                public final void run() {
                  Audioplayer_1607200766_9116209fb5.this.showTrackInfo(theItem, StreamMetadata.empty());
                }
              });
            }
            return;
          }
          // Any other track has its metadata read from its uri.
          UrlInfoTask urlTask = new UrlInfoTask(listener);
          this.trackInfoTask = urlTask;
          urlTask.execute(new String[]{theItem.uri});
          return;
        } else if (this.handler != null) {
          this.handler.post(new Runnable() {
            @Override
            public final void run() {
              Audioplayer_1607200766_9116209fb5.this.removeDialog(3);
            }
          });
        }
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Fills the fields the info dialog shows. Artist, album and year are always left empty here, and
   * the description always comes from the item.
   */
  private void populateTrackInfo(AudioItem item, StreamMetadata result) {
    // The empty check is by reference: only the instance returned by StreamMetadata.empty(), or null,
    // takes this branch.
    if (result == null || result == StreamMetadata.empty()) {
      this.trackInfoTitle = item.title;
      this.trackInfoShoutcast = "";
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.description;
    } else {
      StringBuilder sb = new StringBuilder();
      String lineSeparator = System.getProperty("line.separator");
      
      // A non-empty song title is added below the item title after two line separators. Example:
      // "Radio" and "News" give "Radio", a blank line, then "News".
      if (result.getSongTitle().length() > 0) this.trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
      else this.trackInfoTitle = item.title;
      // Builds the statistics block, one line each: offline when status is 0 and online otherwise,
      // current and unique listeners, peak, maximum and bitrate.
      sb.append(getString(result.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)).append(lineSeparator).append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(lineSeparator).append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lineSeparator).append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lineSeparator).append(getString(R.string.metadata_bitrate, result.bitrate));
      
      this.trackInfoShoutcast = sb.toString();
      
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.description;
    }
  }

  @Override
  protected void onToolbarSwatchReady(int swatchColor, int primaryColor) {
    // -1 means no swatch colour was found, so the controls background is left alone. The primary
    // colour is still passed on, where -1 asks applyColors to use the theme.
    if (swatchColor != -1) {
      this.swatchColor = swatchColor;
      LinearLayout musicContHolder = (LinearLayout) findViewById(R.id.music_controls);
      if (musicContHolder != null) { musicContHolder.setBackgroundColor(this.swatchColor); }
    }
    
    applyColors(primaryColor);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that the instance is being kept across a configuration change. onPause clears it
    // again.
    this.retaining = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Builds the screen, restores saved dialog and title state, then picks the playlist source.
   * Loading, binding and receivers come later, in onStart and the manager's broadcasts.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1607200766_9116209fb5_activity_title);
     
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        // NO_ID keeps the id the inflated layout declares for itself instead of giving it the
        // stub's id.
        stub.setInflatedId(View.NO_ID);
        View cont = stub.inflate();
        if(cont == null) {
       stub.setVisibility(View.GONE);
        }         
    }
    if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
    if (this.playButton != null) this.playButton.setOnClickListener(this);
    
    if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
    if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) prevButton.setOnClickListener(this);
    
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) nextButton.setOnClickListener(this);

    ImageButton shuffleBtn = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleBtn != null) shuffleBtn.setOnClickListener(this);
    
    ImageButton repeatBtn = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatBtn != null) repeatBtn.setOnClickListener(this);
    
    this.recycler = (RecyclerView) findViewById(R.id.recycler);
    // Fixed size lets the recycler skip re-measuring itself when rows change.
    this.recycler.setHasFixedSize(true);
    
    this.layoutManager = new LinearLayoutManager(this);
    this.recycler.setLayoutManager(this.layoutManager);
    
    if (this.appId == -1) this.appId = AppHelper.getThemeColor(this);

    boolean restarting = false;
    // Restores what onSaveInstanceState wrote. A saved in-flight item means the activity is
    // restarting during a metadata fetch.
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (this.trackInfoItem != null) restarting = true;

      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        this.setTrackTitle(this.statusText);
      }
      
      this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent intent = getIntent();
    // Read only on a fresh launch, so a rotation does not auto-play the track again.
    if (intent != null && savedInstanceState == null) {
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.playFromStart = false;
    
    // When the manager is not already busy with this playlist, expandable playlists are loaded
    // from the saved file. The one-day limit applies only when no info dialog or fetch is being
    // restored, and in that case a limit of 0 is passed. Fixed playlists are built directly.
    if (!Audioplayer_1607200766_9116209fb5_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607200766_9116209fb5_track_types, R.array.Audioplayer_1607200766_9116209fb5_track_files);
      if (this.playlistExpandable == true) {
        this.needRefresh = true;
        // a saved playlist is accepted when it is at most one day old
        this.loadPlaylistFile(!this.showingTrackInfo && !restarting ? 86400000L : 0L);
      } else {
        // fill the list with the contents of the string arrays
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1607200766_9116209fb5/playlist_7";
        Playlist.PlaylistBuilder filled = builder.fromResources(this, R.array.Audioplayer_1607200766_9116209fb5_track_files, R.array.Audioplayer_1607200766_9116209fb5_track_titles, R.array.Audioplayer_1607200766_9116209fb5_track_descriptions, R.array.Audioplayer_1607200766_9116209fb5_track_types);
        filled.source = Playlist.PlaylistSource.AUTOMATIC;
        filled.shuffleMode = this.getShuffleMode();
        filled.repeatMode = this.getRepeatMode();
        filled.ownerClassName = this.getClass().getName();
        this.playlist = filled.build();
        this.setupAdapter();
      }
    } else {
      if (savedInstanceState == null) {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607200766_9116209fb5_track_types, R.array.Audioplayer_1607200766_9116209fb5_track_files);
        this.needRefresh = this.playlistExpandable;
      }
      if (Audioplayer_1607200766_9116209fb5_PlaylistManager.isExpanding(this)) { this.startRefreshAnimation(); }
    }
    
    // Volume keys adjust music volume while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) this.lastRotation = display.getRotation();
    applyColors(-1);
  }
  
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }
  
  /**
   * Reads the player type, binds the playback and cache services once (flag 1 is
   * Context.BIND_AUTO_CREATE), and registers the three receivers with LocalBroadcastManager, so
   * only broadcasts sent inside this app reach them. Each receiver is created only if it is null,
   * and onStop nulls them again.
   */
  @Override
  public void onStart() {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    if ((!this.serviceBound) && (!this.bindRequested)) {
      this.bindRequested = true;
      Intent intent;
      intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
        this.bindService(intent, this.serviceConnection, 1);
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
    }

    if (this.audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioReceiver = new AudioServiceReceiver();
      if (this.audioReceiver != null) {
        this.broadcastManager.registerReceiver(this.audioReceiver, filter);
      }
    }

    if (this.ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    
    if (this.playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607200766_9116209fb5.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
      }
    }
    
    // Shows the idle state until the service connects and refreshes the controls.
    this.updatePlayerControls();
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  /**
   * Only expandable playlists re-sync on return. The manager's last recorded status decides the
   * route: after an expansion the list is expanded again, and after a save the file is reloaded if
   * it is less than a day old.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (this.playlistExpandable != true) return; 
    AdManager.refresh();
    
    PlaylistStatus state = Audioplayer_1607200766_9116209fb5_PlaylistManager.readStatus(this);
    if (state == PlaylistStatus.EXPANDED) {
      expandPlaylist();
    } else if (state == PlaylistStatus.SAVED) {
      loadPlaylistFile(86400000L);
    }
  }
  
  @Override
  public void onPause() {
      super.onPause();
      // Scroll position is saved here so restoreScrollPosition can reopen the list at the same
      // row.
      this.saveScrollPosition();
      this.retaining = false;
  }
  
  /**
   * The fetch is cancelled so its listener does not touch a destroyed activity. The service
   * reference is dropped but the connection itself was already unbound in onStop.
   */
  @Override
  public void onDestroy() {
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    
    this.trackInfoItem = null;
    
    this.audioService = null;
    super.onDestroy();
  }

  /**
   * Stores the first fully visible row, or 0 when none is, together with the playlist's player
   * state name and current index.
   */
  private void saveScrollPosition() {
    if (this.layoutManager != null) {
      int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) index = 0;
      SharedPreferences prefs = getPreferences(0);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playerState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex()); 
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding it, cancels the
   * cache sync pass, and unbinds both services together, matching onStart which binds both.
   * Receivers are unregistered and cached views dropped so the next start looks them up fresh.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (this.playlistExpandable && !Audioplayer_1607200766_9116209fb5_PlaylistManager.isSavingOrExpanding(this)) {
      this.savePlaylist();
    }
    
    if (this.cacheSyncTask != null) {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    
    if (this.serviceBound || this.bindRequested) {
      unbindService(this.serviceConnection);
      unbindService(this.cacheConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    
    if (this.audioReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }
    
    if (this.ringtoneReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }

    if (this.playlistReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    this.trackTitleView = null;
    this.seekBar = null;
    
    this.stopRefreshAnimation();
  }

  /**
   * Play hands our list to the service and plays the current index, or 0 without a list. Pause and
   * stop go straight to the service. Previous and next drive the service only while our list
   * plays; otherwise they just move our list's current track and redraw the rows.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          Audioplayer_1607200766_9116209fb5.this.audioService.setPlaylist(Audioplayer_1607200766_9116209fb5.this.playlist);
          Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
          Intent intent;
          intent = new Intent(Audioplayer_1607200766_9116209fb5.this.audioService.getPlayAction(), null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", Audioplayer_1607200766_9116209fb5.this.playlist != null ? Audioplayer_1607200766_9116209fb5.this.playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            Audioplayer_1607200766_9116209fb5.this.startService(intent);
          getEventName();
          Audioplayer_1607200766_9116209fb5.this.getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          Audioplayer_1607200766_9116209fb5.this.startService(new Intent(Audioplayer_1607200766_9116209fb5.this.audioService.getPauseAction(),
            null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null) {
          Audioplayer_1607200766_9116209fb5.this.startService(new Intent(Audioplayer_1607200766_9116209fb5.this.audioService.getStopAction(),
            null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        if (Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive() == true) {
          Audioplayer_1607200766_9116209fb5.this.startService(new Intent(Audioplayer_1607200766_9116209fb5.this.audioService.getPreviousAction(),
            null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass()));
          return;
        }
        if (Audioplayer_1607200766_9116209fb5.this.playlist != null) {
          Audioplayer_1607200766_9116209fb5.this.playlist.previous();
          RecyclerView.Adapter adapter = Audioplayer_1607200766_9116209fb5.this.recycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(Audioplayer_1607200766_9116209fb5.this, R.string.error_no_playlist, 1).show();
        
      } else if (id == R.id.next) {
        if (Audioplayer_1607200766_9116209fb5.this.isOwnPlaylistActive() == true) {
          Audioplayer_1607200766_9116209fb5.this.startService(new Intent(Audioplayer_1607200766_9116209fb5.this.audioService.getNextAction(),
            null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass()));
          return;
        }
        if (Audioplayer_1607200766_9116209fb5.this.playlist != null) {
          Audioplayer_1607200766_9116209fb5.this.playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = Audioplayer_1607200766_9116209fb5.this.recycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(Audioplayer_1607200766_9116209fb5.this, R.string.error_no_playlist, 1).show();

      } else if (id == R.id.indicator_shuffle) {
        // The shuffle button toggles between the two modes and shows a toast for the new one.
        Playlist.ShuffleMode shPref = Audioplayer_1607200766_9116209fb5.this.getShuffleMode();
        if (shPref == Playlist.ShuffleMode.SEQUENTIAL) {
          Audioplayer_1607200766_9116209fb5.this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, Audioplayer_1607200766_9116209fb5.this.getString(R.string.audio_shuffle_is_on));
        } else {
          Audioplayer_1607200766_9116209fb5.this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, Audioplayer_1607200766_9116209fb5.this.getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode rpMode = Audioplayer_1607200766_9116209fb5.this.getRepeatMode();
        // The repeat button cycles OFF, then one track, then all tracks, then OFF again, with a
        // toast for each.
        switch (rpMode) {
          case OFF:
            Audioplayer_1607200766_9116209fb5.this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, Audioplayer_1607200766_9116209fb5.this.getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            Audioplayer_1607200766_9116209fb5.this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, Audioplayer_1607200766_9116209fb5.this.getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            Audioplayer_1607200766_9116209fb5.this.setRepeatMode(Playlist.RepeatMode.OFF, Audioplayer_1607200766_9116209fb5.this.getString(R.string.repeat_is_off));
            break;
          default:break;
        }
      }
    }
  }
  
  /**
   * The item id is the track index and the group id the action, as set up in
   * onCreateItemContextMenu. An id of -1 is passed to the base class.
   */
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    int index = item.getItemId();
    if (index == -1) return super.onContextItemSelected(item);
    
    AudioItem audioItem;
    int catId = item.getGroupId();
    switch (catId) {
      case 6:
        if (this.playlist != null) {
          audioItem = this.playlist.getItem(index);
          if (audioItem != null) {
            // The item is stored before showDialog(3), because preparing that dialog is what
            // starts the metadata fetch for it.
            this.trackInfoItem = audioItem;
            this.showDialog(3);
          }
        }
        
        return true;
      case 1:
        // Writing system settings comes first; if it is already allowed, the storage permission is
        // checked next, otherwise the request waits for the system settings screen.
        if (this.showRingtoneItem) {
          boolean canWriteSettings = this.canWriteSettings();
          if (canWriteSettings == true) this.trySetSound(1, index);
          else this.requestWriteSettings(1, index);   
        }
        
        return true;
      case 2:
        if (this.showNotificationItem) {
          boolean canWriteSettings = this.canWriteSettings();
          
          if (canWriteSettings) this.trySetSound(2, index);
          else this.requestWriteSettings(2, index);           
        }
        
        return true;
      case 3:
        if (this.showAlarmItem) {
          boolean canWriteSettings = this.canWriteSettings();

          if (canWriteSettings == true) trySetSound(3, index);
          else requestWriteSettings(3, index); 
        }
        
        return true;
      case 4:
        // Shares the row's listening text, with a fallback naming the app when the text is empty.
        // A missing row or playlist shows a toast instead.
        if (this.showShareItem) {
          Intent shareIntent = null;
          if (this.playlist != null) {
            AudioItem trackItem = this.playlist.getItem(index);
            if (trackItem != null) {
            String listeningText = this.buildListeningText(trackItem);
              if (listeningText.length() == 0) {
                listeningText = getString(R.string.listening_to, AppHelper.getAppName(this, this.appId));
              }
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", listeningText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
          }

          if (shareIntent != null) {
            this.startActivity(shareIntent);
          }
        }

        return true;
    }
    
    // playback and storage commands
    switch (catId) {
      case 14:
      case 15:
        this.playTrack(index);
        getEventName();
        this.getActivityTitleForAnalytics();
        return true;
        
      case 16: // pause
        // Pause and stop act only when the row is the current track of the list the service is
        // playing, so they cannot touch another screen's playback.
        if (Audioplayer_1607200766_9116209fb5.this.audioService != null && Audioplayer_1607200766_9116209fb5.this.playlist != null && (Audioplayer_1607200766_9116209fb5.this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && Audioplayer_1607200766_9116209fb5.this.playlist.isCurrentIndex(index)) == true) {
          Audioplayer_1607200766_9116209fb5.this.audioService.retryCount = 0;
          Audioplayer_1607200766_9116209fb5.this.audioService.setAutoResume(false);
          this.startService(new Intent(this.audioService.getPauseAction(), null, Audioplayer_1607200766_9116209fb5.this, Audioplayer_1607200766_9116209fb5.this.audioService.getClass()));
        }
        return true;
        
      case 17: // stop
        if (this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) == true) {
          this.audioService.retryCount = 0;
          this.audioService.setAutoResume(false);
          this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        return true;
        
      // The current track of our active list is rewound in the service and its stored cache
      // position reset. Any other row only has its stored position reset, and that needs the cache
      // service. Rows are redrawn only when something changed.
      case 18: // reset position
        if (this.audioService != null && this.playlist != null) {
          boolean isOwnTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
          boolean doNotify = false;
          if (isOwnTrack) {
            this.audioService.retryCount = 0;
            this.audioService.setAutoResume(false);
            this.audioService.seekTo(0);
            if (this.cacheService != null) this.cacheService.setPosition(this.playlist.getUri(index), 0);
            doNotify = true;
          } else {
            if (this.cacheService != null) {
              this.cacheService.setPosition(this.playlist.getUri(index), 0);
              doNotify = true;
            }
          }
          
          if (doNotify) {
            RecyclerView.Adapter adapter = this.recycler.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
          }
        }
        
        return true;
        
      // Builds a PendingIntent that will play this row once its download finishes. It carries the
      // playlist id, the manager's action prefix, the title and a second PendingIntent that
      // reloads the playlist file, so the service can rebuild the list on its own. Each
      // PendingIntent gets its own request code from RequestCodes.next(), so the system does not
      // treat them as the same one. The download goes through the bound cache service, or through
      // a DOWNLOAD intent when not bound.
      case 11: // download and play
        if (this.playlist != null) {
          audioItem = this.playlist.getItem(index);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            int pendingReqId = RequestCodes.next();
            Playlist currentList = this.playlist;
            String trackTitle = audioItem.title;
            PendingIntent cacheIntent = null;
            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, Audioplayer_1607200766_9116209fb5.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            if (currentList != null) intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", currentList.id);
            
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607200766_9116209fb5_PlaylistManager.getActionPrefix());
            if (trackTitle != null && !trackTitle.isEmpty()) intent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", trackTitle);
            
            Intent plIntent = Audioplayer_1607200766_9116209fb5_PlaylistManager.buildLoadIntent(this, "Audioplayer_1607200766_9116209fb5_playlist.json");
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), plIntent, 0));
            cacheIntent = PendingIntent.getService(this, pendingReqId, intent, 0);
            if (cacheIntent != null) {
              if (this.cacheService != null) {
                this.cacheService.download(audioItem.uri, false, true, cacheIntent);
              } else {
            Intent serviceIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, Audioplayer_1607200766_9116209fb5.this.getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                serviceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                serviceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", cacheIntent);
                this.startService(serviceIntent);
              }
              getEventName();
              this.getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
            }
          }
        }
        return true;
        
      // Queues a download for offline use without playing it, for downloadable tracks that are not
      // live streams.
      case 12: // make offline available
        if (this.playlist != null) {
          audioItem = this.playlist.getItem(index);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            Intent intent = null;
            if (this.cacheService != null ) {
              this.cacheService.queueDownload(audioItem.uri);
            } else {
              intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, Audioplayer_1607200766_9116209fb5.this.getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
              this.startService(intent);
            }
          }
        }
        return true;
        
      // Cancelling needs the bound cache service; without it nothing happens.
      case 13:
        if (this.playlist != null && this.cacheService != null) {
          audioItem = this.playlist.getItem(index);
          if (audioItem != null) this.cacheService.cancelDownload(audioItem.uri);
        }
        
        return true;
        
      // Deletes the cached copy, through the bound service or through a DELETE intent when not
      // bound.
      case 19: // delete from cache
        if (this.playlist != null) {
          audioItem = this.playlist.getItem(index);
          if (audioItem != null) {
            Intent intent = null;
            if (this.cacheService != null) {
              this.cacheService.deleteCachedFile(audioItem.uri);
            } else {
              intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, Audioplayer_1607200766_9116209fb5.this.getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
              this.startService(intent);
            }
          }
        }
        return true;
    }
    
    return super.onContextItemSelected(item);
  }
  
  /**
   * The share item is forced into the action bar. The refresh item is kept only when needRefresh
   * is set, and an animation requested before the item existed starts now. The base class finishes
   * the menu with its flag set to false.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    MenuItem item;
    if (showShareMenuItem) {
      item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    if (needRefresh) {
      item = menu.findItem(R.id.refresh);
      this.refreshItem = item;
      if (this.progressPending) this.startRefreshAnimation(); 
    } else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case R.id.refresh:
        // Saves the scroll position first so the rebuilt list can reopen at the same row.
        saveScrollPosition();
        expandPlaylist();
        getEventName();
        this.getActivityTitleForAnalytics();
        result = true;
        break;
      case R.id.share:
        // Prefers the service's now-playing text and the current item's url. Without a loaded
        // track it builds the text from our list's current item, and falls back to naming the app
        // when the text is still empty.
        String listenText = "";
        if (audioService != null && audioService.hasTrack()) {
          String status = audioService.getNowPlayingText();
          if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track)))
            listenText = getString(R.string.listening_to, status);
          AudioItem item1 = audioService.getCurrentItem();
          if (item1 != null && item1.hasUrl()) {
            if (listenText.length() > 0) listenText = listenText + " ";
            listenText = listenText + item1.uri;
          }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
          listenText = buildListeningText(this.playlist.getCurrentItem());
        }
        
        if (listenText.length() == 0) listenText = getString(R.string.listening_to, AppHelper.getAppName(this, this.appId));
        
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", listenText);
        startActivity(intent);
        
        result = true;
        break;
      case R.id.stop:
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass())); 
        }
        result = true;
        break;
      // The shuffle items leave result false, so the base handler also sees them after the mode is
      // set.
      case R.id.shuffle_mode_off:
        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.repeat_mode_off:
        // Repeat items are applied only when a playlist exists; otherwise they fall through to the
        // base handler.
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.OFF, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;
      case R.id.goto_current_track:
        // Always reports that there is no current track.
        Toast.makeText(this, R.string.no_current_track, 1).show();
        result = true;
        break;
      default:break;
    }
    return result || super.onOptionsItemSelected(item);
  }
  
  /**
   * Checks the submenu entries that match the current shuffle and repeat modes, read from the
   * stored preferences first.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        Playlist.ShuffleMode shPLay = this.getShuffleMode();
        int id = shPLay == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem subItem = subMenu.findItem(id);
        if (subItem != null) { subItem.setChecked(true); }
      }
    }
    
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        Playlist.RepeatMode rpMode = this.getRepeatMode();
        int id = R.id.repeat_mode_off;
        switch (rpMode) {
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          default:break;
        }
        MenuItem subItem = subMenu.findItem(id);
        if (subItem != null) { subItem.setChecked(true); }
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1607200766_9116209fb5_activity_title);
  }
  @Override
  protected String getActivityTypeForAnalytics() { return "Audio"; }
  @Override
  protected boolean isToolbarEnabled() { return true; }
  @Override
  protected boolean isDetailActivity() { return false; }
  @Override
  protected boolean getHandleCustomWindowColor() { return false; }
  @Override
  public String[] getParentClassNamesArray() {
    // Class names of the parent screens, taken from a string-array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isParentReachable() {
    // Reachability of the parent is decided by the shared ParentChecker under the "material" key.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected void onUserLeaveHint() { }
}
