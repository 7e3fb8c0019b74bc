/*
 * Activity that lists a playlist of audio tracks and drives playback through a bound AudioService,
 * with play, pause, previous and next buttons, shuffle and repeat toggles, a seek bar and
 * track-info dialogs. onStart binds the playback and cache services and registers local broadcast
 * receivers; service callbacks and broadcasts then update the controls and rows, and onStop undoes
 * all of it. The playlist is either built directly from resource arrays or, when expandable,
 * loaded or expanded by the playlist manager service, whose replies replace the playlist field and
 * pass it to the player through syncServicePlaylist. Shuffle and repeat modes are kept in shared
 * preferences and reapplied over any loaded list. Row context menus set sounds through a
 * write-settings and storage-permission flow held in pendingRingtoneType and pendingTrackIndex,
 * and also share, show info and manage cached downloads.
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

/**
 * Implements PlaylistAdapter's row-click and context-menu callbacks and the click listener for the
 * control buttons, so list rows and buttons lead into the same playTrack and service-intent paths.
 */
public class Audioplayer_1587328045_b44cabd3b6 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ItemContextMenuListener {

  /**
   * Shared by every instance of this activity; isParentReachable asks it whether the parent screen
   * can be reached, passing the fixed key "material".
   */
  private static AndromoActivity.ParentChecker navigationChecker = new AndromoActivity.ParentChecker();

  private static boolean firstLaunch = true;

  /**
   * Theme color cache; -1 means unresolved, and onCreate then asks AppHelper for it. It is read
   * only when building the share fallback text from the app name.
   */
  int themeColor = -1;

  private LocalBroadcastManager localBroadcastManager;
  /**
   * Last toolbar swatch color passed to onToolbarSwatchReady; it is painted onto the
   * music-controls bar at that moment, so a later swatch repaints the bar.
   */
  private int toolbarColor;

  /**
   * Receivers are created in onStart and set back to null in onStop after unregistering, so the
   * null check in onStart registers each one at most once per start/stop cycle.
   */
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * serviceBound turns true when the playback connection reports connected; serviceBinding turns
   * true as soon as binding is requested, in onStart or playTrack. onStart binds only when both
   * are false, and onStop unbinds when either is true, then clears both.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Sound request waiting on a permission step: type 1, 2 or 3 (ringtone, notification, alarm, as
   * mapped in checkPermissionAndSetSound) and the playlist row index. Both are -1 when nothing is
   * pending and go back to -1 after a grant, refusal or cancel.
   */
  private int pendingRingtoneType = -1;
  private int pendingTrackIndex = -1;

  /**
   * cacheServiceBound mirrors the cache connection; cacheSyncTask is the reconciliation pass
   * started on each cache connect and cancelled in onStop.
   */
  private boolean cacheServiceBound;
  private CacheSyncTask cacheSyncTask;

  /**
   * Inflated body of the track-info dialog (id 2); onPrepareDialog fills it and
   * onSaveInstanceState reads its scroll offset from it.
   */
  private View trackInfoView;
  /**
   * Text and scroll offset for the track-info dialog. Fetch callbacks write these, onPrepareDialog
   * reads them, and they survive recreation through saved-state keys of the same names.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched. Set before showDialog(3) and cleared when a fetch finishes
   * or is cancelled; if still set at save time, onCreate treats the recreation as catching up and
   * loads the playlist with a zero maximum age.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Running info fetch, kept so the progress dialog's cancel and onDestroy can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Stream uri compared in isNewHtml: when a live item's uri equals it, the info dialog opens with
   * empty metadata instead of starting a StreamInfoTask. Saved and restored under the key
   * "LastBad7Html".
   */
  volatile String lastBadHtml;

  /**
   * True when the resource track list has to be expanded by the playlist manager service rather
   * than built in place; it chooses between loadPlaylist and a direct build in onCreate, and gates
   * saving in onStop and reloading in onRestart.
   */
  private boolean playlistIsExpandable;
  private boolean autoPlayFirst;
  private boolean isRetaining;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh action item, kept only when needRefreshAction is set; null otherwise, so the spinner
   * helpers skip it.
   */
  private MenuItem refreshMenuItem;
  /**
   * startProgressWhenReady records a spinner request made before the options menu existed, and
   * onCreateOptionsMenu starts the spinner when it sees it. needRefreshAction decides whether the
   * refresh item stays in the menu. Both persist across recreation.
   */
  private boolean startProgressWhenReady;
  private boolean needRefreshAction;

  /**
   * True while the track-info dialog is open; cleared by its OK button or by cancel. When set
   * during onCreate, the playlist load uses a zero maximum age.
   */
  boolean showingTrackInfo;
  /**
   * Playlist shown by the list. The manager's LOADED and EXPANDED replies replace it, and so does
   * the service's own instance when the service already plays an equivalent list, so that both
   * share one current index.
   */
  private Playlist playlist;

  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Set from the binder on connect and nulled in onDestroy; almost every action checks it for null
   * because playback commands are sent through it.
   */
  private AudioService audioService;
  private CacheSession cacheSession;
  private AudioCacheService audioCacheService;

  /**
   * Views looked up lazily and cached. onStop nulls seekBar and trackTitleView so they are found
   * again on next use.
   */
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  /**
   * Last text passed to setTrackTitle, recorded even when the title view is missing. Comparing it
   * with the no_track string decides whether a stopped state or a later update may overwrite the
   * title.
   */
  private String statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Single toast reused by showToast, so a new mode message replaces the text of the previous one
   * instead of queueing another toast.
   */
  private Toast toast = null;
  /**
   * Tint colors set by applyThemeColors: primary for active controls and text, secondary for the
   * shuffle and repeat indicators when those modes are off.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;

  /**
   * Switches for the context-menu entries and the share action; each starts true and no shown code
   * changes them.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareContextEnabled = true;
  private boolean shareMenuEnabled = true;

  /**
   * Blink phase: each blinker tick shows the current-time view when true and hides it when false,
   * then flips the flag.
   */
  private boolean titleBlinkVisible = false;

  /**
   * Created with the activity, so runnables posted to it run on the thread that built it; the
   * info-fetch callbacks post their dialog changes through it.
   */
  private final Handler handler = new Handler();

  private int lastRotation = -1;

  /**
   * Row index from the launching intent's "AutoPlayTrack" extra, -1 for none. Whichever of
   * onServiceConnected or refreshList first sees both a playlist and a service consumes it and
   * sets it back to -1, so it plays at most once.
   */
  private int autoPlayTrack = -1;

  /**
   * Connection to the playback service. On connect it refreshes the controls, resumes the pause
   * blink, reconciles this playlist with the service's and runs any pending auto-play.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
      final ServiceBinder binder = (ServiceBinder) service;
      audioService = (AudioService) binder.serviceRef.get();
      serviceBound = true;

      // Controls are refreshed before the playlist is reconciled, so the seek bar and buttons show
      // whatever the service is already doing.
      updateControls();
      // resume blinking when the service is paused on this playlist
      if ((audioService != null) && isPlayingCurrentPlaylist()) {
        final AudioService.PlaybackState state = audioService.getState();
        if (state == AudioService.PlaybackState.Paused) {
          if (blinker != null) {
            blinker.start();
          }
        }
      }

      // Three cases. The service has no list or an empty one, so it takes ours. It plays the same
      // list, so this screen adopts the service's instance and points the adapter at it, keeping
      // current index and order in step. Or it plays another list, which is left alone.
      if ((playlist != null) && (audioService != null)) {
        final Playlist serviceList = audioService.getPlaylist();
        if ((serviceList == null) || (serviceList.size() == 0)) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          audioService.setAutoResume(false);
        } else if (playlist.isSamePlaylist(serviceList)) {
          playlist = serviceList;
          audioService.retryCount = 0;
          audioService.setAutoResume(false);
          final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(serviceList);
          }
        }

        // A requested track wins over autoPlayFirst; both are cleared after use so a reconnect
        // does not restart playback.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
        } else if (autoPlayFirst) {
          playTrack(0);
          autoPlayFirst = false;
        }
      }

      // Indicators are redrawn after binding because getShuffleMode and getRepeatMode can fall
      // back to the service's values.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * Connection to the cache service. On connect it merges the shared cache index
   * "audio_cache.dat", switches to this activity's own cache file, then starts a CacheSyncTask.
   */
  private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
      final ServiceBinder binder = (ServiceBinder) service;
      audioCacheService = (AudioCacheService) binder.serviceRef.get();
      cacheServiceBound = true;

      // The merge is issued before the switch, and the sync task starts only after both, so it
      // works against this activity's own file.
      audioCacheService.mergeCacheFile("audio_cache.dat");
      audioCacheService.switchCacheFile("Audioplayer_1587328045_b44cabd3b6_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.activity = Audioplayer_1587328045_b44cabd3b6.this;
      cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
      cacheServiceBound = false;
      cacheSession = null;
    }
  };

  // true when caching is on and the cached file for the given key is present
  private boolean cachedFileExists(final String path) {
    // Example: a null or empty key returns false before any file lookup; otherwise the service
    // maps the key to a path and the file's presence decides.
    return (audioCacheService != null) && (path != null) && (path.length() > 0)
        && new File(audioCacheService.getCachedFilePath(path)).exists();
  }

  /**
   * Called by the base activity with the toolbar swatch; color -1 means none, which leaves the
   * controls bar as it was. The text color is applied either way, and -1 there makes
   * applyThemeColors resolve it from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(final int color, final int textColor) {
    if (color != -1) {
      toolbarColor = color;

      final LinearLayout musicControls =
          (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(toolbarColor);
      }
    }

    applyThemeColors(textColor);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if (!"com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Listens for playback broadcasts. Every broadcast is dropped unless the service is playing this
   * activity's playlist, so playback started on another screen does not move these controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if (!isPlayingCurrentPlaylist()) {
        return;
      }

      if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName =
            intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws on a null or unknown name, so the state extra has to be one of the
        // PlaybackState names.
        switch (AudioService.PlaybackState.valueOf(stateName)) {
          // Preparing: shows the now-playing text, switches to the pause button, stops blinking
          // and zeroes the seek bar and time.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }

            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }

            setCurrentTime("0:00");
            break;

          case Playing:
            updateControls();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;

          // Paused: shows the play button and starts blinking the current time.
          case Paused:
            updatePlayPauseButtons(false);
            if (blinker != null) {
              blinker.start();
            }
            break;

          // Stopped: the seek bar may have been nulled by onStop, so it is looked up again. The
          // title is blanked unless it already shows no_track; "Song A" becomes "", while the
          // no_track text stays.
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            updatePlayPauseButtons(false);
            stopBlinking();
            if ((statusText != null)
                && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;

          default:
            break;
        }

        // Rows are redrawn after every state change so each row's playing or paused mark follows
        // the service.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
        // The position is in the same units as getDuration, which updateControls set as the seek
        // bar's maximum.
        if (seekBar != null) {
          final int position =
              intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String nowPlayingText =
            intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
        // Empty text shows the no_track string. Non-empty text is blanked when the service is
        // stopped and the title is not no_track: with state Stopped and title "Song A", an
        // incoming "Song B" shows "".
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = getString(R.string.no_track);
        } else {
          if (audioService != null) {
            final AudioService.PlaybackState state = audioService.getState();
            if ((state == AudioService.PlaybackState.Stopped) && (statusText != null)
                && !statusText.equals(getString(R.string.no_track))) {
              nowPlayingText = "";
            }
          }
        }

        setTrackTitle(nowPlayingText);
      } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
        // An error message replaces the title; a missing message leaves it unchanged.
        final String errorMessage =
            intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
  }

  /**
   * Handles replies from the playlist manager service: loaded, not loaded, expanded, saved and
   * error.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if ("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // Computed against the old playlist before it is replaced: true when the bound service has
        // no list or plays the same one.
        boolean autoPlay =
            (audioService != null) && (
                (audioService.getPlaylist() == null) || audioService.getPlaylist()
                    .isSamePlaylist(playlist));
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // A null result from the manager leaves the current list and the UI unchanged.
        final Playlist newPlaylist =
            Audioplayer_1587328045_b44cabd3b6_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;

          // we want UI state to match user changes, not the persisted change made by
          // the PlaylistManager, at least for repeat and shuffle.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // syncServicePlaylist runs before the rows are refreshed, so the new playlist already
          // carries the service's current index and player state when rows are drawn.
          syncServicePlaylist(playlist);

          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          // After a load the playlist is saved back, which stores the repeat and shuffle modes
          // just reapplied.
          savePlaylist();

          if (autoPlay) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

          updateControls();

          // Re-arms the pause blink when the load arrives while playback is paused on this list.
          if ((audioService != null) && isPlayingCurrentPlaylist()) {
            final AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Paused) {
              if (blinker != null) {
                blinker.start();
              }
            }
          }
        }
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No stored playlist could be loaded, so the resource track list is expanded instead; the
        // EXPANDED reply is handled by the next branch.
        expandPlaylist();
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        final boolean autoPlay =
            (audioService != null) && (
                (audioService.getPlaylist() == null) || audioService.getPlaylist()
                    .isSamePlaylist(playlist));
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        final Playlist newPlaylist =
            Audioplayer_1587328045_b44cabd3b6_PlaylistManager.getCurrentPlaylist();
        // Same reconciliation as the LOADED branch but without savePlaylist, since expandPlaylist
        // asked the manager to save after expanding.
        if (newPlaylist != null) {
          playlist = newPlaylist;

          // we want UI state to match user changes, not the persisted change made by
          // the PlaylistManager, at least for repeat and shuffle.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);

          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          if (autoPlay) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }

        // The spinner stops even when no playlist came back.
        stopRefreshSpinner();
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // The status arrives as a PlaylistStatus name, and only ERROR_EXPANDING stops the spinner.
        // valueOf throws on an unknown name.
        final String statusString =
            intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          final PlaylistStatus status =
              PlaylistStatus.valueOf(statusString);
          if (status == PlaylistStatus.ERROR_EXPANDING) {
            stopRefreshSpinner();
          }
        }
      }
    }
  }

  // hands the new playlist to the service, keeping the service's current track when it plays the same list
  private void syncServicePlaylist(final Playlist newPlaylist) {
    // Both callers assign the playlist field to newPlaylist first, so matches(playlist) compares
    // the service's list with the new one.
    if ((audioService != null) && (newPlaylist != null)) {
      final Playlist serviceList = audioService.getPlaylist();
      // With no service list there is no position to carry over; the new list is simply handed to
      // the service.
      if (serviceList != null) {
        Playlist.prepare();
        if (!serviceList.matches(playlist)) {
          // The service is playing a different list: return without touching it, so that playback
          // continues as it was.
          if (!serviceList.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Picks the track index to carry over. The service's index is kept if it still points at
          // the item being played; otherwise the playing item is looked up in the new list by
          // equality, then by uri, giving -1 when absent. Example: service index 3, item 3 is not
          // the playing item, and the playing item sits at 5 in the new list, so 5 is used.
          int trackIndex = serviceList.getCurrentIndex();
          if ((trackIndex == -1)
              || !AudioItem.areSame(
              serviceList.getItem(trackIndex), audioService
                  .getCurrentItem())) {
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              trackIndex =
                  newPlaylist.indexOf(currentItem);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(
                    currentItem.uri);
              }
            } else {
              trackIndex = -1;
            }
          }

          // An invalid index such as -1 leaves the new list's own current index unchanged.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }

        // Copies the service state so the list and saveListPosition see whether playback is
        // running.
        newPlaylist.playerState =
            audioService.getState();
      }

      // Reached when the service list is null, matches, or is the same playlist; retry counting
      // restarts with the new list.
      audioService.setPlaylist(newPlaylist);
      audioService.retryCount = 0;
    }
  }

  /**
   * Background pass that aligns cache statuses with the files on disk and with what is playing.
   * The activity field must be set before execute; doInBackground reads its fields directly and
   * returns a Boolean telling onPostExecute whether rows need redrawing.
   */
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1587328045_b44cabd3b6 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {
      // References are read once at the start; a playlist replaced during the pass is not seen by
      // it.
      final Playlist currentPlaylist = activity.playlist;
      final AudioService audioService = activity.audioService;
      boolean changed = false;
      if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
        final boolean cachingEnabled = CacheSettings.isCacheEnabled();
        final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

        if (audioService != null) {
          // currentItem is an empty item when the service plays another list, so no row compares
          // as the current one.
          final boolean isPlayingCurrentList =
              currentPlaylist.isSamePlaylist(audioService.getPlaylist());
          final AudioItem currentItem =
              isPlayingCurrentList ? audioService.getCurrentItem()
                  : AudioItem.empty();
          final int trackCount = currentPlaylist.size();
          // isCancelled is checked per row, so the cancel in onStop ends the loop between items.
          for (int index = 0; index < trackCount; ++index) {
            if (isCancelled()) {
              break;
            }

            final AudioItem playlistItem = currentPlaylist.getItem(index);
            if (playlistItem != null) {
              final String uri = playlistItem.uri;
              final boolean isCurrentItem =
                  playlistItem.isSameAs(currentItem);
              // Only uris the cache service already tracks get their cached flags corrected; the
              // playback status block further down runs for every non-null row.
              if (activity.audioCacheService.contains(uri)) {
                final CacheItem item =
                    activity.audioCacheService.getItem(uri);
                // A row flagged cached loses the flag when caching is off or its file is gone.
                if (item.cached) {
                  final boolean keepCache =
                      cachingEnabled && activity.cachedFileExists(
                          item.fileName);
                  if (!keepCache) {
                    activity.audioCacheService.setStatus(uri, false);
                    changed = true;
                  }
                } else {
                  // A row not flagged cached but in DOWNLOADED state becomes cached when caching
                  // is on and the file exists; otherwise its state drops to NONE.
                  if (item.state == CacheItem.CacheState.DOWNLOADED) {
                    final boolean keepCache =
                        cachingEnabled && activity.cachedFileExists(
                            item.fileName);
                    if (keepCache) {
                      activity.audioCacheService
                          .setStatus(uri, true);
                    } else {
                      activity.audioCacheService
                          .setStatus(uri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                  }
                }

                final CacheItem.CacheState cacheState = item.state;
                // Unless auto-download is on and the row is QUEUED, stale PLAYING or STREAMING
                // marks on rows other than the one being played become STOPPED. With auto-download
                // on, a QUEUED row that is downloadable and not a live stream is queued again.
                // Example: auto-download off, state STREAMING, service playing another list, so
                // the row becomes STOPPED.
                if (!autoDownload ||
                    (cacheState != CacheItem.CacheState.QUEUED)) {
                  if (((cacheState == CacheItem.CacheState.PLAYING) ||
                      (cacheState == CacheItem.CacheState.STREAMING)) &&
                      (!isPlayingCurrentList ||
                          !isCurrentItem)) {
                    activity.audioCacheService.setStatus(uri,
                        CacheItem.CacheState.STOPPED);
                    changed = true;
                  }
                } else {
                  if (playlistItem.isDownloadable() &&
                      !playlistItem.type.isLiveStream()) {
                    activity.audioCacheService.queueDownload(playlistItem.uri);
                  }
                }
              }

              // The row being played gets STREAMING or PLAYING from the service, or PAUSED; a
              // stopped service leaves it as set above.
              if (isPlayingCurrentList && isCurrentItem) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    activity.audioCacheService.setStatus(uri,
                        CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService.setStatus(uri,
                        CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (audioService.isPaused()) {
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else {
          // Without a bound playback service only the cached flag and the DOWNLOADED state are
          // corrected; continue skips rows where nothing was rewritten, so they do not set
          // changed.
          final int trackCount = currentPlaylist.size();
          for (int index = 0; index < trackCount; ++index) {
            if (isCancelled()) {
              break;
            }

            final AudioItem playlistItem = currentPlaylist.getItem(index);
            if (playlistItem != null) {
              final String uri = playlistItem.uri;
              if (activity.audioCacheService.contains(uri)) {
                final CacheItem item =
                    activity.audioCacheService.getItem(uri);
                if (item.cached) {
                  final boolean keepCache =
                      cachingEnabled && activity.cachedFileExists(
                          item.fileName);
                  if (!keepCache) {
                    activity.audioCacheService.setStatus(uri, false);
                  } else {
                    continue;
                  }
                } else {
                  if (item.state == CacheItem.CacheState.DOWNLOADED) {
                    final boolean keepCache =
                        cachingEnabled && activity.cachedFileExists(
                            item.fileName);
                    if (keepCache) {
                      activity.audioCacheService
                          .setStatus(uri, true);
                    } else {
                      activity.audioCacheService
                          .setStatus(uri, CacheItem.CacheState.NONE);
                    }
                  } else {
                    continue;
                  }
                }

                // Reached only after one of the statuses above was rewritten.
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        final AudioCacheService cacheService = activity.audioCacheService;
      }

      return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
      // Unboxes the Boolean from doInBackground; on change the whole adapter is refreshed.
      final Boolean changed = (Boolean) result;
      if (isCancelled()) {
        return;
      }

      if (changed && (activity.recyclerView != null)) {
        final RecyclerView.Adapter adapter =
            activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  @Override
  protected boolean isParentReachable() {
    return navigationChecker.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // Request code 50 is the one showWriteSettingsDialog opens the system write-settings screen
    // with. Coming back with the permission retries the pending request through the storage check;
    // coming back without it drops the request.
    switch (requestCode) {
      case 50: {
        if (canWriteSettings()) {
          if ((pendingRingtoneType != -1)
              && (pendingTrackIndex != -1)) {
            checkPermissionAndSetSound(pendingRingtoneType,
                pendingTrackIndex);
          }
        } else {
          pendingRingtoneType = -1;
          pendingTrackIndex = -1;
        }
        break;
      }

      default:
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

    @Override
    public void onBackPressed() {
    super.onBackPressed();
    }

    /**
     * Handles the control buttons by view id. Play, pause and stop go to the bound service as
     * start intents built from the service's own action names; previous and next only move the
     * local playlist cursor when the service is not playing this list.
     */
    @Override
    public void onClick(final View target) {
      if (target == null) {
        return;
      }

      final int viewId = target.getId();
      // The service is handed this playlist before the play intent, and the intent carries the
      // current index, or 0 when there is no playlist.
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;

          final Intent intent =
              new Intent(audioService.getPlayAction(), null, this, audioService
                  .getClass());
          intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
          startService(intent);

          getEventName();
          getActivityTitleForAnalytics();
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getPauseAction(), null, this, audioService
                  .getClass());
          startService(intent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService
                  .getClass());
          startService(intent);
        }
      } else if (viewId == R.id.prev) {
        // When the service plays this list it changes the track itself; otherwise only the
        // highlighted row moves and nothing starts playing.
        if (isPlayingCurrentPlaylist()) {
          final Intent intent =
              new Intent(audioService.getPreviousAction(), null, this, audioService
                  .getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.previous();
            final RecyclerView.Adapter adapter =
                recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          final Intent intent =
              new Intent(audioService.getNextAction(), null, this, audioService
                  .getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            final RecyclerView.Adapter adapter =
                recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.indicator_shuffle) {
        // Shuffle toggles between two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
        // OFF. Each change is persisted and shown as a toast.
        final Playlist.ShuffleMode currentMode = getShuffleMode();
        if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat) {
        final Playlist.RepeatMode currentMode = getRepeatMode();
        switch (currentMode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF,
                getString(R.string.repeat_is_off));
            break;

          default:
            break;
        }
      }
    }

  /**
   * Stores the pending request, then asks the user to open the system write-settings screen for
   * this package; onActivityResult handles request code 50 on return. Cancel, dismiss or any other
   * button clears the pending request.
   */
  private void showWriteSettingsDialog(final int type, final int trackIndex) {
    pendingRingtoneType = type;
    pendingTrackIndex = trackIndex;

    showPermissionDialog(
        getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog,
              final int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                final Intent intent =
                    new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri
                    .parse("package:com.ixlerel.dev467279.app682910"));
                startActivityForResult(intent, 50);
                break;
              }

              case DialogInterface.BUTTON_NEGATIVE: {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
              }

              default:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(final DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * Second permission step for setting a sound. Without storage permission it either explains
   * first, where OK requests it and anything else clears the request, or requests directly; the
   * request code is the sound type, so onRequestPermissionsResult cases 1 to 3 map it back. With
   * permission the type maps straight to a RingtoneManager type, for example 2 to
   * TYPE_NOTIFICATION, and the pending values are cleared.
   */
  private void checkPermissionAndSetSound(final int type,
      final int trackIndex) {
    pendingRingtoneType = type;
    pendingTrackIndex = trackIndex;

    if (ContextCompat.checkSelfPermission(this,
        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showPermissionDialog(
            getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE: {
                    // pendingRingtoneType was set to type at entry, so this request code equals
                    // the type, as in the direct request below.
                    ActivityCompat.requestPermissions(Audioplayer_1587328045_b44cabd3b6.this,
                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                        pendingRingtoneType);
                    break;
                  }

                  case DialogInterface.BUTTON_NEGATIVE: {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                    break;
                  }

                  default:
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(final DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(Audioplayer_1587328045_b44cabd3b6.this,
            new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
            type);
      }
    } else {
      switch (type) {
        case 1:
          setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;

        case 2:
          setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;

        case 3:
          setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          break;

        default:
          break;
      }

      pendingRingtoneType = -1;
      pendingTrackIndex = -1;
    }
  }

    /**
     * Builds the screen: inflates the controls stub, wires the buttons, sets up the list, restores
     * saved UI state, reads the auto-play extra, then chooses how the playlist is obtained.
     * Service binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    localBroadcastManager =
        LocalBroadcastManager.getInstance(Audioplayer_1587328045_b44cabd3b6.this);

        setToolbarTitle(R.string.Audioplayer_1587328045_b44cabd3b6_activity_title);

        // With NO_ID as the inflated id, the inflated root keeps its own id; if inflation yields
        // nothing, the stub is hidden.
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.music_controls);
      musicControls.setInflatedId(View.NO_ID);
      final View view = musicControls.inflate();
      if (view == null) {
        musicControls.setVisibility(View.GONE);
          }
        }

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
        {
      final ImageButton button =
          (ImageButton) findViewById(R.id.prev);
      if (button != null) {
        button.setOnClickListener(this);
          }
            }
        {
      final ImageButton button =
          (ImageButton) findViewById(R.id.next);
      if (button != null) {
        button.setOnClickListener(this);
            }
      }

    {
      final ImageButton button =
          (ImageButton) findViewById(R.id.indicator_shuffle);
      if (button != null) {
        button.setOnClickListener(this);
      }
      }

    {
      final ImageButton button =
          (ImageButton) findViewById(R.id.indicator_repeat);
      if (button != null) {
        button.setOnClickListener(this);
          }
            }

    // setHasFixedSize tells the list that its own size does not depend on the adapter contents,
    // which lets it skip full relayouts when rows change.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (themeColor == -1) {
      themeColor = AppHelper.getThemeColor(this);
      }

    boolean catchingUp = false;
    // Saved-state keys read here must match those written in onSaveInstanceState, including
    // "LastBad7Html".
    if (savedInstanceState != null) {
      showingTrackInfo =
          savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackInfoItem =
          (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A fetch in progress at save time marks this start as catching up, which forces a fresh
      // playlist load below.
      catchingUp = catchingUp || (pendingTrackInfoItem != null);

      trackInfoTitle =
          savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum =
          savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist =
          savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear =
          savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast =
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY =
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      startProgressWhenReady =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction =
          savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable =
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent intent = getIntent();
    // The auto-play extra is read only on a fresh start, so recreation after rotation does not
    // replay the track.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayFirst = false;

    // When the manager is idle, an expandable list is loaded from its saved file with a maximum
    // age of 0 while track info is involved, otherwise 60*60*24*1000 = 86,400,000 ms, one day; a
    // non-expandable list is built from the resource arrays and shown at once. When the manager is
    // busy, no playlist is built here and the receiver installs one when the manager broadcasts.
    if (!Audioplayer_1587328045_b44cabd3b6_PlaylistManager
        .isLoadingOrExpanding(this)) {
      playlistIsExpandable =
          Playlist.isExpandable(this,
              R.array.Audioplayer_1587328045_b44cabd3b6_track_types,
              R.array.Audioplayer_1587328045_b44cabd3b6_track_files);

      if (playlistIsExpandable) {
        needRefreshAction = true;

        if (showingTrackInfo || catchingUp) {
          final int maxAgeMillis = 0;
          loadPlaylist(maxAgeMillis);
        } else {
          final int maxAgeMillis = 60 * 60 * 24 * 1000;
          loadPlaylist(maxAgeMillis);
        }
      } else {
        // The resource arrays give the file, title, description and type of each track; the id and
        // ownerClassName mark this screen's list, and the modes come from preferences.
        final Playlist.PlaylistBuilder playlistBuilder =
            new Playlist.PlaylistBuilder(
                Audioplayer_1587328045_b44cabd3b6.this);
        playlistBuilder.id =
            "Audioplayer_1587328045_b44cabd3b6/playlist_1";
        final Playlist.PlaylistBuilder resourceBuilder = playlistBuilder
            .fromResources(this, R.array.Audioplayer_1587328045_b44cabd3b6_track_files,
                R.array.Audioplayer_1587328045_b44cabd3b6_track_titles,
                R.array.Audioplayer_1587328045_b44cabd3b6_track_descriptions,
                R.array.Audioplayer_1587328045_b44cabd3b6_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        refreshList();
      }
    } else {
      // On recreation these flags were already restored from the bundle; only a fresh start
      // recomputes them.
      if (savedInstanceState == null) {
        playlistIsExpandable =
            Playlist.isExpandable(this,
                R.array.Audioplayer_1587328045_b44cabd3b6_track_types,
                R.array.Audioplayer_1587328045_b44cabd3b6_track_files);
        needRefreshAction = playlistIsExpandable;
      }

      // Shows the spinner again when an expansion begun earlier is still running.
      if (Audioplayer_1587328045_b44cabd3b6_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    final Display display =
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
        }

    // -1 makes applyThemeColors derive the text color from the toolbar theme.
    applyThemeColors(-1);
      }

  /**
   * Computes the control colors and tints every control. Given -1, the primary color is read from
   * the toolbar theme's background; when that theme attribute is absent (0), primaryColor keeps
   * its earlier value. The secondary color equals the primary unless the toolbar theme supplies
   * one derived from its background and the primary.
   */
  private void applyThemeColors(int textColor) {
    if (textColor == -1) {
      final int toolbarTheme =
          ThemeUtils.resolveResourceId(Audioplayer_1587328045_b44cabd3b6.this,
              R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        textColor = ThemeUtils.getPrimaryColor(
            ThemeUtils.getBackgroundColor(Audioplayer_1587328045_b44cabd3b6.this,
                toolbarTheme));
        primaryColor = textColor;
      }
    } else {
      primaryColor = textColor;
      }

    secondaryColor = primaryColor;

    final int toolbarTheme =
        ThemeUtils.resolveResourceId(Audioplayer_1587328045_b44cabd3b6.this,
            R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      secondaryColor = ThemeUtils.getSecondaryColor(
          ThemeUtils.getBackgroundColor(Audioplayer_1587328045_b44cabd3b6.this,
              toolbarTheme), primaryColor);
    }

    {
      // Play, pause, previous, next, title and both times use the primary color; shuffle and
      // repeat start in the secondary color until their indicator updates recolor them.
      final ImageView view = (ImageView) findViewById(R.id.play);
      if (view != null) {
        view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final ImageView view = (ImageView) findViewById(R.id.pause);
      if (view != null) {
        view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final TextView view = (TextView) findViewById(R.id.track_title);
      if (view != null) {
        view.setTextColor(primaryColor);
      }
    }
    {
      final TextView view = (TextView) findViewById(R.id.time_current);
      if (view != null) {
        view.setTextColor(primaryColor);
      }
    }
    {
      final ImageView view = (ImageView) findViewById(R.id.prev);
      if (view != null) {
        view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final ImageView view = (ImageView) findViewById(R.id.next);
      if (view != null) {
        view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
      if (view != null) {
        view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
      if (view != null) {
        view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
    {
      final TextView view = (TextView) findViewById(R.id.time_total);
      if (view != null) {
        view.setTextColor(primaryColor);
      }
    }
  }

    /**
     * Managed dialogs: id 2 is the track-info dialog and id 3 the progress dialog shown while info
     * is fetched. onPrepareDialog fills or starts them each time showDialog runs.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;

    switch (id) {
      case 2: {
        final LayoutInflater factory =
            LayoutInflater.from(Audioplayer_1587328045_b44cabd3b6.this);
        trackInfoView =
            factory.inflate(R.layout.audio_track_info, null);

        // OK and cancel both clear showingTrackInfo, so a later state save records the dialog as
        // closed.
        dialog =
            new AlertDialog.Builder(Audioplayer_1587328045_b44cabd3b6.this)
                .setCancelable(true).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(final DialogInterface dialog,
                      final int which) {
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(final DialogInterface dialog) {
                    showingTrackInfo = false;
                  }
                })
                        .create();
        break;
    }

      // Indeterminate progress with the getting_track_info message while a fetch runs.
      case 3: {
        dialog = new ProgressDialog(Audioplayer_1587328045_b44cabd3b6.this);
        final ProgressDialog progressDialog =
            (ProgressDialog) dialog;
        progressDialog
            .setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);

        // Cancelling the progress dialog cancels the fetch and removes the dialog, so the next
        // showDialog(3) builds a fresh one; with no task set, nothing is removed.
        progressDialog
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(final DialogInterface dialog) {
                if (trackInfoTask != null) {
                  trackInfoTask.cancel(true);
                  trackInfoTask = null;
                  pendingTrackInfoItem = null;
                  removeDialog(3);
                }
              }
            });
        break;
    }

      default: {
        dialog = super.onCreateDialog(id);
        break;
      }
    }

        return dialog;
    }

  /**
   * Inflates the list menu. Share is shown or removed by shareMenuEnabled; refresh is kept only
   * when needRefreshAction is set, and picks up a spinner requested before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(2);
        if (shareItem != null) {
          shareItem.setShowAsAction(2);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefreshSpinner();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

    /**
     * Cancels any info fetch and drops the service reference before the base teardown; unbinding
     * is done in onStop.
     */
    @Override
    public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
        }
    pendingTrackInfoItem = null;

    audioService = null;

    super.onDestroy();
  }

    /**
     * Menu actions. Refresh saves the scroll position and expands the playlist again; share builds
     * a text message. Shuffle items return false and so also reach the base handler; repeat items
     * do so only when there is no playlist. Unhandled ids return the base result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        // handle item selection
        switch (item.getItemId()) {
          case R.id.goto_current_track: {
            Toast.makeText(this, R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            break;
          }

      case R.id.refresh: {
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        break;
      }

      case R.id.share: {
        String message = "";
        // With a service track, the message is the listening_to string formatted with the
        // now-playing title, then a space and the item's uri when it has one; a title equal to
        // no_track is left out, so only the uri remains.
        if ((audioService != null) && audioService.hasTrack()) {
          final String trackTitle = audioService.getNowPlayingText();
          if ((trackTitle != null) && (trackTitle.length() > 0)
              && !trackTitle
              .equals(getString(R.string.no_track))) {
            message =
                getString(R.string.listening_to,
                    trackTitle);
          }
          final AudioItem item2 = audioService.getCurrentItem();
          if ((item2 != null) && item2.hasUrl()) {
            if (message.length() > 0) {
              message = message + " ";
            }
            message = message + item2.uri;
          }
        } else {
          // Without a service track, the playlist's current row is formatted; -1 means there is no
          // current row.
          if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            message = formatNowPlaying(playlist.getCurrentItem());
          }
        }

        // The app-name fallback applies when nothing above produced text.
        if (message.length() == 0) {
          message =
              getString(R.string.listening_to,
                  AppHelper.getAppName(
                      Audioplayer_1587328045_b44cabd3b6.this,
                      themeColor));
        }

        final Intent shareIntent =
            new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(shareIntent);

        break;
      }

          case R.id.shuffle_mode_off: {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        result = false;
        break;
          }

          case R.id.shuffle_mode_on: {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        result = false;
        break;
      }

      case R.id.repeat_mode_off: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
        } else {
          result = false;
        }
        break;
          }

          case R.id.repeat_mode_single: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else {
          result = false;
            }
          break;
      }

      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else {
          result = false;
        }
          break;
        }

          case R.id.stop: {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService
                  .getClass());
          startService(intent);
        }
          break;
        }

          default:
        result = false;
        break;
        }

        return result || super.onOptionsItemSelected(item);
    }

  /**
   * Records the scroll position and current track each time the screen leaves the foreground.
   */
  @Override
  public void onPause() {
    super.onPause();

    saveListPosition();

    isRetaining = false;
  }

  /**
   * Fills the track-info dialog (id 2) from the trackInfo fields, or starts the fetch behind the
   * progress dialog (id 3).
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      case 2: {
        // Nothing is filled unless the dialog is meant to be showing and its view has been
        // inflated.
        if (showingTrackInfo && (trackInfoView != null)) {
          {
            final TextView view =
                (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            // An empty or null title shows the track_has_no_title string.
            if (view != null) {
              view.setText((trackInfoTitle != null)
                  && (trackInfoTitle.length() > 0)
                      ? trackInfoTitle
                      : getString(R.string.track_has_no_title));
            }
          }

          {
            final View heading =
                trackInfoView.findViewById(R.id.artist_heading);
            final View line =
                trackInfoView.findViewById(R.id.artist_line);
            final TextView view =
                (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each optional section (artist, album, year, stream status, description) shows its
            // heading, divider and text only when its value is non-empty and hides all three
            // otherwise, so a track with only a year shows just that section.
            if ((trackInfoArtist != null)
                && (trackInfoArtist.length() > 0)) {
              if (heading != null) {
                heading.setVisibility(View.VISIBLE);
                  }
              if (line != null) {
                line.setVisibility(View.VISIBLE);
              }
              if (view != null) {
                view.setText(trackInfoArtist);
                view.setVisibility(View.VISIBLE);
              }
            } else {
              if (heading != null) {
                heading.setVisibility(View.GONE);
                  }
              if (line != null) {
                line.setVisibility(View.GONE);
              }
              if (view != null) {
                view.setVisibility(View.GONE);
              }
            }
          }

          {
            final View heading =
                trackInfoView.findViewById(R.id.album_heading);
            final View line =
                trackInfoView.findViewById(R.id.album_line);
            final TextView view =
                (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
              if (heading != null) {
                heading.setVisibility(View.VISIBLE);
              }
              if (line != null) {
                line.setVisibility(View.VISIBLE);
              }
              if (view != null) {
                view.setText(trackInfoAlbum);
                view.setVisibility(View.VISIBLE);
              }
            } else {
              if (heading != null) {
                heading.setVisibility(View.GONE);
              }
              if (line != null) {
                line.setVisibility(View.GONE);
              }
              if (view != null) {
                view.setVisibility(View.GONE);
              }
            }
          }

          {
            final View heading =
                trackInfoView.findViewById(R.id.year_heading);
            final View line = trackInfoView.findViewById(R.id.year_line);
            final TextView view =
                (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
              if (heading != null) {
                heading.setVisibility(View.VISIBLE);
              }
              if (line != null) {
                line.setVisibility(View.VISIBLE);
              }
              if (view != null) {
                view.setText(trackInfoYear);
                view.setVisibility(View.VISIBLE);
              }
            } else {
              if (heading != null) {
                heading.setVisibility(View.GONE);
              }
              if (line != null) {
                line.setVisibility(View.GONE);
              }
              if (view != null) {
                view.setVisibility(View.GONE);
              }
            }
          }

          {
            final View heading =
                trackInfoView.findViewById(R.id.shoutcast_heading);
            final View line =
                trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView view =
                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null)
                && (trackInfoShoutcast.length() > 0)) {
              if (heading != null) {
                heading.setVisibility(View.VISIBLE);
              }
              if (line != null) {
                line.setVisibility(View.VISIBLE);
              }
              if (view != null) {
                view.setText(trackInfoShoutcast);
                view.setVisibility(View.VISIBLE);
              }
            } else {
              if (heading != null) {
                heading.setVisibility(View.GONE);
              }
              if (line != null) {
                line.setVisibility(View.GONE);
              }
              if (view != null) {
                view.setVisibility(View.GONE);
              }
            }
          }

          {
            final View heading =
                trackInfoView
                    .findViewById(R.id.description_heading);
            final View line =
                trackInfoView.findViewById(R.id.description_line);
            final TextView view =
                (TextView) trackInfoView
                    .findViewById(R.id.description_text);
            if ((trackInfoDescription != null)
                && (trackInfoDescription.length() > 0)) {
              if (heading != null) {
                heading.setVisibility(View.VISIBLE);
              }
              if (line != null) {
                line.setVisibility(View.VISIBLE);
              }
              if (view != null) {
                view.setText(trackInfoDescription);
                view.setVisibility(View.VISIBLE);

                // The saved scroll offset is applied in a posted runnable, so it runs after the
                // description text has been laid out.
                final ScrollView scrollView =
                    (ScrollView) trackInfoView
                        .findViewById(R.id.scrollview);
                if (scrollView != null) {
                  scrollView.post(new Runnable() {
                                      @Override
                                      public final void run() {
                                          scrollView
                                              .scrollTo(0,
                                                  trackInfoScrollY);
                                      }
                                  }
                  );
                }
              }
            } else {
              if (heading != null) {
                heading.setVisibility(View.GONE);
              }
              if (line != null) {
                line.setVisibility(View.GONE);
              }
              if (view != null) {
                view.setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      }

      // Starts the fetch for pendingTrackInfoItem. Live streams query stream metadata unless their
      // uri equals lastBadHtml; assets are read through an asset file descriptor; other items are
      // read by url. Each path ends by removing this dialog and showing dialog 2.
      case 3: {
        final AudioItem item = pendingTrackInfoItem;
        if (item != null) {
          if (item.type.isLiveStream()) {
            final boolean isNewHtml = isNewHtml(item.uri);
            if (isNewHtml) {
              final AudioItem trackItem = pendingTrackInfoItem =
                  item;
              // Stream metadata arrives in this callback and goes to fetchTrackInfo, which posts
              // the dialog switch.
              final StreamInfoTask.LoadListener callback =
                  new StreamInfoTask.LoadListener() {
                    @Override
                    public void onLoaded(
                        final StreamMetadata metadata) {
                      fetchTrackInfo(trackItem, metadata);
                    }
                  };
              final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
              trackInfoTask = streamInfoTask;
              streamInfoTask.execute(new String[] { item.uri });
            } else {
              fetchTrackInfo(item, StreamMetadata.empty());
            }
          } else {
            final AudioItem trackItem = pendingTrackInfoItem =
                item;
            final TrackInfoTask.Listener callback =
                new TrackInfoTask.Listener() {
                  @Override
                  public void onTrackInfo(final String title,
                      final String artist, final String album,
                      final String year) {
                    // The task and pending item are cleared before posting, so a state save in
                    // between no longer records a fetch in progress.
                    trackInfoTask = null;
                    pendingTrackInfoItem = null;
                    if (handler != null) {
                      handler.post(new Runnable() {
                                     @Override
                                     public final void run() {
                                         removeDialog(3);
                                         trackInfoTitle = title;
                                         trackInfoArtist = artist;
                                         trackInfoAlbum = album;
                                         trackInfoYear = year;
                                         // Non-stream tracks have no stream-status text; the
                                         // description comes from the playlist item and scrolling
                                         // starts at the top.
                                         trackInfoShoutcast = "";
                                         trackInfoDescription = trackItem.description;
                                         trackInfoScrollY = 0;
                                         showingTrackInfo = true;
                                         showDialog(2);
                                     }
                                 }
                      );
                    }
                  }
                };

            if (trackItem.isAsset()) {
              final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
              trackInfoTask = assetInfoTask;
              try {
                // Asset paths are relative to the playlist folder when one is set: folder "audio"
                // and uri "a.mp3" open "audio/a.mp3"; a null or empty folder opens the uri as is.
                String file = trackItem.uri;
                final String audioFolder = playlist != null ? playlist.folder : null;
                if ((audioFolder != null)
                    && !"".equals(audioFolder)) {
                  file = audioFolder + "/" + file;
                  }
                assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(file) });
              } catch (final IOException e) {
                // When the asset cannot be opened, the dialog still appears, with no title and
                // empty fields apart from the description.
                e.printStackTrace();
                trackInfoTask = null;
                pendingTrackInfoItem = null;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                            trackInfoTitle = null;
                            trackInfoArtist = "";
                            trackInfoAlbum = "";
                            trackInfoYear = "";
                            trackInfoShoutcast = "";
                            trackInfoDescription = trackItem.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    }
                    );
                }
              }
            } else {
              final UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
              trackInfoTask = urlInfoTask;
              urlInfoTask.execute(new String[] { item.uri });
            }
          }
        } else {
          // No item to fetch: the progress dialog is removed on a later turn of the handler rather
          // than inside the prepare call.
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public final void run() {
                removeDialog(3);
              }
            });
          }
        }
        break;
      }
    }
  }

  /**
   * Checks the submenu entries that match the current shuffle and repeat modes; a repeat mode
   * other than ONE_TRACK or ALL_TRACKS checks the off entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeMenuItem != null) {
      final SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
      if (subMenu != null) {
        final MenuItem menuItem =
            subMenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    final MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeMenuItem != null) {
      final SubMenu subMenu = repeatModeMenuItem.getSubMenu();
      if (subMenu != null) {
        int viewId;
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case ONE_TRACK:
            viewId = R.id.repeat_mode_single;
            break;

          case ALL_TRACKS:
            viewId = R.id.repeat_mode_all;
            break;

          default:
            viewId = R.id.repeat_mode_off;
            break;
        }
        final MenuItem menuItem = subMenu.findItem(viewId);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

    /**
     * Asks the playlist manager service to load this screen's saved playlist file, passing how old
     * it may be; the reply arrives as a broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxAgeMillis) {
      final Intent intent =
              new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.LOAD",
                      null, Audioplayer_1587328045_b44cabd3b6.this,
                      Audioplayer_1587328045_b44cabd3b6_PlaylistManager.class);
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
              "Audioplayer_1587328045_b44cabd3b6_playlist.json");
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
              maxAgeMillis);
      startService(intent);
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. A playlist built with
     * only this screen's id, source, modes and owner is installed as the manager's current list
     * first; the array ids then go in the intent along with a request to save afterwards. The
     * spinner runs until EXPANDED or ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
      final Intent intent =
              new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.EXPAND",
                      null, getApplicationContext(),
                      Audioplayer_1587328045_b44cabd3b6_PlaylistManager.class);
      final Playlist.PlaylistBuilder playlistBuilder =
              new Playlist.PlaylistBuilder(
                      Audioplayer_1587328045_b44cabd3b6.this);
      playlistBuilder.id =
              "Audioplayer_1587328045_b44cabd3b6/playlist_1";
      playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
      playlistBuilder.shuffleMode = getShuffleMode();
      playlistBuilder.repeatMode = getRepeatMode();
      playlistBuilder.ownerClassName = getClass().getName();
      final Playlist tempList = playlistBuilder.build();
      Audioplayer_1587328045_b44cabd3b6_PlaylistManager.setCurrentPlaylist(tempList);

      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
              R.array.Audioplayer_1587328045_b44cabd3b6_track_files);
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Audioplayer_1587328045_b44cabd3b6_track_titles);
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Audioplayer_1587328045_b44cabd3b6_track_descriptions);
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Audioplayer_1587328045_b44cabd3b6_track_types);
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
              "Audioplayer_1587328045_b44cabd3b6_playlist.json");
      intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
              true);
      startService(intent);

      startRefreshSpinner();
    }

    /**
     * Points the list at the current playlist, creating the adapter on first use, restores the
     * scroll position, then runs any pending auto-play. A requested track plays only when the
     * service is stopped, or paused on another list; paused on this same list, it is not played,
     * yet autoPlayTrack is still cleared.
     */
    private void refreshList() {
      if (recyclerView == null) {
        return;
      }

        PlaylistAdapter adapter;
        if (recyclerView.getAdapter() == null) {
          adapter =
              new PlaylistAdapter(this, Audioplayer_1587328045_b44cabd3b6.this,
                  Audioplayer_1587328045_b44cabd3b6.this, playlist,
                  R.layout.audio_list_row_audioplayer_1587328045_b44cabd3b6);
        recyclerView.setAdapter(adapter);
      } else {
        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      restoreListPosition();

      if ((playlist != null) && (audioService != null)) {
        if (autoPlayTrack >= 0) {
          final boolean serviceHasList =
              playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isStopped()
              || (
              audioService.isPaused() && !serviceHasList)) {
            playTrack(autoPlayTrack);
          }

          autoPlayTrack = -1;
        } else if (autoPlayFirst) {
          final boolean serviceHasList =
              playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isStopped()
              || (
              audioService.isPaused() && !serviceHasList)) {
            playTrack(0);
          }
        } else {
          // No auto-play pending: autoPlayFirst is left as it is.
          return;
        }

        autoPlayFirst = false;
      }
    }

    /**
     * Private preferences file holding the shuffle and repeat modes under "PLAYLIST_MODE" and
     * "REPEAT_MODE".
     */
    private SharedPreferences getAppPreferences() {
      return getSharedPreferences(
              "com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Returns the stored repeat mode, OFF when none is stored; valueOf throws if the stored name
     * is not a RepeatMode.
     */
    private Playlist.RepeatMode loadRepeatMode() {
      final SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
        final String modeName =
                prefs.getString("REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name());
        return Playlist.RepeatMode.valueOf(modeName);
        }

        return null;
    }

    /**
     * The playlist and service fallbacks apply only when loadRepeatMode returns null, which
     * happens only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
      Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
          if (playlist != null) {
        repeatMode = playlist.repeatMode;
          } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
        }

        return repeatMode;
    }

    /**
     * Same as loadRepeatMode for shuffle, defaulting to SEQUENTIAL; getShuffleMode applies the
     * same fallbacks.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
      final SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
        final String modeName =
                prefs.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name());
        return Playlist.ShuffleMode.valueOf(modeName);
      }

      return null;
    }

    private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode shuffleMode = loadShuffleMode();
      if (shuffleMode == null) {
        if (playlist != null) {
          shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
          shuffleMode = audioService.getShuffleMode();
        } else {
          shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
      }

      return shuffleMode;
    }

    /**
     * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the repeat icon, both in the primary
     * color; OFF and any other value show the repeat icon in the secondary color.
     */
    private void updateRepeatIndicator(
            final Playlist.RepeatMode repeatMode) {
    final ImageView view =
              (ImageView) findViewById(R.id.indicator_repeat);
    if (view != null) {
      switch (repeatMode) {
        case ONE_TRACK:
          view.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_one_black_24dp));
          view.setColorFilter(primaryColor,
              PorterDuff.Mode.SRC_IN);
          break;

        case ALL_TRACKS:
          view.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_black_24dp));
          view.setColorFilter(ThemeUtils.resolveColor(this,
              R.attr.colorPrimary));
          view.setColorFilter(primaryColor,
              PorterDuff.Mode.SRC_IN);
          break;

        case OFF:
        default:
          view.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_black_24dp));
          view.setColorFilter(secondaryColor,
              PorterDuff.Mode.SRC_IN);
          break;
      }
    }
        }

  /**
   * Builds share text. A titled item gives the title, then whichever of album, artist and year are
   * present, in that order, comma-separated in parentheses, then a space and the uri when it has
   * one. Example: title "Song", album "LP", no artist, year "1999", no url gives "Song (LP,
   * 1999)". An untitled item uses its uri alone, and a null item an empty string. The result goes
   * through the listening_to format.
   */
  private String formatNowPlaying(final AudioItem item) {
    String nowPlayingText = "";
    if (item != null) {
      final String title = item.title;
      if ((title != null) && (title.length() > 0)) {
        nowPlayingText = title;
        final String album = item.album;
        final String artist = item.artist;
        final String year = item.year;
        final boolean hasAlbum = (album != null) && (album.length() > 0);
        final boolean hasArtist = (artist != null) && (artist.length() > 0);
        final boolean hasYear = (year != null) && (year.length() > 0);
        if (hasAlbum || hasArtist || hasYear) {
          nowPlayingText += " (";
          if (hasAlbum) {
            nowPlayingText += album;
            if (hasArtist) {
              nowPlayingText += ", " + artist;
              if (hasYear) {
                nowPlayingText += ", " + year;
              }
            } else if (hasYear) {
              nowPlayingText += ", " + year;
            }
          } else if (hasArtist) {
            nowPlayingText += artist;
            if (hasYear) {
              nowPlayingText += ", " + year;
            }
          } else {
            nowPlayingText += year;
          }
          nowPlayingText += ")";
        }
        if (item.hasUrl()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText += " ";
          }
          nowPlayingText += item.uri;
        }
      } else {
        final String streamAddress = item.uri;
        if ((streamAddress != null) && (streamAddress.length() > 0)) {
          nowPlayingText = item.uri;
        }
      }
    }

    return getString(R.string.listening_to, nowPlayingText);
  }

    /**
     * SEQUENTIAL shows the shuffle icon in the secondary color; SHUFFLE only recolors to the
     * primary color and keeps the current icon.
     */
    private void updateShuffleIndicator(
          final Playlist.ShuffleMode shuffleMode) {
      final ImageButton view =
              (ImageButton) findViewById(R.id.indicator_shuffle);
      if (view != null) {
          switch (shuffleMode) {
            case SEQUENTIAL:
              view.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_shuffle_black_24dp));
              view.setColorFilter(secondaryColor,
                  PorterDuff.Mode.SRC_IN);
              break;
          case SHUFFLE:
            view.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
            break;

        default:
              view.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_shuffle_black_24dp));
              view.setColorFilter(secondaryColor,
                  PorterDuff.Mode.SRC_IN);
          break;
        }
      }
    }

    /**
     * Applies a shuffle mode to the local list and the service's list, redraws the indicator,
     * persists it and optionally shows a toast. The local list is shuffled on each switch to
     * SHUFFLE; the service list is shuffled only when there is no local list or its order differs,
     * so an order already shared with the local list is not shuffled a second time. commit writes
     * synchronously. A null or empty message, as from the menu, shows no toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode,
      final String toastMessage) {
      if (playlist != null) {
        playlist.shuffleMode = shuffleMode;

        if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
          playlist.shuffle();
        }
      }
      if (audioService != null) {
        final Playlist serviceList = audioService.getPlaylist();
        if (serviceList != null) {
          serviceList.shuffleMode = shuffleMode;
          if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
            if ((playlist == null)
                || !serviceList.hasSameOrder(playlist)) {
              serviceList.shuffle();
            }
          }
        }
      }

      updateShuffleIndicator(shuffleMode);
      final SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putString("PLAYLIST_MODE", shuffleMode.name());
          editor.commit();
        }
      }

      if ((toastMessage != null) && (toastMessage.length() > 0)) {
        showToast(toastMessage);
      }
    }

    /**
     * Pushes the repeat mode to the service and the local playlist, redraws the indicator,
     * persists it under "REPEAT_MODE" and shows the toast when one is given.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode,
      final String toastMessage) {
      if (audioService != null) {
        audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
        playlist.repeatMode = repeatMode;
      }

      updateRepeatIndicator(repeatMode);
      final SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putString("REPEAT_MODE", repeatMode.name());
          editor.commit();
        }
      }

      if ((toastMessage != null) && (toastMessage.length() > 0)) {
        showToast(toastMessage);
      }
    }

    /**
     * One click listener serves both OK and Cancel, and callers tell them apart by the which
     * argument; back or an outside touch goes to the cancel listener.
     */
    private void showPermissionDialog(final String message,
                  final DialogInterface.OnClickListener onClickListener,
                  final DialogInterface.OnCancelListener onCancelListener) {
      new AlertDialog.Builder(this)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, onClickListener)
              .setNegativeButton(android.R.string.cancel, onClickListener)
              .setOnCancelListener(onCancelListener)
              .create().show();
    }

    /**
     * Playing counts only when the service plays this activity's list; exactly one of play and
     * pause is visible when both buttons are found. Buttons are looked up lazily if not yet
     * cached.
     */
    private void updatePlayPauseButtons(final boolean playing) {
      final boolean isPlaying = playing && isPlayingCurrentPlaylist();
      if (playButton == null) {
        playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
          if (isPlaying) {
              playButton.setVisibility(View.GONE);
          } else {
              playButton.setVisibility(View.VISIBLE);
          }
      }
        if (pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);
        }
      if (pauseButton != null) {
          if (isPlaying) {
              pauseButton.setVisibility(View.VISIBLE);
          } else {
              pauseButton.setVisibility(View.GONE);
          }
        }
    }

    /**
     * False for a null url and for the uri stored in lastBadHtml; true for any other.
     */
    private boolean isNewHtml(final String url) {
      return (url != null) && !url.equals(lastBadHtml);
    }

    /**
     * Request codes 1 to 3 are the sound types passed by checkPermissionAndSetSound; a grant sets
     * the pending row as ringtone, notification or alarm sound. An empty result array, as when the
     * request is interrupted, counts as refused. Pending values are cleared after every request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                         final int[] grantResults) {
      switch (requestCode) {
        case 1: {
          if ((grantResults.length > 0)
              && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
          }
              break;
          }

        case 2: {
          if ((grantResults.length > 0)
              && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
              break;
          }

        case 3: {
          if ((grantResults.length > 0)
              && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
          }
              break;
          }

        default: {
          super.onRequestPermissionsResult(requestCode, permissions,
              grantResults);
          break;
          }
      }

      pendingRingtoneType = -1;
      pendingTrackIndex = -1;
    }

    /**
     * On return to this screen an expandable list is refreshed according to the manager status:
     * EXPANDED expands again from resources, SAVED reloads the file with a one-day maximum age,
     * and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
      super.onRestart();

      if (playlistIsExpandable) {
        AdManager.refresh();

        final PlaylistStatus status =
            Audioplayer_1587328045_b44cabd3b6_PlaylistManager.getStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
          expandPlaylist();
        } else {
          if (status == PlaylistStatus.SAVED) {
            final int maxAgeMillis = 60 * 60 * 24 * 1000;
            loadPlaylist(maxAgeMillis);
          }
        }
      }
    }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

    @Override
  public void onResume() {
    super.onResume();
  }

    @Override
  public Object onRetainCustomNonConfigurationInstance() {
    isRetaining = true;
    return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog, fetch and refresh state under the keys onCreate reads. The dialog's scroll
     * offset is read from the view and written only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // The item being fetched is saved as a Parcelable, so a recreated screen knows a fetch was
    // under way.
    if (pendingTrackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo",
          pendingTrackInfoItem);

    }
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && (trackInfoView != null)) {
      final View scrollView =
          trackInfoView.findViewById(R.id.scrollview);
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
    savedInstanceState.putString("TrackInfoDescription",
        trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady",
        startProgressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction",
        needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable",
        playlistIsExpandable);
    savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services once per start cycle, registers the three local
     * receivers, then syncs the controls. Everything done here is undone in onStop.
     */
    @Override
    public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      // The playback service is bound with a START action intent, and BIND_AUTO_CREATE creates it
      // when it is not running. The cache service is bound in the same step, so one serviceBinding
      // guard covers both.
      final Intent intent =
          new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this,
            AudioService.class);
      intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
      intentFilter
              .addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
      intentFilter
              .addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter(
              "com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

        // Controls are synced now and again when the service connection arrives.
        updateControls();
    }

  /**
   * Reverses onStart: saves an expandable list unless the manager is already saving or expanding,
   * cancels the cache pass, unbinds both services, unregisters the receivers, forgets cached views
   * and stops the spinner.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (playlistIsExpandable
        && !Audioplayer_1587328045_b44cabd3b6_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbinding also happens when binding was requested but has not yet connected, and both
    // services are unbound together because onStart binds them together.
    if (serviceBound || serviceBinding) {
      unbindService(audioServiceConnection);
      unbindService(audioCacheServiceConnection);
      serviceBound = false;
      serviceBinding = false;
        }

    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
        }

    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    trackTitleView = null;
    seekBar = null;

    stopRefreshSpinner();
    }

  /**
   * The manager saves the playlist it holds as current, so this list is installed there before the
   * SAVE intent is sent.
   */
  private void savePlaylist() {
    final Intent intent =
        new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587328045_b44cabd3b6.PlaylistManager.action.SAVE",
          null, Audioplayer_1587328045_b44cabd3b6.this,
          Audioplayer_1587328045_b44cabd3b6_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
        "Audioplayer_1587328045_b44cabd3b6_playlist.json");
    Audioplayer_1587328045_b44cabd3b6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
  }

  /**
   * Stores the first fully visible row, 0 when none is fully visible, plus the player state name
   * and current track index when there is a playlist. Uses the activity's own preferences,
   * separate from the mode preferences file.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int index =
          layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) {
        index = 0;
        }

      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

    /**
     * Scrolls to the stored row, 0 when none is stored.
     */
    private void restoreListPosition() {
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        final int index = prefs.getInt("listIndex", 0);
        if (layoutManager != null) {
          layoutManager.scrollToPosition(index);
        }
      }
    }

    /**
     * True only with a service reference, a playlist, and the service holding the same playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
      return (audioService != null) && (playlist != null)
              && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so true is returned.
     */
    private boolean canWriteSettings() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          return Settings.System.canWrite(Audioplayer_1587328045_b44cabd3b6.this);
        } else {
        return true;
      }
    }

  /**
   * A missing telephony manager counts as having telephony; otherwise any phone type except NONE
   * does.
   */
  private boolean hasTelephony() {
    final TelephonyManager telephony =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return (telephony == null)
        || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * telephony when setting a ringtone; each failure shows its own toast and stops. Otherwise
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setRingtone(final int trackIndex, final int type) {
          if (isExternalStorageMounted()) {
        if (playlist != null) {
          AudioItem playlistItem = null;
          // An invalid index leaves the item null, which ends in the could-not-get-item toast.
          if (playlist.isValidIndex(trackIndex)) {
            playlistItem = playlist.getItem(trackIndex);
            }
          if (playlistItem != null) {
            if (playlistItem.type.isLiveStream()) {
              Toast.makeText(
                  Audioplayer_1587328045_b44cabd3b6.this,
                      getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                      Toast.LENGTH_LONG
              ).show();
              return;
              }

            if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
              Toast.makeText(
                  Audioplayer_1587328045_b44cabd3b6.this,
                      R.string.unable_to_set_ringtone_on_wifi,
                      Toast.LENGTH_LONG
              ).show();
              return;
              }

            final Intent intent =
                new Intent(Audioplayer_1587328045_b44cabd3b6.this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM",
                playlistItem);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE",
                type);
            startService(intent);
            } else {
            Toast.makeText(
                Audioplayer_1587328045_b44cabd3b6.this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG
            ).show();
            }
        } else {
          Toast.makeText(
              Audioplayer_1587328045_b44cabd3b6.this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG
          ).show();
        }
          } else {
        Toast.makeText(
            Audioplayer_1587328045_b44cabd3b6.this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG
        ).show();
    }
      }

    /**
     * Name used in toast messages; only the three RingtoneManager types are accepted and anything
     * else throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
      final String result;
      switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
          result = getString(R.string.ringtone);
          break;

        case RingtoneManager.TYPE_NOTIFICATION:
          result = getString(R.string.notification_sound);
          break;

        case RingtoneManager.TYPE_ALARM:
          result = getString(R.string.alarm_sound);
          break;

        default:
          throw new IllegalArgumentException("Invalid type: "
              + String.valueOf(type));
    }

        return result;
    }

    /**
     * Both time setters find their view lazily and do nothing when it is absent.
     */
    private void setCurrentTime(final String time) {
      if (timeCurrentView == null) {
        timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
        timeCurrentView.setText(time);
      }
    }

    private void setTotalTime(final String time) {
      if (timeTotalView == null) {
        timeTotalView = (TextView) findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
        timeTotalView.setText(time);
      }
    }

    /**
     * statusText is recorded before the view is touched, so the text is kept even while the view
     * is missing.
     */
    private void setTrackTitle(final String title) {
      statusText = title;
      if (trackTitleView == null) {
        trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
        trackTitleView.setText(title);
      }
    }

    /**
     * Context-menu actions: the item id carries the row index and the group id the action.
     * Ringtone, notification and alarm go through the write-settings check, then the storage
     * check. Handled groups return true even when nothing was applied.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
    final int trackIndex = item.getItemId();
    // An item id of -1 carries no row, so the base class handles it.
    if (trackIndex == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      case 1: // ringtone
        if (ringtoneEnabled) {
          if (canWriteSettings()) {
            checkPermissionAndSetSound(1,
                trackIndex);
          } else {
            showWriteSettingsDialog(1,
                trackIndex);
          }
        }
        break;

      case 2: // notification
        if (notificationEnabled) {
          if (canWriteSettings()) {
            checkPermissionAndSetSound(2,
                trackIndex);
          } else {
            showWriteSettingsDialog(2,
                trackIndex);
          }
        }
        break;

      case 3: // alarm
        if (alarmEnabled) {
          if (canWriteSettings()) {
            checkPermissionAndSetSound(3,
                trackIndex);
          } else {
            showWriteSettingsDialog(3,
                trackIndex);
          }
        }
        break;

      // Share builds the same formatted text as the share menu, for the chosen row.
      case 4: { // share
        if (shareContextEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            final AudioItem playlistItem =
                playlist.getItem(trackIndex);
            if (playlistItem != null) {
              String message = formatNowPlaying(playlistItem);
              if (message.length() == 0) {
                message =
                    getString(R.string.listening_to,
                        AppHelper.getAppName(
                          Audioplayer_1587328045_b44cabd3b6.this,
                            themeColor));
              }

              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      }

      // Track info records the row's item, then showDialog(3) shows the progress dialog whose
      // prepare step starts the fetch.
      case 6: { // track info
        if (playlist != null) {
          final AudioItem item2 =
              playlist.getItem(trackIndex);
          if (item2 != null) {
            pendingTrackInfoItem = item2;
            showDialog(3);
        }
        }
        break;
      }

      // Download then play: a play intent for this row, with a nested PendingIntent that reloads
      // the saved playlist, is wrapped in a PendingIntent and handed to the cache download with
      // autoplay requested. Without a bound cache service the same request goes out as a DOWNLOAD
      // intent.
      case 11: // play background
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if ((audioItem != null)
              && audioItem.isDownloadable()
              && !audioItem.type.isLiveStream()) {
            // Each PendingIntent gets a new request code from RequestCodes.next, so those built
            // for different rows are not merged by the system.
            final int requestId = RequestCodes.next();

            final Playlist playlist2 = playlist;
            final String title = audioItem.title;
            final Intent playIntent =
                new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null,
                    Audioplayer_1587328045_b44cabd3b6.this,
                    AudioService.class);
            playIntent
                .putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE",
                      0);
            if (playlist2 != null) {
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID",
                  playlist2.id);
            }
            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1587328045_b44cabd3b6_PlaylistManager.getActionPrefix());
            if ((title != null) && !title.isEmpty()) {
              playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);

            }

            final Intent loadIntent =
                Audioplayer_1587328045_b44cabd3b6_PlaylistManager
                    .buildLoadIntent(this,
                        "Audioplayer_1587328045_b44cabd3b6_playlist.json");
            final int loadRequestId = RequestCodes.next();
            final PendingIntent loadPendingIntent =
                PendingIntent.getService(this, loadRequestId,
                    loadIntent, 0);
            playIntent.putExtra(
                "com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                loadPendingIntent);
            final PendingIntent playPendingIntent =
                PendingIntent.getService(this, requestId,
                    playIntent, 0);
            if (playPendingIntent != null) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
              } else {
                final Intent cacheIntent =
                    new Intent(
                        "com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI",
                    audioItem.uri);
                cacheIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                    playPendingIntent);
                startService(cacheIntent);
              }

              getEventName();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;

      // Queues a download of a downloadable, non-live row, directly or by DOWNLOAD intent when the
      // cache service is not bound.
      case 12: { // download for offline use
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if ((audioItem != null) && audioItem.isDownloadable()
              && !audioItem.type.isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.queueDownload(audioItem.uri);
            } else {
              final Intent intent =
                  new Intent(
                      "com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      }

      // Cancels a row's download; needs a bound cache service.
      case 13: {
        if ((playlist != null) && (audioCacheService != null)) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
            }
        }
        break;
      }

      case 14: // play
      case 15: {
        playTrack(trackIndex);

        getEventName();
        getActivityTitleForAnalytics();
        break;
      }

      // Pause and stop act only when the row is the current track of the list the service plays;
      // retries and auto-resume are reset first.
      case 16: { // pause
        if (audioService != null) {
          if ((playlist != null)
              && (playlist.isSamePlaylist(audioService.getPlaylist())
                  && playlist.isCurrentIndex(trackIndex))) {
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            final Intent intent =
                new Intent(audioService.getPauseAction(), null, this, audioService
                    .getClass());
            startService(intent);
          }
        }
        break;
      }

      case 17: { // stop
        if (audioService != null) {
          if ((playlist != null)
              && (playlist.isSamePlaylist(audioService.getPlaylist())
                  && playlist.isCurrentIndex(trackIndex))) {
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            final Intent intent =
                new Intent(audioService.getStopAction(), null, this, audioService
                    .getClass());
            startService(intent);
          }
        }
        break;
      }

      // rewinds the track and resets its cached position
      case 18: {
        // Only the playing row is also seeked to 0; other rows need the cache service for their
        // reset. Rows are redrawn only when something changed.
        boolean changed = false;
        if ((audioService != null) && (playlist != null)) {
          if (playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(trackIndex)) {
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

           audioService.seekTo(0);

            if (audioCacheService != null) {

                audioCacheService.setPosition(
                      playlist.getUri(trackIndex), 0);
          }
            changed = true;
          } else {
            if (audioCacheService != null) {
              audioCacheService.setPosition(
                  playlist.getUri(trackIndex), 0);
              changed = true;
            }
          }

          if (changed) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }

      // Deletes a row's cached file, directly or by DELETE intent.
      case 19: { // delete
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCachedFile(audioItem.uri);
            } else {
              final Intent intent =
                  new Intent(
                      "com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null,
                      getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI",
                  audioItem.uri);
              startService(intent);
            }
          }
        }
        break;
      }

      default:
        return super.onContextItemSelected(item);
    }

    return true;
    }

    /**
     * Builds a row's context menu: the group id selects the action in onContextItemSelected and
     * the item id is the row index. The info entry needs a non-null item, the ringtone entry needs
     * telephony, and an invalid row gets no entries.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu,
                                       final int trackIndex) {
    if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
      final AudioItem playlistItem = playlist.getItem(trackIndex);
      if (playlistItem != null) {
        menu.setHeaderTitle(playlistItem.title);

        menu.add(6, trackIndex, 0,
                    R.string.audio_context_menu_track_info);
            } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, trackIndex, 0,
            R.string.audio_context_menu_ringtone);
        }
      if (notificationEnabled) {
        menu.add(2, trackIndex, 0,
            R.string.audio_context_menu_notification_sound);
        }
      if (alarmEnabled) {
        menu.add(3, trackIndex, 0,
            R.string.audio_context_menu_alarm_sound);
        }
      if (shareContextEnabled) {
        menu.add(4, trackIndex, 0,
                      R.string.audio_context_menu_share);
          }
        }
    }

    /**
     * Row taps play the row; negative indices are ignored.
     */
    @Override
    public final void onItemClick(final int trackIndex) {
    if (trackIndex < 0) {
      return;
    }

    playTrack(trackIndex);

    getEventName();
    getActivityTitleForAnalytics();
    }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1587328045_b44cabd3b6_activity_title);
  }

    /**
     * Moves the seek bar once a second while playing: it reschedules itself only while isPlaying
     * is true, so pausing ends the loop. A position of -1 shows "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
      @Override
      public final void run() {
        if (audioService != null) {
          if (seekBar != null) {
            final int position = audioService.getCurrentPosition();
            if (position != -1) {
              seekBar.setProgress(position);
              setCurrentTime(TimeFormatter.format(position));
            } else {
              seekBar.setProgress(position);
              setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
              seekBar.postDelayed(progressRunnable, 1000L);
            }
          }
        }
      }
    };

    /**
     * Syncs the seek bar, times, title and play/pause buttons with the service. With this list
     * playing and a track loaded, the bar's maximum is the duration and the progress loop starts
     * when playing; otherwise everything resets to the no_track state.
     */
    private void updateControls() {
          seekBar = (SeekBar) findViewById(R.id.seekbar);

          if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
              seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          // The service title replaces the shown one only when there is none yet or it is the
          // no_track text.
          if ((trackTitleView == null)
              || (statusText == null)
              || statusText
              .equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          final int progress = audioService.getCurrentPosition();
          String positionString = "0:00";
          if (progress != -1) {
            positionString = TimeFormatter.format(progress);
            seekBar.setProgress(progress);
          } else {
            seekBar.setProgress(0);
          }
          setCurrentTime(positionString);
          final int duration = audioService.getDuration();
          positionString =
              (duration != -1) ? TimeFormatter.format(duration)
                  : "0:00";
          setTotalTime(positionString);
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000L);
                }
              } else {
          seekBar.setProgress(0);
            }

            // Only user drags seek, and only when the service plays this list; the time label
            // follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
              @Override
              public final void onProgressChanged(final SeekBar bar,
                                                  final int progress,
                                                  final boolean fromUser) {
                if (fromUser && (audioService != null)) {
                  if (isPlayingCurrentPlaylist()) {
                    audioService.seekTo(progress);
                  }
                  setCurrentTime(TimeFormatter.format(progress));
                }
              }

              @Override
              public final void onStartTrackingTouch(final SeekBar bar) {}

              @Override
              public final void onStopTrackingTouch(final SeekBar bar) {}
            });
            // audioService is non-null here because the enclosing branch checked it.
            updatePlayPauseButtons(audioService.isPlaying());
            
          } else {
              seekBar.setEnabled(false);
              seekBar.setProgress(0);
              updatePlayPauseButtons(false);
              setCurrentTime("0:00");
              setTotalTime("0:00");
              setTrackTitle(getString(R.string.no_track));
              stopBlinking();
              final RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
        }
    }

    /**
     * Blink controller toggling the current-time view; started on pause and stopped through
     * stopBlinking.
     */
    private BlinkController blinker =
          new BlinkController(new Runnable() {
        @Override
        public final void run() {
          if (timeCurrentView != null) {
            if (titleBlinkVisible) {
              timeCurrentView.setVisibility(View.VISIBLE);
            } else {
              timeCurrentView.setVisibility(View.INVISIBLE);
                }
            titleBlinkVisible = !titleBlinkVisible;
            }
          }
    });

    /**
     * Stopping also forces the time visible, so a blink stopped mid-phase does not leave it
     * hidden.
     */
    private void stopBlinking() {
      if ((blinker != null) && (timeCurrentView != null)) {
        blinker.stop();
        timeCurrentView.setVisibility(View.VISIBLE);
          }
      }

    /**
     * Shows stream info for a live track. Clears the fetch state, then on the handler removes the
     * progress dialog, builds the title and status text, and shows dialog 2. With metadata, a
     * non-empty song title follows the item title after a blank line, status != 0 reads online,
     * and listener counts and bitrate follow on separate lines; with empty metadata only the item
     * title is used.
     */
    private void fetchTrackInfo(final AudioItem trackItem, final StreamMetadata metadata) {
      trackInfoTask = null;
      pendingTrackInfoItem = null;
        if (handler != null) {
          handler.post(new Runnable() {
              @Override
            public final void run() {
                removeDialog(3);
                String streamInfo = "";
                String title;
              // StreamMetadata.empty() is compared by reference, so only that exact object takes
              // the fallback branch.
              if ((metadata != null) && (metadata != StreamMetadata.empty())) {
                final String NEWLINE =
                    System.getProperty("line.separator");

                if (metadata.getSongTitle().length() > 0) {
                  title =
                      trackItem.title + NEWLINE + NEWLINE
                          + metadata.getSongTitle();
                } else {
                  title = trackItem.title;
                }

                streamInfo +=
                    getString(metadata.status != 0 ?
                        R.string.metadata_status_online
                        : R.string.metadata_status_offline)
                        + NEWLINE;
                streamInfo +=
                    getString(
                        R.string.metadata_current_listeners,
                        metadata.currentListeners,
                        metadata.uniqueListeners)
                        + NEWLINE;
                streamInfo +=
                    getString(
                        R.string.metadata_peak_listeners,
                        metadata.peakListeners)
                        + NEWLINE;
                streamInfo +=
                    getString(
                        R.string.metadata_max_listeners,
                        metadata.maxListeners)
                        + NEWLINE;
                streamInfo +=
                    getString(R.string.metadata_bitrate,
                        metadata.bitrate);
              } else {
                title = trackItem.title;
              }

              trackInfoTitle = title;
              trackInfoShoutcast = streamInfo;
              trackInfoArtist = "";
              trackInfoAlbum = "";
              trackInfoYear = "";
              trackInfoDescription = trackItem.description;
              trackInfoScrollY = 0;
              showingTrackInfo = true;
              showDialog(2);
              isNewHtml(trackItem.uri);
              }
            }
          );
        }
      }

    /**
     * Makes the row current, then, when the adapter has an item there and the service exists,
     * hands over the playlist and sends a play intent with the index. The title view is dropped so
     * it is looked up again.
     */
    private void playTrack(final int trackIndex) {
      if (playlist != null) {
        playlist.setCurrentIndex(trackIndex);
            }

      final PlaylistAdapter adapter =
              (PlaylistAdapter) recyclerView.getAdapter();
      final AudioItem audioItem =
              adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

      if ((audioItem != null) && (audioService != null)) {
        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        audioService.setAutoResume(false);

        final Intent intent =
            new Intent(audioService.getPlayAction(), null, this, audioService
                .getClass());
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
        startService(intent);
          trackTitleView = null;

        // With no connection, binding is requested with the same play intent; onServiceConnected
        // calls updateControls, so it is skipped here.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(intent, audioServiceConnection,
                  BIND_AUTO_CREATE);
          return;
        }

        updateControls();
      }
    }

    /**
     * Expands the refresh action view when the item exists; otherwise records the request for
     * onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        boolean startProgressWhenActionReady;
        if (refreshMenuItem != null) {
          MenuItemCompat.expandActionView(refreshMenuItem);
          startProgressWhenActionReady = false;
      } else {
          startProgressWhenActionReady = true;
      }
        startProgressWhenReady = startProgressWhenActionReady;
    }

    /**
     * Collapses the refresh action and drops any deferred request.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
          MenuItemCompat.collapseActionView(refreshMenuItem);
      }
        startProgressWhenReady = false;
    }

  @Override
  protected void onUserLeaveHint() {}

    /**
     * Null or empty text is ignored; the toast is created once and reused.
     */
    private void showToast(final String text) {
      if ((text != null) && (text.length() > 0)) {
        if (toast == null) {
          toast = Toast.makeText(Audioplayer_1587328045_b44cabd3b6.this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(text);
          toast.show();
        }
      }
    }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
}
