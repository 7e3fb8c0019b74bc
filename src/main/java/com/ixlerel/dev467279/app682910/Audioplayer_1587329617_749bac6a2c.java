/*
 * Runs a screen that lists one playlist of audio tracks and drives playback through a bound
 * AudioService, while a bound AudioCacheService keeps records of downloaded copies. onCreate
 * builds the controls and either builds the playlist straight from resource arrays or asks the
 * playlist manager service to load or expand it, whose reply comes back as a local broadcast.
 * onStart binds both services and registers the broadcast receivers, and onStop saves, cancels the
 * cache sync task, unbinds and unregisters them. Player broadcasts change the seek bar, title and
 * play/pause buttons only while the service holds this activity's playlist. Shuffle and repeat
 * modes persist in shared preferences and take precedence over the playlist's own values, and
 * context-menu actions set tracks as sounds after permission prompts, share them, manage downloads
 * or open a track info dialog filled by background lookups.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audioplayer_1587329617_749bac6a2c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
   private static boolean firstLaunch = true;
   /**
    * Static, so one checker serves every instance of this activity; isParentReachable passes it
    * the activity and the fixed key "material".
    */
   private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
   /**
    * Background color for the controls bar, stored by onToolbarSwatchReady only when a real swatch
    * (not -1) arrives.
    */
   private int toolbarSwatchColor;
   /**
    * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
    * "StatusText" and compared with the no_track string to decide whether newer text may replace
    * it.
    */
   private String statusText;
   /**
    * Obtained from the binder in onServiceConnected and set to null in onDestroy. Nearly every
    * method tests it for null, because broadcasts and clicks can arrive before binding completes.
    */
   private AudioService audioService;
   private AudioServiceReceiver audioReceiver;
   private boolean cacheServiceBound;
   private AudioCacheService audioCacheService;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   private LocalBroadcastManager localBroadcastManager;
   /**
    * Started each time the cache service connects and cancelled in onStop, which makes its loop
    * end early and its result be ignored.
    */
   private AudioCacheSyncTask cacheSyncTask;
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog's ScrollView. onSaveInstanceState reads it from the
    * live view, onPrepareDialog posts a scroll back to it, and each new lookup resets it to 0.
    */
   int trackInfoScrollY;
   /**
    * The trackInfo* strings are the contents of dialog 2. The stream path (fillTrackInfo) or the
    * TrackInfoTask listener writes them, onPrepareDialog reads them, and they are saved and
    * restored with the instance state so an open dialog survives recreation; a null or empty
    * string hides that section.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched while progress dialog 3 is up. It is saved as
    * "GettingTrackInfo" so a recreated activity knows a lookup was in progress, and it is cleared
    * when the lookup ends or is cancelled.
    */
   AudioItem pendingTrackItem;
   /**
    * Whichever lookup (stream, asset or URL) is running, so that cancelling dialog 3 or destroying
    * the activity can cancel it.
    */
   TrackInfoTask trackInfoTask;
   /**
    * A live stream whose uri equals this value skips the metadata request (see isNewBadHtml). It
    * is declared volatile, so a write on one thread is visible to reads on others, and it is saved
    * and restored under "LastBad7Html".
    */
   volatile String lastBadHtml;
   /**
    * True when the resource arrays describe a playlist that the manager must expand. It chooses
    * between loading through the manager and building directly in onCreate, and it enables saving
    * in onStop and reloading in onRestart.
    */
   private boolean playlistIsExpandable;
   /**
    * When set, track 0 is played once both the playlist and the service are available. Either
    * onServiceConnected or refreshPlaylistView consumes it, whichever finds both ready first.
    */
   private boolean autoPlayPending;
   private boolean retainingInstance;
   protected RecyclerView playlistRecycler;
   protected LinearLayoutManager playlistLayoutManager;
   /**
    * Refresh action item, or null before the menu is built or when the menu removed it because no
    * refresh is needed.
    */
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner start requested while refreshMenuItem was still null, so
    * onCreateOptionsMenu can start the spinner once the item exists. It is saved as
    * "StartProgressWhenActionReady".
    */
   private boolean refreshSpinnerActive;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
    * playlists and saved as "NeedRefreshAction".
    */
   private boolean needsRefresh;
   /**
    * True while dialog 2 is meant to be visible. onPrepareDialog fills the dialog only when this
    * is set, and closing the dialog clears it.
    */
   boolean showingTrackInfo;
   /**
    * The playlist shown in the list. It may be the very object the service holds, because
    * onServiceConnected adopts the service's copy when both describe the same playlist.
    */
   private Playlist currentPlaylist;
   private CacheSession cacheRequest;
   /**
    * The view fields are looked up lazily through findViewById and then cached. onStop and
    * playTrackAt drop some of them, so the next use looks them up again.
    */
   private SeekBar progressBar;
   private TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * -1 means unset. onCreate fills it from AppHelper.getThemeColor, and the share fallbacks pass
    * it to AppHelper.getAppName.
    */
   int defaultSourceId = -1;
   /**
    * Holds the pending sound request while a permission prompt is up: the request code (1
    * ringtone, 2 notification, 3 alarm) and the playlist index chosen in the context menu. A value
    * of -1 in either field means nothing is pending.
    */
   private int pendingRequestCode = -1;
   private int pendingTrackType = -1;
   /**
    * Replaced from PodcastPreferences in each onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * A single reused Toast, so a new message replaces the text of one still showing instead of
    * queueing another.
    */
   private Toast toast = null;
   /**
    * Placeholder tints until applyThemeColors, called from onCreate, replaces them. accentColor
    * tints the active controls, and inactiveColor tints the shuffle and repeat indicators when
    * they are off.
    */
   private int accentColor = -536870913;
   private int inactiveColor = -536870913;
   /**
    * serviceBound is true from onServiceConnected until unbinding or disconnection, and
    * serviceBinding marks a bind already requested. onStart binds only when both are false, and
    * onStop unbinds when either is true.
    */
   private boolean serviceBound = false;
   private boolean serviceBinding = false;
   /**
    * Feature switches for the context-menu entries; onContextItemSelected checks them again before
    * acting.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationSoundEnabled = true;
   private boolean alarmSoundEnabled = true;
   private boolean shareEnabled = true;
   /**
    * Whether the options menu keeps the share action.
    */
   private boolean shareMenuEnabled = true;
   /**
    * Visibility that the next blink tick applies to the current-time text; each tick flips it.
    */
   private boolean blinkVisible = false;
   /**
    * Created with the activity, so anything posted through it runs on the main thread. Lookup
    * callbacks use it to touch dialogs and views.
    */
   private final Handler mainHandler = new Handler();
   private int displayRotation = -1;
   /**
    * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start; -1
    * means none. It takes precedence over autoPlayPending and is reset to -1 once used.
    */
   private int autoPlayTrackIndex = -1;
   /**
    * Connects the bound AudioService to the screen. On connection it refreshes the controls,
    * reconciles the playlists of activity and service, and runs any pending auto-play.
    */
   private ServiceConnection playerConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // We've bound to Service, cast the IBinder and get Service instance
         audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
         // Set before the auto-play below, because playTrackAt binds again when serviceBound is
         // false and only refreshes the UI when it is true.
         serviceBound = true;

         // Refresh track info and control states etc.
         refreshPlaybackUi();

         // Start blinking the time display if the service is paused
         if ((audioService != null) && isPlayingThisPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
            // A service that is already paused on this playlist shows the blinking time, just as a
            // Paused broadcast would.
            startTimeBlink();
         }
         // if the activity has playlist info and the service is available
         if ((currentPlaylist != null) && (audioService != null)) {
            // There are three cases. If the service holds a non-empty copy of the same playlist,
            // the activity and adapter adopt that object and share its current index and state. If
            // it holds a different non-empty playlist, that playlist is left untouched. If it
            // holds nothing, the activity's playlist is handed over.
            Playlist servicePlaylist = audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
               if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                  currentPlaylist = servicePlaylist;
                  // As in playTrackAt, a hand-off clears the retry count and turns auto-resume
                  // off.
                  audioService.retryCount = 0;
                  audioService.setAutoResume(false);
                  PlaylistAdapter adapter = (PlaylistAdapter)playlistRecycler.getAdapter();
                  if (adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else {
               // The player has no tracks info, but the activity has: send it to player
               audioService.setPlaylist(currentPlaylist);
               audioService.retryCount = 0;
               audioService.setAutoResume(false);
            }
            // The explicit index takes precedence over autoPlayPending, and both are cleared so a
            // later reconnection does not play again. Example: launched with AutoPlayTrack 3 →
            // playTrackAt(3), after which the index becomes -1.
            if (autoPlayTrackIndex >= 0) {
               // Auto-play the service to the given track index
               playTrackAt(autoPlayTrackIndex);
               autoPlayTrackIndex = -1;
               autoPlayPending = false;
            } else if (autoPlayPending) {
               playTrackAt(0);
               autoPlayPending = false;
            }
         }
         // The icons follow the resolved modes even when no playlist is known yet.
         updateModeIcons();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Only the flag is cleared; audioService keeps its last reference until onDestroy.
         serviceBound = false;
      }
   };
   /**
    * On connection, the cache service is pointed at this activity's own cache file, and the sync
    * task is started to reconcile cache records with the playlist.
    */
   private ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // We've bound to Service, cast the IBinder and get Service instance
         audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
         cacheServiceBound = true;

         // The merge of the common cache file runs before the switch to this activity's file, and
         // both finish before the sync task starts, so the task reads the state left by both
         // calls.
         audioCacheService.mergeCacheFile("audio_cache.dat");
         audioCacheService.switchCacheFile("Audioplayer_1587329617_749bac6a2c_cache.dat");
         cacheSyncTask = new AudioCacheSyncTask();
         cacheSyncTask.activity = Audioplayer_1587329617_749bac6a2c.this;
         cacheSyncTask.execute();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         cacheServiceBound = false;
         // Any open cache request belongs to the lost connection and is dropped.
         cacheRequest = null;
      }
   };
   /**
    * Each tick flips the current-time text between visible and invisible. BlinkController decides
    * when ticks run, and stopTimeBlink forces the text back to visible.
    */
   private BlinkController blinker = new BlinkController(new Runnable() {
      @Override
      public final void run() {
         // A tick does nothing until the time view has been looked up.
         if(currentTimeView != null) {
            currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
         }
      }
   });
   /**
    * Updates the seek bar and time once, then posts itself again after 1000 ms for as long as the
    * service reports playing, so the loop ends by itself on pause or stop.
    */
   private Runnable progressUpdater = new Runnable() {
      @Override
      public final void run() {
         if(audioService == null) {
            return;
         } else {
            if(progressBar != null) {
               int position = audioService.getCurrentPosition();
               // -1 means the service has no position, so the text falls back to 0:00.
               if(position != -1) {
                  progressBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
               } else {
                  progressBar.setProgress(position);
                  setCurrentTimeText("0:00");
               }

               // Re-posting only while playing is what ends the loop.
               if(audioService.isPlaying()) {
                  progressBar.postDelayed(progressUpdater, 1000L);
               }
            }

            return;
         }
      }
   };

   /**
    * Builds share text for one item: the title, then any of artist, album and year in parentheses
    * joined by ", ", then a space and the uri when hasUrl holds. Without a title, the uri alone is
    * used. Example: title "Intro", artist "Band", album "Live", empty year → "Intro (Band, Live)".
    * The result is the listening_to string formatted with that text, even when the text is empty
    * or the item is null.
    */
   private String getNowPlayingText(AudioItem item) {
      String text = "";
      if(item != null) {
         String title = item.title;
         if(title != null && title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // The parentheses appear only when at least one of the three fields is non-empty, and
            // the fields always keep the order artist, album, year.
            if(hasArtist || hasAlbum || hasYear) {
               String tempTitle = title + " (";
               if(hasArtist) {
                  tempTitle = tempTitle + artist;
                  if(hasAlbum) {
                     tempTitle = tempTitle + ", " + album;
                  }

                  if(hasYear) {
                     tempTitle = tempTitle + ", " + year;
                  }
               } else if(hasAlbum) {
                  tempTitle = tempTitle + album;
                  if(hasYear) {
                     tempTitle = tempTitle + ", " + year;
                  }
               } else if(hasYear) {
                  tempTitle = tempTitle + year;
               }

               title = tempTitle + ")";
            }

            if(item.hasUrl()) {
               if(title.length() > 0) {
                  title += " ";
               }

               title += item.uri;
            }

            text = title;
         } else {
            // Without a title, the uri becomes the whole text; a blank uri leaves the text empty.
            String uri = item.uri;
            if(uri != null && uri.length() > 0) {
               text = item.uri;
            }
         }
      }

      return this.getString(com.ixlerel.dev467279.app682910.R.string.listening_to, new Object[]{text});
   }

   /**
    * Sets the chosen track as a sound after making sure WRITE_EXTERNAL_STORAGE is granted. The
    * request is stored first so a dialog or system prompt can resume it. Without the grant, the
    * method either explains and then asks or asks at once, and onRequestPermissionsResult finishes
    * the job; with the grant, it calls setAsSound directly.
    */
   private void setSoundWithPermission(int requestCode, int trackType) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackType = trackType;
      // 0 is PackageManager.PERMISSION_GRANTED, so any other result means the permission is
      // missing.
      if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.showPermissionDialog(this.getString(com.ixlerel.dev467279.app682910.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dlg, int which) {
                  // -2 is the negative button, which drops the pending request. -1 is the positive
                  // button, which asks the system using the stored request code and keeps the
                  // pending values for onRequestPermissionsResult.
                  switch(which) {
                  case -2:
                     pendingRequestCode = -1;
                     pendingTrackType = -1;
                     return;
                  case -1:
                     ActivityCompat.requestPermissions(Audioplayer_1587329617_749bac6a2c.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                     return;
                  }

                  pendingRequestCode = -1;
                  pendingTrackType = -1;
               }
            }, new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dlg) {
                  pendingRequestCode = -1;
                  pendingTrackType = -1;
               }
            });
         } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         }
      } else {
         // Maps request codes to the sound types that setAsSound and getSoundTypeName accept: 1 →
         // 1 (ringtone), 2 → 2 (notification), 3 → 4 (alarm). Passing 3 on as a type would make
         // getSoundTypeName throw whenever a toast needs the type's name.
         switch(requestCode) {
         case 1:
            this.setAsSound(trackType, 1);
            break;
         case 2:
            this.setAsSound(trackType, 2);
            break;
         case 3:
            this.setAsSound(trackType, 4);
         }

         // Cleared here only on the synchronous path; the permission paths clear the values in
         // their own callbacks.
         this.pendingRequestCode = -1;
         this.pendingTrackType = -1;
      }

   }

   /**
    * Asks the playlist manager service to load this activity's saved playlist file, passing
    * maxAgeMillis as the maximum age. The outcome arrives at PlaylistManagerReceiver as
    * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
    */
   private void startPlaylistLoad(long maxAgeMillis) {
      Intent pmIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.LOAD", (Uri)null, this, Audioplayer_1587329617_749bac6a2c_PlaylistManager.class);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587329617_749bac6a2c_playlist.json");
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(pmIntent);
   }

   /**
    * Ends a lookup and opens dialog 2. The task and pending item are cleared at once, so the
    * lookup can no longer be cancelled. The dialog work is posted through mainHandler, so it runs
    * on the main thread whatever thread the caller uses, and progress dialog 3 is removed before
    * dialog 2 opens.
    */
   private void showTrackInfo(final AudioItem item, final StreamMetadata icecastMetadata) {
      this.trackInfoTask = null;
      this.pendingTrackItem = null;
      if(this.mainHandler != null) {
         this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               removeDialog(3);
               fillTrackInfo(item, icecastMetadata);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               Audioplayer_1587329617_749bac6a2c.this.showDialog(2);
               isNewBadHtml(item.uri);
            }
         });
      }

   }

   /**
    * Fills the dialog fields for a stream lookup. When metadata is present and is not the
    * StreamMetadata.empty() instance (compared by reference), the song title goes below the item
    * title after a blank line, and five lines give online status, current and unique listeners,
    * peak, maximum and bitrate. Example: item "Radio", song "Tune" → "Radio", a blank line, then
    * "Tune". Artist, album and year are set empty, so onPrepareDialog hides their sections.
    */
   private void fillTrackInfo(AudioItem item, StreamMetadata icecastMetadata) {
      String shoutcast;
      if(icecastMetadata != null && icecastMetadata != StreamMetadata.empty()) {
         String nl = System.getProperty("line.separator");
         // An empty song title leaves just the item title.
         this.trackInfoTitle = icecastMetadata.getSongTitle().length() > 0 ? item.title + nl + nl + icecastMetadata.getSongTitle() : item.title;
         // A status of 0 reads as offline, and any other value reads as online.
         shoutcast = this.getString(icecastMetadata.status != 0 ? com.ixlerel.dev467279.app682910.R.string.metadata_status_online : com.ixlerel.dev467279.app682910.R.string.metadata_status_offline) + nl
               + this.getString(com.ixlerel.dev467279.app682910.R.string.metadata_current_listeners, new Object[]{Integer.valueOf(icecastMetadata.currentListeners), Integer.valueOf(icecastMetadata.uniqueListeners)}) + nl
               + this.getString(com.ixlerel.dev467279.app682910.R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(icecastMetadata.peakListeners)}) + nl
               + this.getString(com.ixlerel.dev467279.app682910.R.string.metadata_max_listeners, new Object[]{Integer.valueOf(icecastMetadata.maxListeners)}) + nl
               + this.getString(com.ixlerel.dev467279.app682910.R.string.metadata_bitrate, new Object[]{Integer.valueOf(icecastMetadata.bitrate)});
      } else {
         this.trackInfoTitle = item.title;
         shoutcast = "";
      }

      this.trackInfoShoutcast = shoutcast;
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.description;
   }

   /**
    * SHUFFLE keeps the current drawable and tints it with accentColor. Every other mode resets the
    * shuffle drawable and tints it with inactiveColor.
    */
   private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
      ImageButton shuffleIcon = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_shuffle);
      if(shuffleIcon != null) {
         int color;
         switch(shuffleMode) {
         case SHUFFLE:
            shuffleIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
            return;
         case SEQUENTIAL:
            shuffleIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_shuffle_black_24dp));
            color = this.inactiveColor;
            break;
         default:
            shuffleIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_shuffle_black_24dp));
            shuffleIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
            return;
         }

         shuffleIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * Sets the mode on both the activity's playlist and the service's playlist, shuffling each when
    * shuffle turns on. It then updates the icon, persists the mode under "PLAYLIST_MODE", and
    * shows toastMsg if it is non-empty (the options menu passes null).
    */
   private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
      if(this.currentPlaylist != null) {
         this.currentPlaylist.shuffleMode = shuffleMode;
         if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
            this.currentPlaylist.shuffle();
         }
      }

      Playlist queuedPlaylist = null;
      if(this.audioService != null) {
         queuedPlaylist = this.audioService.getPlaylist();
      }

      if(queuedPlaylist != null) {
         queuedPlaylist.shuffleMode = shuffleMode;
         if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
            // When the service holds the very same object as currentPlaylist, that object was
            // already shuffled above. hasSameOrder decides whether a second shuffle runs, so a
            // separate copy is reshuffled only when its order differs.
            boolean reshuffle = true;
            if(this.currentPlaylist != null) {
               reshuffle = !queuedPlaylist.hasSameOrder(this.currentPlaylist);
            }

            if(reshuffle) {
               queuedPlaylist.shuffle();
            }
         }
      }

      this.updateShuffleIcon(shuffleMode);
      SharedPreferences prefs = this.getAppPrefs();
      if(prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if(edit != null) {
            // Stored by enum name. loadSavedShuffleMode reads it back with valueOf, so renaming
            // the constants breaks values that are already saved.
            edit.putString("PLAYLIST_MODE", shuffleMode.name());
            // commit writes synchronously, so the value is stored before the toast appears.
            edit.commit();
         }
      }

      if(toastMsg != null && toastMsg.length() > 0) {
         this.showToast(toastMsg);
      }

   }

   /**
    * ONE_TRACK uses the repeat-one drawable, while ALL_TRACKS and OFF use the plain repeat
    * drawable. ONE_TRACK and ALL_TRACKS end tinted with accentColor, and OFF with inactiveColor.
    */
   private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
      ImageView repeatIcon = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_repeat);
      if(repeatIcon != null) {
         int color;
         switch(repeatMode) {
         case ONE_TRACK:
            repeatIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_repeat_one_black_24dp));
            repeatIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
            return;
         case ALL_TRACKS:
            repeatIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_repeat_black_24dp));
            // The SRC_IN accentColor filter set after the switch replaces this colorPrimary
            // filter, so the icon ends accent-tinted.
            repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, com.ixlerel.dev467279.app682910.R.attr.colorPrimary));
            color = this.accentColor;
            break;
         case OFF:
            repeatIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_repeat_black_24dp));
            color = this.inactiveColor;
            break;
         default:
            repeatIcon.setImageDrawable(this.getResources().getDrawable(com.ixlerel.dev467279.app682910.R.drawable.ic_repeat_black_24dp));
            repeatIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
            return;
         }

         repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * Pushes the repeat mode to the service and to the activity's playlist, updates the icon, and
    * persists the mode under "REPEAT_MODE", showing toastMsg when it is non-empty.
    */
   private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.currentPlaylist != null) {
         this.currentPlaylist.repeatMode = repeatMode;
      }

      this.updateRepeatIcon(repeatMode);
      SharedPreferences prefs = this.getAppPrefs();
      if(prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if(edit != null) {
            edit.putString("REPEAT_MODE", repeatMode.name());
            edit.commit();
         }
      }

      if(toastMsg != null && toastMsg.length() > 0) {
         this.showToast(toastMsg);
      }

   }

   /**
    * Both buttons report to positiveListener, which tells them apart by the which argument;
    * cancelListener handles a dismissal by back press or a tap outside the dialog.
    */
   private void showPermissionDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).setOnCancelListener(cancelListener).create().show();
   }

   /**
    * Shows pause only while isPlaying is true and the service holds this playlist, and shows play
    * otherwise, so exactly one of the two is visible once both views are found.
    */
   private void updatePlayPauseButtons(boolean isPlaying) {
      boolean playReplacesPause = isPlaying && this.isPlayingThisPlaylist();
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.play);
      }

      if(this.playButton != null) {
         if(playReplacesPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.pause);
      }

      if(this.pauseButton != null) {
         if(playReplacesPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * True only when the cache service is bound, the name is non-empty, and a file exists at the
    * path the service derives from that name.
    */
   private boolean isCachedFileAvailable(String fileName) {
      return this.audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(this.audioCacheService.getCachedFilePath(fileName)).exists();
   }

   /**
    * True for a non-null uri that differs from lastBadHtml. While lastBadHtml is null, any
    * non-null uri counts as new.
    */
   private boolean isNewBadHtml(String currentHtml) {
      return currentHtml != null && !currentHtml.equals(this.lastBadHtml);
   }

   /**
    * Used when the app may not change system settings. It stores the request, asks the user, and
    * on OK opens the system's write-settings screen for this package with request code 50.
    * onActivityResult then resumes the stored request through setSoundWithPermission if the
    * permission was granted.
    */
   private void requestWriteSettingsThenSet(int requestCode, int trackType) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackType = trackType;
      this.showPermissionDialog(this.getString(com.ixlerel.dev467279.app682910.R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dlg, int which) {
            switch(which) {
            case -2:
               pendingRequestCode = -1;
               pendingTrackType = -1;
               return;
            case -1:
               Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
               intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
               Audioplayer_1587329617_749bac6a2c.this.startActivityForResult(intent, 50);
               return;
            default:
               pendingRequestCode = -1;
               pendingTrackType = -1;
            }
         }
      }, new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dlg) {
            pendingRequestCode = -1;
            pendingTrackType = -1;
         }
      });
   }

   // Hands the given playlist to the service, keeping the service's current track selected
   private void syncServicePlaylist(Playlist playlist) {
      // Does nothing without a service or a playlist.
      if(this.audioService != null && playlist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.prepare();
            // When the service's playlist already matches currentPlaylist, no index work is
            // needed. When it is a different playlist altogether, the method returns without
            // handing anything over, so unrelated playback keeps its queue.
            if(!servicePlaylist.matches(this.currentPlaylist)) {
               if(!servicePlaylist.isSamePlaylist(playlist)) {
                  return;
               }

               // The service's index is trusted only if it points at the item actually playing.
               // Otherwise the playing item is searched for in the new playlist, first by identity
               // and then by uri. Example: service index 2, but its current item sits at 5 in the
               // new list → 5.
               int trackIndex = servicePlaylist.getCurrentIndex();
               if(trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                  AudioItem currentItem = this.audioService.getCurrentItem();
                  if(currentItem != null) {
                     trackIndex = playlist.indexOf(currentItem);
                     if(trackIndex == -1) {
                        trackIndex = playlist.indexOfUri(currentItem.uri);
                     }
                  } else {
                     trackIndex = -1;
                  }
               }

               // An index of -1 or one out of range leaves the new playlist's own current index.
               if(playlist.isValidIndex(trackIndex)) {
                  playlist.setCurrentIndex(trackIndex);
               }
            }

            // Copying the state lets the list rows show whether the track is playing or paused.
            playlist.playerState = this.audioService.getState();
         }

         // This line is also reached when the service had no playlist, so the new one is handed
         // over in that case too.
         this.audioService.setPlaylist(playlist);
         this.audioService.retryCount = 0;
      }
   }

   /**
    * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(!"com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action);
         }

      }
   }


   /**
    * Receives the playlist manager's results. A loaded playlist is adopted, a failed load triggers
    * expansion, an expanded playlist is adopted and ends the spinner, and an expansion error ends
    * the spinner.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Decides whether the loaded playlist is pushed to the service. It becomes false when
         // there is no service, or when the service holds a playlist that differs from the current
         // one, while a service with no playlist leaves it true. It is computed before
         // currentPlaylist is replaced, so it compares against the old playlist.
         boolean isQueued = true;
         if("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
               isQueued = false;
            }

            // The saved modes are resolved before the loaded playlist replaces currentPlaylist,
            // and they then override whatever the loaded file carried.
            Playlist.RepeatMode repeatMode = resolveRepeatMode();
            Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
            Playlist loaded = Audioplayer_1587329617_749bac6a2c_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
               currentPlaylist = loaded;
               currentPlaylist.repeatMode = repeatMode;
               currentPlaylist.shuffleMode = shuffleMode;
               // syncServicePlaylist hands the list over when the service has no playlist or
               // already holds the same one. The isQueued block below repeats the hand-off based
               // on the old playlist.
               syncServicePlaylist(currentPlaylist);
               refreshPlaylistView();
               updateModeIcons();
               // Saves again right after a load. The expanded branch skips this step because
               // expandPlaylist already asked the manager to save after expanding.
               savePlaylist();
               if(isQueued) {
                  audioService.setPlaylist(currentPlaylist);
                  audioService.retryCount = 0;
               }

               // Refreshes the controls because the playlist object the service holds may have
               // changed.
               refreshPlaybackUi();
               if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                  startTimeBlink();
               }
            }
         } else if("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was saved, so the playlist is rebuilt from the resource arrays.
            expandPlaylist();
         } else if("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
               isQueued = false;
            }

            Playlist.RepeatMode repeatMode = resolveRepeatMode();
            Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
            Playlist loaded = Audioplayer_1587329617_749bac6a2c_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
               currentPlaylist = loaded;
               currentPlaylist.repeatMode = repeatMode;
               currentPlaylist.shuffleMode = shuffleMode;
               syncServicePlaylist(currentPlaylist);
               refreshPlaylistView();
               updateModeIcons();
               if(isQueued) {
                  audioService.setPlaylist(currentPlaylist);
                  audioService.retryCount = 0;
               }
            }

            // Stopped whether or not a playlist came back, ending the spinner that expandPlaylist
            // started.
            stopRefreshSpinner();
         } else if(!"com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra holds a PlaylistStatus name, and valueOf throws
            // IllegalArgumentException for any other string. Only ERROR_EXPANDING needs handling
            // here, since only expansion starts the spinner.
            String statusStr = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
            if(statusStr != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
               switch(status) {
               case ERROR_EXPANDING:
                  stopRefreshSpinner();
                  break;
               default:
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
    * Applies AudioService broadcasts to the controls. Every broadcast is ignored while the service
    * holds another playlist, so playback started from elsewhere does not change this screen.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(!isPlayingThisPlaylist()) {
            return;
         }

         if("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
            String newState = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
            intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            // The STATE extra must name a PlaybackState, because valueOf throws on null or on an
            // unknown name.
            switch(AudioService.PlaybackState.valueOf(newState)) {
            case Preparing:
               // Preparing shows the new title and the pause button at once and resets the
               // position.
               if(audioService != null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               updatePlayPauseButtons(true);
               stopTimeBlink();
               if(progressBar != null) {
                  progressBar.setProgress(0);
               }

               setCurrentTimeText("0:00");
               break;
            case Stopped:
               resetProgress();
               updatePlayPauseButtons(false);
               stopTimeBlink();
               // Clears the title unless it already shows no_track.
               if(statusText != null && !statusText.equals(getString(com.ixlerel.dev467279.app682910.R.string.no_track))) {
                  setTrackTitle("");
               }
               break;
            case Playing:
               // A full refresh sets the maximum, the position and the total time, and restarts
               // the one-second progress loop.
               refreshPlaybackUi();
               updatePlayPauseButtons(true);
               stopTimeBlink();
               break;
            case Paused:
               updatePlayPauseButtons(false);
               // Paused shows the play button and blinks the elapsed time.
               startTimeBlink();
               break;
            default:
               break;
            }

            // Rows are redrawn after every state change so each row can show the state of the
            // playing track.
            RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
            return;
         }

         if("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
            if(progressBar != null) {
               // Position jumps, such as a seek, are applied directly; the extra defaults to 0.
               int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
               progressBar.setProgress(position);
               setCurrentTimeText(TimeFormatter.format(position));
            }
            return;
         }

         if("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
            // An empty text becomes no_track. A non-empty text that arrives while the service is
            // stopped blanks the title, unless the title is null or currently shows no_track, in
            // which case the new text is shown.
            if(nowPlayingText != null && nowPlayingText.length() != 0) {
               if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(com.ixlerel.dev467279.app682910.R.string.no_track))) {
                  nowPlayingText = "";
               }
            } else {
               nowPlayingText = getString(com.ixlerel.dev467279.app682910.R.string.no_track);
            }

            setTrackTitle(nowPlayingText);
            return;
         }

         // Error broadcasts replace the title line with their message; TRACK_CHANGED falls through
         // unchanged.
         if(!"com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
            String errorText = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
            if(errorText != null) {
               setTrackTitle(errorText);
            }
         }
      }
   }

   /**
    * A background pass that reconciles the cache service's record for each playlist item with the
    * files on disk and, when the player is bound, with what is playing. It returns whether any
    * record changed, and onPostExecute then redraws the list. It reads the activity's fields from
    * a worker thread, and the activity field must be set before execute.
    */
   final class AudioCacheSyncTask extends AsyncTask {
      Audioplayer_1587329617_749bac6a2c activity;

      @Override
      protected final Object doInBackground(Object[] params) {
         Playlist playlist = activity.currentPlaylist;
         AudioService audioService = activity.audioService;
         boolean somethingChanged = false;
         if(playlist != null && activity.audioCacheService != null) {
            // With caching disabled, every cached record counts as missing, so the pass marks it
            // uncached.
            boolean cachingOn = CacheSettings.isCacheEnabled();
            boolean autoDownloadOn = CacheSettings.isAutoDownloadEnabled();
            if(audioService != null) {
               boolean playlistIsQueued = playlist.isSamePlaylist(audioService.getPlaylist());
               // For a playlist that the service is not playing, the comparisons below use
               // AudioItem.empty() instead of the service's current item.
               AudioItem currentItem = playlistIsQueued ? audioService.getCurrentItem() : AudioItem.empty();
               int count = playlist.size();
               somethingChanged = false;

               // The loop checks isCancelled on each pass, so onStop ends it early.
               for(int i = 0; i < count && !this.isCancelled(); ++i) {
                  AudioItem audioItem = playlist.getItem(i);
                  if(audioItem != null) {
                     String uri = audioItem.uri;
                     boolean isCurrentItem = audioItem.isSameAs(currentItem);
                     if(activity.audioCacheService.contains(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        // A record marked cached is marked uncached when caching is off or its
                        // file is gone.
                        if(cacheItem.cached) {
                           if(!(cachingOn && activity.isCachedFileAvailable(cacheItem.fileName))) {
                              activity.audioCacheService.setStatus(uri, false);
                              somethingChanged = true;
                           }
                        } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           if(cachingOn && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setStatus(uri, true);
                           } else {
                              activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                           }

                           somethingChanged = true;
                        }

                        CacheItem.CacheState cacheState = cacheItem.state;
                        // With auto-download on, queued tracks that are downloadable and not live
                        // go to the download queue. A PLAYING or STREAMING record that is not the
                        // current item of the service's playlist is set to STOPPED. Example: the
                        // service moved from track 2 to track 3 while the screen was away → track
                        // 2's PLAYING becomes STOPPED.
                        if(autoDownloadOn && cacheState == CacheItem.CacheState.QUEUED) {
                           if(audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                              activity.audioCacheService.queueDownload(audioItem.uri);
                           }
                        } else if((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!playlistIsQueued || !isCurrentItem)) {
                           activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                           somethingChanged = true;
                        }
                     }

                     // The current item takes its state from the player: STREAMING or PLAYING
                     // while playing, and PAUSED when paused. It is left alone when the player is
                     // neither playing nor paused.
                     if(playlistIsQueued && isCurrentItem) {
                        CacheItem.CacheState newState;
                        if(audioService.isPlaying()) {
                           if(audioService.isStreaming()) {
                              newState = CacheItem.CacheState.STREAMING;
                           } else {
                              newState = CacheItem.CacheState.PLAYING;
                           }
                        } else {
                           if(!audioService.isPaused()) {
                              continue;
                           }

                           newState = CacheItem.CacheState.PAUSED;
                        }

                        activity.audioCacheService.setStatus(uri, newState);
                        somethingChanged = true;
                     }
                  }
               }
            } else {
               // Without a bound player, only the file checks run.
               int count = playlist.size();
               somethingChanged = false;

               for(int i = 0; i < count && !this.isCancelled(); ++i) {
                  AudioItem audioItem = playlist.getItem(i);
                  if(audioItem != null) {
                     String uri = audioItem.uri;
                     if(activity.audioCacheService.contains(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if(cacheItem.cached) {
                           if(cachingOn && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              continue;
                           }

                           activity.audioCacheService.setStatus(uri, false);
                        } else {
                           if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }

                           if(cachingOn && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setStatus(uri, true);
                           } else {
                              activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                           }
                        }

                        somethingChanged = true;
                     }
                  }
               }
            }
         } else if(activity.currentPlaylist != null) {
            AudioCacheService service = activity.audioCacheService;
         }

         // Boxed to Boolean for onPostExecute; the value is false when there is no playlist or no
         // cache service.
         return somethingChanged;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         Boolean somethingChanged = (Boolean)result;
         // A cancelled task or a pass with no changes leaves the list as it is.
         if(!this.isCancelled() && somethingChanged && activity.playlistRecycler != null) {
            RecyclerView.Adapter adapter = activity.playlistRecycler.getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }
   }


   /**
    * Compares with the value of Environment.MEDIA_MOUNTED, so read-only or absent storage fails
    * the check.
    */
   private static boolean isExternalStorageMounted() {
      return "mounted".equals(Environment.getExternalStorageState());
   }

   /**
    * Empty messages are ignored. The toast is created once with duration 0, which is
    * Toast.LENGTH_SHORT.
    */
   private void showToast(String msg) {
      if(msg != null && msg.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", 0);
         }

         if(this.toast != null) {
            this.toast.setText(msg);
            this.toast.show();
         }
      }

   }

   /**
    * Works out the two control tints and applies them. A toolbarTextColor of -1 means none was
    * given, so accentColor is derived from the toolbar theme's background; if the theme attribute
    * is missing, accentColor keeps its previous value. inactiveColor is a secondary color derived
    * from that background and the accent, or the accent itself without a theme. Play, pause, prev,
    * next and the texts get the accent, and the shuffle and repeat indicators get the inactive
    * color.
    */
   private void applyThemeColors(int toolbarTextColor) {
      int toolbarTheme;
      if(toolbarTextColor == -1) {
         toolbarTheme = ThemeUtils.resolveResourceId(this, com.ixlerel.dev467279.app682910.R.attr.toolbar_theme);
         if(toolbarTheme != 0) {
            toolbarTextColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
            this.accentColor = toolbarTextColor;
         }
      } else {
         this.accentColor = toolbarTextColor;
      }

      this.inactiveColor = this.accentColor;
      toolbarTheme = ThemeUtils.resolveResourceId(this, com.ixlerel.dev467279.app682910.R.attr.toolbar_theme);
      if(toolbarTheme != 0) {
         this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme), this.accentColor);
      }

      ImageView myImageView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.play);
      if(myImageView != null) {
         myImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView pauseImageView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.pause);
      if(pauseImageView != null) {
         pauseImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      TextView titleText = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.track_title);
      if(titleText != null) {
         titleText.setTextColor(this.accentColor);
      }

      TextView currentTimeText = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.time_current);
      if(currentTimeText != null) {
         currentTimeText.setTextColor(this.accentColor);
      }

      ImageView prevImageView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.prev);
      if(prevImageView != null) {
         prevImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView indicatorView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.next);
      if(indicatorView != null) {
         indicatorView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      indicatorView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_shuffle);
      if(indicatorView != null) {
         indicatorView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
      }

      indicatorView = (ImageView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_repeat);
      if(indicatorView != null) {
         indicatorView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
      }

      TextView totalTimeView = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.time_total);
      if(totalTimeView != null) {
         totalTimeView.setTextColor(this.accentColor);
      }

   }

   /**
    * Checks storage, playlist and index in that order, and each failure ends in a long toast
    * (duration 1 is Toast.LENGTH_LONG). A live stream cannot be set as a sound, and a ringtone
    * (soundMethod 1) also needs a phone radio. Otherwise SetRingtoneService receives the item, the
    * playlist folder and the sound type.
    */
   private void setAsSound(int index, int soundMethod) {
      if(isExternalStorageMounted()) {
         if(this.currentPlaylist != null) {
            AudioItem item = null;
            if(this.currentPlaylist.isValidIndex(index)) {
               item = this.currentPlaylist.getItem(index);
            }

            if(item != null) {
               if(item.type.isLiveStream()) {
                  Toast.makeText(this, this.getString(com.ixlerel.dev467279.app682910.R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(soundMethod)}), 1).show();
               } else if(this.hasTelephony() || soundMethod != 1) {
                  Intent setIntent = new Intent(this, SetRingtoneService.class);
                  setIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
                  setIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
                  setIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", soundMethod);
                  this.startService(setIntent);
               } else {
                  Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.unable_to_set_ringtone_on_wifi, 1).show();
               }
            } else {
               Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.error_could_not_get_selected_item, 1).show();
            }
         } else {
            Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.error_no_playlist, 1).show();
         }
      } else {
         Toast.makeText(this, this.getString(com.ixlerel.dev467279.app682910.R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(soundMethod)}), 1).show();
      }
   }

   private void setTotalTimeText(String time) {
      if(this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.time_total);
      }

      if(this.totalTimeView != null) {
         this.totalTimeView.setText(time);
      }

   }

   /**
    * Starts playback of one track: it marks the track current, hands the playlist to the service,
    * and sends the play action with the index. Nothing beyond the index change happens when the
    * adapter has no row at that index or the service is not bound yet.
    */
   private void playTrackAt(int trackIndex) {
      if(this.currentPlaylist != null) {
         this.currentPlaylist.setCurrentIndex(trackIndex);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.playlistRecycler.getAdapter();
      AudioItem item = null;
      if(adapter != null) {
         // The item itself serves only as a check that the adapter has a row at this index.
         item = (AudioItem)adapter.getItem(trackIndex);
      }

      if(item != null) {
         if(this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.retryCount = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi take the service's
            // now-playing text, since it replaces the title whenever trackTitleView is null.
            this.trackTitleView = null;
            // If the connection is gone, the play intent doubles as the bind intent; otherwise the
            // controls are refreshed directly.
            if(!this.serviceBound) {
               this.serviceBinding = true;
               this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
               this.refreshPlaybackUi();
            }
         }
      }
   }

   private void setCurrentTimeText(String time) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(time);
      }

   }

   /**
    * Returns "audio_event".
    */
   private static String getAnalyticsEventName() {
      return "Audio".toLowerCase() + "_event";
   }

   /**
    * Maps a sound type to its display name: 1 ringtone, 2 notification, 4 alarm. Type 3 and any
    * other value throw IllegalArgumentException, which is why callers translate request code 3 to
    * type 4.
    */
   private String getSoundTypeName(int typeConstant) {
      int resId;
      switch(typeConstant) {
      case 1:
         resId = com.ixlerel.dev467279.app682910.R.string.ringtone;
         break;
      case 2:
         resId = com.ixlerel.dev467279.app682910.R.string.notification_sound;
         break;
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + typeConstant);
      case 4:
         resId = com.ixlerel.dev467279.app682910.R.string.alarm_sound;
      }

      return this.getString(resId);
   }

   /**
    * statusText is updated even when the view cannot be found, so the text is still saved and
    * reused.
    */
   private void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   /**
    * Registers an empty playlist shell (id, source, modes and owner) as the manager's current
    * playlist, then sends the resource array ids so the manager can expand it and save it to the
    * same file afterwards. The outcome arrives as PLAYLIST_EXPANDED or ERROR, and the refresh
    * spinner runs until then.
    */
   private void expandPlaylist() {
      Intent pmIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Audioplayer_1587329617_749bac6a2c_PlaylistManager.class);
      Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
      // Same id as the playlist built directly in onCreate.
      builder.id = "Audioplayer_1587329617_749bac6a2c/playlist_2";
      builder.source = Playlist.PlaylistSource.AUTOMATIC;
      builder.shuffleMode = this.resolveShuffleMode();
      builder.repeatMode = this.resolveRepeatMode();
      builder.ownerClassName = this.getClass().getName();
      Audioplayer_1587329617_749bac6a2c_PlaylistManager.setCurrentPlaylist(builder.build());
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_files);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_titles);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_descriptions);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_types);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587329617_749bac6a2c_playlist.json");
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(pmIntent);
      this.startRefreshSpinner();
   }

   /**
    * Puts currentPlaylist into the list, creating the adapter on first use and swapping its
    * playlist afterwards. It then restores the saved scroll position and runs any pending
    * auto-play. Auto-play starts only when the service is stopped, or paused on another playlist,
    * so ongoing playback is never cut short, and the request is consumed either way. Without a
    * service, the request waits for onServiceConnected.
    */
   private void refreshPlaylistView() {
      if(this.playlistRecycler != null) {
         if(this.playlistRecycler.getAdapter() == null) {
            this.playlistRecycler.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, com.ixlerel.dev467279.app682910.R.layout.audio_list_row_audioplayer_1587329617_749bac6a2c));
         } else {
            PlaylistAdapter myAdapter = (PlaylistAdapter)this.playlistRecycler.getAdapter();
            if(myAdapter != null) {
               myAdapter.setPlaylist(this.currentPlaylist);
            }
         }

         this.restoreScrollPosition();
         if(this.currentPlaylist != null) {
            if(this.audioService != null) {
               boolean isQueued;
               if(this.autoPlayTrackIndex >= 0) {
                  isQueued = this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist());
                  if(this.audioService.isStopped() || this.audioService.isPaused() && !isQueued) {
                     this.playTrackAt(this.autoPlayTrackIndex);
                  }

                  this.autoPlayTrackIndex = -1;
               } else if(this.autoPlayPending) {
                  isQueued = this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist());
                  if(this.audioService.isStopped() || this.audioService.isPaused() && !isQueued) {
                     this.playTrackAt(0);
                  }
               } else {
                  return;
               }

               this.autoPlayPending = false;
            }
         }
      }
   }

   /**
    * Shuffle and repeat modes live in this one named preferences file, which is separate from the
    * activity's own getPreferences file used for the scroll position.
    */
   private SharedPreferences getAppPrefs() {
      return this.getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", Context.MODE_PRIVATE);
   }

   /**
    * Looks first at the saved preference, then the playlist, then the service, and finally uses
    * OFF. Because loadSavedRepeatMode supplies OFF as its default, the later fallbacks run only
    * when getAppPrefs returns null.
    */
   private Playlist.RepeatMode resolveRepeatMode() {
      Playlist.RepeatMode repeatMode = this.loadSavedRepeatMode();
      if(repeatMode == null) {
         if(this.currentPlaylist != null) {
            repeatMode = this.currentPlaylist.repeatMode;
         } else if(this.audioService != null) {
            repeatMode = this.audioService.getRepeatMode();
         } else {
            repeatMode = Playlist.RepeatMode.OFF;
         }
      }

      return repeatMode;
   }

   /**
    * Uses the same order as resolveRepeatMode, with SEQUENTIAL as the final default and as the
    * preference default.
    */
   private Playlist.ShuffleMode resolveShuffleMode() {
      Playlist.ShuffleMode shuffleMode = this.loadSavedShuffleMode();
      if(shuffleMode == null) {
         if(this.currentPlaylist != null) {
            shuffleMode = this.currentPlaylist.shuffleMode;
         } else if(this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
         } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   /**
    * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
    */
   private Playlist.RepeatMode loadSavedRepeatMode() {
      SharedPreferences prefs = this.getAppPrefs();
      Playlist.RepeatMode repeatMode = null;
      if(prefs != null) {
         repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
      }

      return repeatMode;
   }

   private Playlist.ShuffleMode loadSavedShuffleMode() {
      SharedPreferences prefs = this.getAppPrefs();
      Playlist.ShuffleMode shuffleMode = null;
      if(prefs != null) {
         shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
      }

      return shuffleMode;
   }

   /**
    * Scrolls to the index that saveScrollPosition stored in the activity's private preferences
    * (mode 0 is MODE_PRIVATE), or to the top when none is stored.
    */
   private void restoreScrollPosition() {
      SharedPreferences prefs = this.getPreferences(0);
      if(prefs != null) {
         int index = prefs.getInt("listIndex", 0);
         if(this.playlistLayoutManager != null) {
            this.playlistLayoutManager.scrollToPosition(index);
         }
      }

   }

   /**
    * Stores the first fully visible row, or 0 when no row is fully visible. With a playlist, it
    * also stores the player state name and the current index.
    */
   private void saveScrollPosition() {
      if(this.playlistLayoutManager != null) {
         int index = this.playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
         if(index == -1) {
            index = 0;
         }

         SharedPreferences prefs = this.getPreferences(0);
         if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
               edit.putInt("listIndex", index);
               if(this.currentPlaylist != null) {
                  edit.putString("playerState", this.currentPlaylist.playerState.name());
                  edit.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
               }

               edit.commit();
            }
         }
      }

   }

   private void resetProgress() {
      if(this.progressBar == null) {
         this.progressBar = (SeekBar)this.findViewById(com.ixlerel.dev467279.app682910.R.id.seekbar);
      }

      if(this.progressBar != null) {
         this.progressBar.setProgress(0);
      }

      this.setCurrentTimeText("0:00");
   }

   /**
    * True when the service holds this playlist, whether it is playing, paused or stopped:
    * isSamePlaylist decides, not the playback state.
    */
   private boolean isPlayingThisPlaylist() {
      boolean playingThisPlaylist = false;
      if(this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist())) {
         playingThisPlaylist = true;
      }

      return playingThisPlaylist;
   }

   /**
    * Before API 23, apps did not need to ask to write system settings, so the check only runs from
    * API 23 on.
    */
   private boolean canWriteSettings() {
      boolean permitted = true;
      if(Build.VERSION.SDK_INT >= 23) {
         permitted = Settings.System.canWrite(this);
      }

      return permitted;
   }

   /**
    * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, as on devices without a radio. If the
    * manager is unavailable, the device is assumed to have one.
    */
   private boolean hasTelephony() {
      boolean hasTelephony = true;
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      if(telephonyManager != null) {
         hasTelephony = telephonyManager.getPhoneType() != 0;
      }

      return hasTelephony;
   }

   private void startTimeBlink() {
      if(this.blinker != null) {
         this.blinker.start();
      }
   }

   /**
    * With the menu item present, the spinner starts at once and no request is remembered;
    * otherwise the request is stored for onCreateOptionsMenu.
    */
   private void startRefreshSpinner() {
      if(this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
         this.refreshSpinnerActive = false;
      } else {
         this.refreshSpinnerActive = true;
      }

   }

   private void stopRefreshSpinner() {
      if(this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
      }

      this.refreshSpinnerActive = false;
   }

   /**
    * Reads everything the controls need from the service, looking up the seek bar again on each
    * call because onStop clears the cached reference. When the service holds this playlist, the
    * seek bar is enabled, sized to the track and positioned, the times and title are set, the
    * one-second updater starts if the track is playing, and the seek listener is attached.
    * Otherwise the bar is disabled and all controls reset to no_track and 0:00.
    */
   private void refreshPlaybackUi() {
      // Fetch seekbar from the activity's layout
      progressBar = (SeekBar)findViewById(R.id.seekbar);

      // If the seekbar was found
      if (progressBar != null) {
         // Is the service playing this playlist?
         if ((audioService != null) && isPlayingThisPlaylist()) {
            progressBar.setEnabled(true);

            if (audioService.hasTrack()) {
               // Allocate correct seekbar size
               progressBar.setMax(audioService.getDuration());
               // The title is replaced only when it shows no custom text, so an error or other
               // message set earlier stays. A null title view also counts as needing a refresh.
               if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               // The track position?
               int trackPos = audioService.getCurrentPosition();
               String trackPosMillStr;
               // Update position only if a real trackPos was received
               if (trackPos != -1) {
                  // Update the progress bar
                  progressBar.setProgress(trackPos);
                  trackPosMillStr = TimeFormatter.format(trackPos);
               }
               else {
                  // No known position
                  progressBar.setProgress(0);
                  trackPosMillStr = "0:00";
               }

               setCurrentTimeText(trackPosMillStr);

               int trackLen = audioService.getDuration();
               // A duration of -1 shows as 0:00.
               setTotalTimeText(trackLen != -1 ? TimeFormatter.format(trackLen) : "0:00");

               // Is the track playing?
               if (audioService.isPlaying()) {
                  // Update again in one second hence
                  progressBar.postDelayed(progressUpdater, 1000L);
               }
            } else {
               // No track loaded
               progressBar.setProgress(0);
            }

            // Set seeking behavior
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
               // A new listener is attached on each refresh, replacing the previous one. Only user
               // drags act; progress set by the code reports fromUser as false and is ignored.
               @Override
               public final void onProgressChanged(SeekBar seekBar, int length, boolean fromUser) {
                  // Has the user dragged the seekbar?
                  if (fromUser && (audioService != null)) {
                     // Let service seek to desired point if the service is playing this playlist
                     if (isPlayingThisPlaylist()) {
                        // Checked again because the listener stays attached after the service may
                        // have moved to another playlist; in that case a drag only moves the time
                        // text.
                        audioService.seekTo(length);
                     }

                     setCurrentTimeText(TimeFormatter.format(length));
                  }
               }

               @Override
               public final void onStartTrackingTouch(SeekBar seekBar) {
                  // No implementation needed
               }

               @Override
               public final void onStopTrackingTouch(SeekBar seekBar) {
                  // No implementation needed
               }
            });

            // See if the player is already playing
            updatePlayPauseButtons(audioService.isPlaying());
            return;
         }

         // Disable the bar while nothing of this playlist is playing
         progressBar.setEnabled(false);
         // With nothing from this playlist loaded, the position returns to the start.
         progressBar.setProgress(0);

         updatePlayPauseButtons(false);
         setCurrentTimeText("0:00");
         setTotalTimeText("0:00");
         setTrackTitle(getString(R.string.no_track));
         stopTimeBlink();
         RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   /**
    * The playlist is passed through the manager's static current-playlist slot, which is set
    * before the SAVE action starts. The result arrives as PLAYLIST_SAVED or ERROR.
    */
   private void savePlaylist() {
      Intent pmIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.action.SAVE", (Uri)null, this, Audioplayer_1587329617_749bac6a2c_PlaylistManager.class);
      pmIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587329617_749bac6a2c_playlist.json");
      Audioplayer_1587329617_749bac6a2c_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);
      this.startService(pmIntent);
   }

   /**
    * The icons follow the resolved modes, which put the saved preferences first.
    */
   private void updateModeIcons() {
      this.updateShuffleIcon(this.resolveShuffleMode());
      this.updateRepeatIcon(this.resolveRepeatMode());
   }

   /**
    * Acts only once currentTimeView has been looked up. It then stops the ticks and leaves the
    * text visible, even if a tick had hidden it.
    */
   private void stopTimeBlink() {
      if(this.blinker != null) {
         if(this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   public final void onItemClick(int position) {
      // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
      if(position < 0) {
         return;
      }

      this.playTrackAt(position);
      getAnalyticsEventName();
      getActivityTitleForAnalytics();
   }

   /**
    * Builds the per-track menu. Each entry uses the playlist position as its item id and its
    * action as its group id (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), which
    * onContextItemSelected decodes. An invalid position gets no entries at all.
    */
   @Override
   public final void onCreateItemContextMenu(ContextMenu menu, int position) {
      if(this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
         AudioItem item = this.currentPlaylist.getItem(position);
         if(item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, com.ixlerel.dev467279.app682910.R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(com.ixlerel.dev467279.app682910.R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs a phone radio.
         if(this.ringtoneEnabled && this.hasTelephony()) {
            menu.add(1, position, 0, com.ixlerel.dev467279.app682910.R.string.audio_context_menu_ringtone);
         }

         if(this.notificationSoundEnabled) {
            menu.add(2, position, 0, com.ixlerel.dev467279.app682910.R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmSoundEnabled) {
            menu.add(3, position, 0, com.ixlerel.dev467279.app682910.R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, position, 0, com.ixlerel.dev467279.app682910.R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(com.ixlerel.dev467279.app682910.R.string.Audioplayer_1587329617_749bac6a2c_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Audio";
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
        return false;
   }

   /**
    * The parent activity class names come from a resource array.
    */
   @Override
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(com.ixlerel.dev467279.app682910.R.array.activity_000_classes);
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
    * Request code 50 is the return from the write-settings screen opened by
    * requestWriteSettingsThenSet. If the permission is now held, the stored request continues
    * through setSoundWithPermission, which may still ask for storage access; otherwise the request
    * is dropped.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      if(requestCode == 50) {
         if(this.canWriteSettings()) {
            if(this.pendingRequestCode != -1 && this.pendingTrackType != -1) {
               this.setSoundWithPermission(this.pendingRequestCode, this.pendingTrackType);
            }
         } else {
            this.pendingRequestCode = -1;
            this.pendingTrackType = -1;
         }
      }

      super.onActivityResult(requestCode, resultCode, intent);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onClick(View v) {
      // Handles the control buttons. Play, pause and stop do nothing until the service is bound.
      if(v != null) {
         int id = v.getId();
         int trackIndex;
         Intent intent;
         if(id == com.ixlerel.dev467279.app682910.R.id.play) {
            if(this.audioService != null) {
               // Play hands the playlist over first, then plays its current index, or index 0 when
               // there is no playlist.
               this.audioService.setPlaylist(this.currentPlaylist);
               this.audioService.retryCount = 0;
               intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
               trackIndex = 0;
               if(this.currentPlaylist != null) {
                  trackIndex = this.currentPlaylist.getCurrentIndex();
               }

               intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
               this.startService(intent);
               getAnalyticsEventName();
               getActivityTitleForAnalytics();
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.pause) {
            if(this.audioService != null) {
               intent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.stop) {
            if(this.audioService != null) {
               intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.prev) {
            // With the service on this playlist, the click moves playback. Otherwise only the
            // playlist's own index moves and the list redraws, so the next play starts from the
            // new track. isPlayingThisPlaylist being true implies audioService is non-null.
            if(this.isPlayingThisPlaylist()) {
               intent = new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass());
               this.startService(intent);
            } else if(this.currentPlaylist != null) {
               this.currentPlaylist.previous();
               RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.error_no_playlist, 1).show();
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.next) {
            if(this.isPlayingThisPlaylist()) {
               intent = new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass());
               this.startService(intent);
            } else if(this.currentPlaylist != null) {
               this.currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
               RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.error_no_playlist, 1).show();
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = this.resolveShuffleMode();
            // Any mode other than SEQUENTIAL counts as on, so each click toggles between the two.
            if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
               this.applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(com.ixlerel.dev467279.app682910.R.string.audio_shuffle_is_on));
            } else {
               this.applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(com.ixlerel.dev467279.app682910.R.string.audio_shuffle_is_off));
            }
         } else if(id == com.ixlerel.dev467279.app682910.R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = this.resolveRepeatMode();

            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with its own toast for each step.
            switch(repeatMode) {
            case OFF:
               this.applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(com.ixlerel.dev467279.app682910.R.string.repeating_current_song));
               return;
            case ONE_TRACK:
               this.applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(com.ixlerel.dev467279.app682910.R.string.repeating_all_songs));
               return;
            case ALL_TRACKS:
               this.applyRepeatMode(Playlist.RepeatMode.OFF, this.getString(com.ixlerel.dev467279.app682910.R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * The item id carries the playlist position set when the menu was built, and the group id
    * carries the action. Groups 1–3 need write-settings permission and then storage permission, 4
    * shares, 11–13 download, queue or cancel a cached copy, 14–15 play, 16–18 pause, stop or
    * rewind the current track, 19 deletes the cached file, and 6 opens track info; unknown groups
    * go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(MenuItem menuItem) {
      int index = menuItem.getItemId();
      // -1 means there is no position, so the item is left to the superclass.
      if(index != -1) {
         int groupId = menuItem.getGroupId();
         if(groupId != 6) {
            switch(groupId) {
            case 1:
               if(this.ringtoneEnabled) {
                  if(this.canWriteSettings()) {
                     // The request code doubles as the later permission request code: 1 ringtone,
                     // 2 notification, 3 alarm.
                     this.setSoundWithPermission(1, index);
                  } else {
                     this.requestWriteSettingsThenSet(1, index);
                  }
               }
               break;
            case 2:
               if(this.notificationSoundEnabled) {
                  if(this.canWriteSettings()) {
                     this.setSoundWithPermission(2, index);
                  } else {
                     this.requestWriteSettingsThenSet(2, index);
                  }
               }
               break;
            case 3:
               if(this.alarmSoundEnabled) {
                  if(this.canWriteSettings()) {
                     this.setSoundWithPermission(3, index);
                  } else {
                     this.requestWriteSettingsThenSet(3, index);
                  }
               }
               break;
            case 4:
               if(this.shareEnabled) {
                  Intent shareIntent = null;
                  int errorResId;
                  if(this.currentPlaylist != null) {
                     AudioItem selectedItem = this.currentPlaylist.getItem(index);
                     if(selectedItem != null) {
                        // If the formatted text comes out empty, the app's name is shared instead.
                        String nowPlayingText = this.getNowPlayingText(selectedItem);
                        if(nowPlayingText.length() == 0) {
                           nowPlayingText = this.getString(com.ixlerel.dev467279.app682910.R.string.listening_to, new Object[]{AppHelper.getAppName(this, this.defaultSourceId)});
                        }

                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
                     } else {
                        errorResId = com.ixlerel.dev467279.app682910.R.string.error_could_not_get_selected_item;
                        Toast.makeText(this, errorResId, 1).show();
                     }
                  } else {
                     errorResId = com.ixlerel.dev467279.app682910.R.string.error_no_playlist;
                     Toast.makeText(this, errorResId, 1).show();
                  }

                  if(shareIntent != null) {
                     this.startActivity(shareIntent);
                  }
               }
               break;
            case 11:
               if(this.currentPlaylist != null) {
                  AudioItem downloadItem = this.currentPlaylist.getItem(index);
                  if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                     // PendingIntents are matched without their extras, so a fresh request code
                     // from RequestCodes.next keeps this play intent, with its own track index,
                     // from resolving to one made earlier; the load intent gets its own code for
                     // the same reason.
                     int requestCode = RequestCodes.next();
                     Playlist playlist = this.currentPlaylist;
                     String title = downloadItem.title;
                     // The play intent carries what the service needs to start this track later:
                     // the index, the playlist id, the manager prefix, an optional title, and a
                     // PendingIntent that reloads the saved playlist file.
                     Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", (Uri)null, this, AudioService.class);
                     playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                     playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                     if(playlist != null) {
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", playlist.id);
                     }

                     playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587329617_749bac6a2c_PlaylistManager.getPrefix());
                     if(title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                     }

                     Intent loadIntent = Audioplayer_1587329617_749bac6a2c_PlaylistManager.createLoadIntent(this, "Audioplayer_1587329617_749bac6a2c_playlist.json");
                     playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                     PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                     if(pendingIntent != null) {
                        // A bound cache service downloads directly with the autoplay intent;
                        // otherwise a DOWNLOAD intent starts the service with the same data.
                        if(this.audioCacheService != null) {
                           this.audioCacheService.download(downloadItem.uri, false, true, pendingIntent);
                        } else {
                           Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                           downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", downloadItem.uri);
                           downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                           downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", pendingIntent);
                           this.startService(downloadIntent);
                        }

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                     } else {
                        Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.error_unable_to_start_audio_service, 1).show();
                     }
                  }
               }
               break;
            case 12:
               if(this.currentPlaylist != null) {
                  AudioItem downloadItem = this.currentPlaylist.getItem(index);
                  if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                     // Queues the download without autoplay, either through the bound service or
                     // through a DOWNLOAD intent with AUTOPLAY set to false.
                     if(this.audioCacheService != null) {
                        this.audioCacheService.queueDownload(downloadItem.uri);
                     } else {
                        Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", downloadItem.uri);
                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                     }
                  }
               }
               break;
            case 13:
               if(this.currentPlaylist != null && this.audioCacheService != null) {
                  AudioItem cancelItem = this.currentPlaylist.getItem(index);
                  if(cancelItem != null) {
                     this.audioCacheService.cancelDownload(cancelItem.uri);
                  }
               }
               break;
            case 14:
            case 15:
               this.playTrackAt(index);
               getAnalyticsEventName();
               getActivityTitleForAnalytics();
               break;
            case 16:
               // Acts only when the service holds this playlist and the selected row is its
               // current track.
               if(this.audioService != null && this.currentPlaylist != null
                     && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                  this.audioService.retryCount = 0;
                  this.audioService.setAutoResume(false);
                  Intent pauseIntent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                  this.startService(pauseIntent);
               }
               break;
            case 17:
               if(this.audioService != null && this.currentPlaylist != null
                     && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                  this.audioService.retryCount = 0;
                  this.audioService.setAutoResume(false);
                  Intent stopIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                  this.startService(stopIntent);
               }
               break;
            case 18:
               if(this.audioService != null && this.currentPlaylist != null) {
                  boolean changed = false;
                  // For the current track, the service seeks to 0 and the cached position is
                  // reset. For any other track, only the cached position resets, which needs the
                  // cache service. The list redraws only if something changed.
                  if(this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                     this.audioService.retryCount = 0;
                     this.audioService.setAutoResume(false);
                     this.audioService.seekTo(0);
                     if(this.audioCacheService != null) {
                        this.audioCacheService.setPosition(this.currentPlaylist.getUri(index), 0);
                     }

                     changed = true;
                  } else if(this.audioCacheService != null) {
                     this.audioCacheService.setPosition(this.currentPlaylist.getUri(index), 0);
                     changed = true;
                  }

                  if(changed) {
                     RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
                     if(adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               if(this.currentPlaylist != null) {
                  AudioItem deleteItem = this.currentPlaylist.getItem(index);
                  if(deleteItem != null) {
                     if(this.audioCacheService != null) {
                        this.audioCacheService.deleteCachedFile(deleteItem.uri);
                     } else {
                        Intent deleteIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", deleteItem.uri);
                        this.startService(deleteIntent);
                     }
                  }
               }
               break;
            default:
               return super.onContextItemSelected(menuItem);
            }
         } else if(this.currentPlaylist != null) {
            AudioItem audioItem = this.currentPlaylist.getItem(index);
            if(audioItem != null) {
               this.pendingTrackItem = audioItem;
               this.showDialog(3);
            }
         }

         // Recognized groups are consumed even when their feature switch is off.
         return true;
      }

      return super.onContextItemSelected(menuItem);
   }

   /**
    * Sets up the screen in this order: controls, listeners, list, saved state, auto-play request,
    * then the playlist, audio stream, ads and colors. When the playlist is not expandable it is
    * built here from resources; otherwise it is requested from the manager. If the manager is
    * already busy, its result arrives through the receiver registered in onStart.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
      this.setToolbarTitle(com.ixlerel.dev467279.app682910.R.string.Audioplayer_1587329617_749bac6a2c_activity_title);
      ViewStub controlsStub = (ViewStub)this.findViewById(com.ixlerel.dev467279.app682910.R.id.music_controls);
      if(controlsStub != null) {
         controlsStub.setLayoutResource(com.ixlerel.dev467279.app682910.R.layout.music_controls);
         // With View.NO_ID, the inflated root keeps the id from its own layout.
         controlsStub.setInflatedId(-1);
         if(controlsStub.inflate() == null) {
            controlsStub.setVisibility(View.GONE);
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton controlButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.prev);
      if(controlButton != null) {
         controlButton.setOnClickListener(this);
      }

      controlButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.next);
      if(controlButton != null) {
         controlButton.setOnClickListener(this);
      }

      controlButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_shuffle);
      if(controlButton != null) {
         controlButton.setOnClickListener(this);
      }

      controlButton = (ImageButton)this.findViewById(com.ixlerel.dev467279.app682910.R.id.indicator_repeat);
      if(controlButton != null) {
         controlButton.setOnClickListener(this);
      }

      this.playlistRecycler = (RecyclerView)this.findViewById(com.ixlerel.dev467279.app682910.R.id.recycler);
      // Adapter changes do not resize the RecyclerView itself, so layout passes can skip measuring
      // it.
      this.playlistRecycler.setHasFixedSize(true);
      this.playlistLayoutManager = new LinearLayoutManager(this);
      this.playlistRecycler.setLayoutManager(this.playlistLayoutManager);
      boolean restoreInfo = false;
      if(this.defaultSourceId == -1) {
         this.defaultSourceId = AppHelper.getThemeColor(this);
      }

      if(savedInstanceState != null) {
         // A dialog that was open, or a lookup that was running, counts as info to restore and
         // switches the playlist load below to a maximum age of 0.
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         restoreInfo = this.showingTrackInfo;
         // The keys read here must match those written in onSaveInstanceState.
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if(this.pendingTrackItem != null) {
            restoreInfo = true;
         }

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.refreshSpinnerActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      Intent launchIntent = this.getIntent();
      // Read only on a fresh start, so rotation does not replay the auto-play request.
      if(launchIntent != null && savedInstanceState == null) {
         this.autoPlayTrackIndex = launchIntent.getIntExtra("AutoPlayTrack", -1);
         launchIntent.getBooleanExtra("fromNotification", false);
      }

      this.autoPlayPending = false;
      // A load or expansion that is already under way is not started again; the activity only
      // waits for its broadcast.
      if(!Audioplayer_1587329617_749bac6a2c_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistIsExpandable = Playlist.isExpandable(this, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_types, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_files);
         if(this.playlistIsExpandable) {
            this.needsRefresh = true;
            long maxAgeMillis = 0L;
            if(!this.showingTrackInfo && !restoreInfo) {
               // 86400000 ms is 24 hours.
               maxAgeMillis = 86400000L;
            }

            this.startPlaylistLoad(maxAgeMillis);
         } else {
            // A non-expandable playlist is built synchronously from the resource arrays with the
            // resolved modes and shown at once.
            Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
            playlistBuilder.id = "Audioplayer_1587329617_749bac6a2c/playlist_2";
            playlistBuilder = playlistBuilder.fromResources(this, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_files, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_titles, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_descriptions, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_types);
            playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
            playlistBuilder.shuffleMode = this.resolveShuffleMode();
            playlistBuilder.repeatMode = this.resolveRepeatMode();
            playlistBuilder.ownerClassName = this.getClass().getName();
            this.currentPlaylist = playlistBuilder.build();
            this.refreshPlaylistView();
         }
      } else {
         if(savedInstanceState == null) {
            this.playlistIsExpandable = Playlist.isExpandable(this, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_types, com.ixlerel.dev467279.app682910.R.array.Audioplayer_1587329617_749bac6a2c_track_files);
            this.needsRefresh = this.playlistIsExpandable;
         }

         // Keeps the spinner going for an expansion that started before recreation.
         if(Audioplayer_1587329617_749bac6a2c_PlaylistManager.isExpanding(this)) {
            this.startRefreshSpinner();
         }
      }

      this.setVolumeControlStream(3); // 3 -> AudioManager.STREAM_MUSIC
      LinearLayout adLayout = (LinearLayout)this.findViewById(com.ixlerel.dev467279.app682910.R.id.contentAdLayout);
      AdManager.loadAd(this, adLayout);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }

      // -1 asks applyThemeColors to derive the accent from the toolbar theme; onToolbarSwatchReady
      // may apply a swatch color later.
      this.applyThemeColors(-1);

   }

   /**
    * Dialog 2 shows track info and is filled in onPrepareDialog. Its inflated view is kept in
    * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its children. Dialog 3 is
    * an indeterminate progress dialog whose cancel aborts the running lookup and removes the
    * dialog, so it is rebuilt the next time it is needed.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch(id) {
      case 2:
         // Track info
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
               null);
         dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,
               new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dlg, int which) {
                     // Either way of closing clears showingTrackInfo, so onPrepareDialog stops
                     // filling the dialog and the state is saved as closed.
                     showingTrackInfo = false;
                  }
               }).setOnCancelListener(
               new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(DialogInterface dlg) {
                     showingTrackInfo = false;
                  }
               }).create();
         break;
      case 3:
         // Wait: track info loading...
         ProgressDialog getTrackInfoDlg = new ProgressDialog(this);
         dialog = getTrackInfoDlg;
         getTrackInfoDlg.setMessage(getString(R.string.getting_track_info));
         getTrackInfoDlg.setIndeterminate(true);
         getTrackInfoDlg
               .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(DialogInterface dlg) {
                     if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(3);
                     }
                  }
               });
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /**
    * Share is forced into the toolbar (2 is SHOW_AS_ACTION_ALWAYS), or removed when disabled. The
    * refresh item stays only when needsRefresh is set, and a spinner requested earlier is started
    * now that the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(com.ixlerel.dev467279.app682910.R.menu.audio_list_options_menu, menu);
      if(this.shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(com.ixlerel.dev467279.app682910.R.id.share);
         if(shareItem != null) {
            shareItem.setShowAsAction(2);
            if(shareItem != null) {
               shareItem.setShowAsAction(2);
               shareItem.setIcon(com.ixlerel.dev467279.app682910.R.drawable.ic_share_black_24dp);
            }
         }
      } else {
         menu.removeItem(com.ixlerel.dev467279.app682910.R.id.share);
      }

      if(this.needsRefresh) {
         this.refreshMenuItem = menu.findItem(com.ixlerel.dev467279.app682910.R.id.refresh);
         if(this.refreshSpinnerActive) {
            this.startRefreshSpinner();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(com.ixlerel.dev467279.app682910.R.id.refresh);
      }

      return super.onCreateOptionsMenu(inflater, menu, false);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      LinearLayout adLayout = (LinearLayout)this.findViewById(com.ixlerel.dev467279.app682910.R.id.contentAdLayout);
      AdManager.loadAd(this, adLayout);
   }

   /**
    * Cancels a running lookup and drops the service reference, so late callbacks and broadcasts
    * see no service.
    */
   @Override
   public void onDestroy() {

      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      this.pendingTrackItem = null;
      this.audioService = null;

      super.onDestroy();
   }

   /**
    * Handled items set consumed. Every other item, including the two shuffle items, also goes to
    * the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean consumed = false;
      Playlist.RepeatMode repeatMode;
      Playlist.ShuffleMode shuffleMode;
      Intent intent;
      switch(item.getItemId()) {
         case com.ixlerel.dev467279.app682910.R.id.goto_current_track:
            // This item only reports that there is no current track.
            Toast.makeText(this, com.ixlerel.dev467279.app682910.R.string.no_current_track, 1).show();
            consumed = true;
            break;
         case com.ixlerel.dev467279.app682910.R.id.refresh:
            // The scroll position is saved before expansion, so refreshPlaylistView can restore it
            // when the new playlist arrives.
            this.saveScrollPosition();
            this.expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            consumed = true;
            break;
         case com.ixlerel.dev467279.app682910.R.id.repeat_mode_all:
            // The repeat items are ignored without a playlist.
            if(this.currentPlaylist != null) {
               repeatMode = Playlist.RepeatMode.ALL_TRACKS;
               this.applyRepeatMode(repeatMode, null);
               consumed = true;
            }
            break;
         case com.ixlerel.dev467279.app682910.R.id.repeat_mode_off:
            if(this.currentPlaylist != null) {
               repeatMode = Playlist.RepeatMode.OFF;
               this.applyRepeatMode(repeatMode, null);
               consumed = true;
            }
            break;
         case com.ixlerel.dev467279.app682910.R.id.repeat_mode_single:
            if(this.currentPlaylist != null) {
               repeatMode = Playlist.RepeatMode.ONE_TRACK;
               this.applyRepeatMode(repeatMode, null);
               consumed = true;
            }
            break;
         case com.ixlerel.dev467279.app682910.R.id.share:
            String sendText = "";
            // The share text prefers the service's now-playing text (unless it is no_track)
            // followed by the current item's uri. Without a loaded track it uses the playlist's
            // current item, and with nothing at all it uses the app's name.
            if(this.audioService != null && this.audioService.hasTrack()) {
               String nowPlaying = this.audioService.getNowPlayingText();
               if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(com.ixlerel.dev467279.app682910.R.string.no_track))) {
                  sendText = this.getString(com.ixlerel.dev467279.app682910.R.string.listening_to, new Object[]{nowPlaying});
               }

               AudioItem currentItem = this.audioService.getCurrentItem();
               if(currentItem != null && currentItem.hasUrl()) {
                  if(sendText.length() > 0) {
                     sendText = sendText + " ";
                  }

                  sendText = sendText + currentItem.uri;
               }
            } else if(this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
               sendText = this.getNowPlayingText(this.currentPlaylist.getCurrentItem());
            }

            if(sendText.length() == 0) {
               sendText = this.getString(com.ixlerel.dev467279.app682910.R.string.listening_to, new Object[]{AppHelper.getAppName(this, this.defaultSourceId)});
            }

            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", sendText);
            this.startActivity(intent);
            consumed = true;
            break;
         case com.ixlerel.dev467279.app682910.R.id.shuffle_mode_off:
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            this.applyShuffleMode(shuffleMode, null);
            break;
         case com.ixlerel.dev467279.app682910.R.id.shuffle_mode_on:
            shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            this.applyShuffleMode(shuffleMode, null);
            break;
         case com.ixlerel.dev467279.app682910.R.id.stop:
            if(this.audioService != null) {
               intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
               this.startService(intent);
            }

            consumed = true;
            break;
         default:
            break;
      }

      if(!consumed) {
         consumed = super.onOptionsItemSelected(item);
      }

      return consumed;
   }

   /**
    * The scroll position is saved each time the screen leaves the foreground.
    */
   @Override
   public void onPause() {
      super.onPause();
      this.saveScrollPosition();
      this.retainingInstance = false;
   }

   /**
    * Fills dialog 2 from the trackInfo fields, or starts the lookup for dialog 3. Dialog 2 is
    * filled only while showingTrackInfo is set and its view exists. Each optional section (artist,
    * album, year, stream status, description) has a heading, a divider and a text that are shown
    * or hidden together, depending on whether the text is non-empty.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // track info
         if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            TextView title = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.title_text);
            if(title != null) {
               String titleText = "";
               // An empty title falls back to track_has_no_title.
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText = this.trackInfoTitle;
               } else {
                  titleText = this.getString(com.ixlerel.dev467279.app682910.R.string.track_has_no_title);
               }

               title.setText(titleText);
            }

            View artistHeading = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.description_line);
            TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionTextView != null) {
                  descriptionTextView.setText(this.trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.scrollview);
                  if(scrollView != null) {
                     // Posted so the scroll happens after the new text is laid out, restoring the
                     // offset saved before recreation.
                     scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }

               return;
            }

            if(descriptionHeading != null) {
               descriptionHeading.setVisibility(View.GONE);
            }

            if(descriptionLine != null) {
               descriptionLine.setVisibility(View.GONE);
            }

            if(descriptionTextView != null) {
               descriptionTextView.setVisibility(View.GONE);
            }

            return;
         }

      } else if(id == 3) {
         // wait getting info
         final AudioItem trackItem = this.pendingTrackItem;
         // Dialog 3 starts the lookup for pendingTrackItem each time it is prepared. A live stream
         // gets stream metadata unless its uri equals lastBadHtml, in which case the info shows
         // at once without it. Assets are read through an AssetFileDescriptor, and anything else
         // is looked up by uri.
         if (trackItem != null) {
            if (trackItem.type.isLiveStream()) {
               if (isNewBadHtml(trackItem.uri)) {
                  this.pendingTrackItem = trackItem;
                  StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.LoadListener() {
                     @Override
                     public final void onLoaded(StreamMetadata metadata) {
                        showTrackInfo(trackItem, metadata);
                     }
                  });
                  this.trackInfoTask = streamInfoTask;
                  streamInfoTask.execute(new String[]{trackItem.uri});
                  return;
               }

               this.showTrackInfo(trackItem, StreamMetadata.empty());
               return;
            }

            this.pendingTrackItem = trackItem;
            // Clears the task state at once and posts the dialog swap through mainHandler, keeping
            // the dialog work on the main thread whichever thread calls the listener. An empty
            // title from the lookup falls back to the item's own title.
            TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
               @Override
               public final void onTrackInfo(final String title, final String artist, final String album, final String year) {
                  trackInfoTask = null;
                  pendingTrackItem = null;
                  if (mainHandler != null) {
                     mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                           removeDialog(3);
                           trackInfoTitle = title != null && title.length() > 0 ? title : trackItem.title;
                           trackInfoArtist = artist;
                           trackInfoAlbum = album;
                           trackInfoYear = year;
                           trackInfoShoutcast = "";
                           trackInfoDescription = trackItem.description;
                           trackInfoScrollY = 0;
                           showingTrackInfo = true;
                           showDialog(2);
                        }
                     });
                  }
               }
            };
            if (trackItem.isAsset()) {
               AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
               this.trackInfoTask = assetInfoTask;

               try {
                  String uri = trackItem.uri;
                  // Asset paths are prefixed with the playlist folder when one is set. Example:
                  // folder "audio", uri "a.mp3" → "audio/a.mp3".
                  String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
                  String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                  assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                  return;
               } catch (IOException e) {
                  e.printStackTrace();
                  this.trackInfoTask = null;
                  this.pendingTrackItem = null;
                  if (this.mainHandler != null) {
                     this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                           showTrackInfo(trackItem, null);
                        }
                     });
                  }
                  return;
               }
            }

            UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
            this.trackInfoTask = urlInfoTask;
            urlInfoTask.execute(new String[]{trackItem.uri});
            return;
         }

         // With no pending item, the progress dialog is removed and an error toast is shown.
         if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
               @Override
               public final void run() {
                  removeDialog(3);
                  Toast.makeText(Audioplayer_1587329617_749bac6a2c.this, com.ixlerel.dev467279.app682910.R.string.error_could_not_get_selected_item, 1).show();
               }
            });
         }
      }
   }

   /**
    * Checks the entries in the shuffle and repeat submenus that match the resolved modes.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleMenuItem = menu.findItem(com.ixlerel.dev467279.app682910.R.id.shuffle_mode);
      if(shuffleMenuItem != null) {
         SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
         if(shuffleSubMenu != null) {
            Playlist.ShuffleMode shuffleMode = this.resolveShuffleMode();
            int menuId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL?com.ixlerel.dev467279.app682910.R.id.shuffle_mode_off:com.ixlerel.dev467279.app682910.R.id.shuffle_mode_on;
            MenuItem shuffleOption = shuffleSubMenu.findItem(menuId);
            if(shuffleOption != null) {
               shuffleOption.setChecked(true);
            }
         }
      }

      MenuItem repeatMenuItem = menu.findItem(com.ixlerel.dev467279.app682910.R.id.repeat_mode);
      if(repeatMenuItem != null) {
         SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
         if(repeatSubMenu != null) {
            Playlist.RepeatMode repeatMode = this.resolveRepeatMode();
            // OFF, and any other mode not listed, checks repeat_mode_off.
            int menuId = com.ixlerel.dev467279.app682910.R.id.repeat_mode_off;
            switch(repeatMode) {
            case ONE_TRACK:
               menuId = com.ixlerel.dev467279.app682910.R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               menuId = com.ixlerel.dev467279.app682910.R.id.repeat_mode_all;
               break;
            default:
               break;
            }

            MenuItem repeatOption = repeatSubMenu.findItem(menuId);
            if(repeatOption != null) {
               repeatOption.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Finishes a storage permission request: codes 1, 2 and 3 set a ringtone, a notification sound
    * or an alarm sound (type 4) when the first result is 0 (PERMISSION_GRANTED). The pending
    * request is cleared afterwards in every case, including denials and codes passed to the
    * superclass.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
      case 1:
         if(grantResults.length > 0 && grantResults[0] == 0) {
            this.setAsSound(this.pendingTrackType, 1);
         }
         break;
      case 2:
         if(grantResults.length > 0 && grantResults[0] == 0) {
            this.setAsSound(this.pendingTrackType, 2);
         }
         break;
      case 3:
         if(grantResults.length > 0 && grantResults[0] == 0) {
            this.setAsSound(this.pendingTrackType, 4);
         }
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      this.pendingRequestCode = -1;
      this.pendingTrackType = -1;
   }

   /**
    * For expandable playlists, returning to the screen reloads according to the manager's recorded
    * status: EXPANDED expands again, and SAVED reloads the file with a one-day maximum age. Other
    * statuses do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if(this.playlistIsExpandable) {
         AdManager.refresh();
         PlaylistStatus plistStatus = Audioplayer_1587329617_749bac6a2c_PlaylistManager.readStatus(this);
         if(plistStatus == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(plistStatus == PlaylistStatus.SAVED) {
            this.startPlaylistLoad(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Set when the activity is handing over its instance for a configuration change; onPause resets
    * it.
    */
   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   /**
    * Writes what onCreate restores. The scroll offset is read from the live dialog view only while
    * the dialog is showing; otherwise it is not saved, and onCreate falls back to 0.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(this.pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
      }

      outState.putString("LastBad7Html", this.lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scv = this.trackInfoView.findViewById(com.ixlerel.dev467279.app682910.R.id.scrollview);
         if(scv != null) {
            this.trackInfoScrollY = scv.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinnerActive);
      outState.putBoolean("NeedRefreshAction", this.needsRefresh);
      outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * Binds the player and cache services once per start and registers the three local receivers.
    * Each receiver is registered only while its field is null, and onStop unregisters and nulls
    * each one, so starts and stops stay paired. The controls are refreshed last, with whatever
    * service state is known.
    */
   @Override
   public void onStart() {
      super.onStart();
      this.playerType = PodcastPreferences.getPlayerType(this);
      // When activity starts, initialize states of UI controls from service

      if (!serviceBound && !serviceBinding) {
         // Set before binding, so a second onStart before the connection callback does not bind
         // twice.
         serviceBinding = true;

         // Bind this activity to AudioService
         Intent mIntent = new Intent(
               "com.ixlerel.dev467279.app682910.audio.action.START",
               null, this, AudioService.class);
         mIntent.putExtra(
               "com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
         // BIND_AUTO_CREATE creates the service if it is not running. The cache service is bound
         // in the same step and is unbound with it in onStop.
         bindService(mIntent, playerConnection, Context.BIND_AUTO_CREATE);
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // (Re)connect to local broadcasts
      if (audioReceiver == null) {
         // Listens for each AudioService broadcast that AudioServiceReceiver handles.
         IntentFilter filter = new IntentFilter(
               "com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
         filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
         filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
         filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         audioReceiver = new AudioServiceReceiver();
         if (audioReceiver != null) {
            localBroadcastManager.registerReceiver(audioReceiver, filter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null) {
            localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter pmIntentFilter = new IntentFilter(
               "com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_LOADED");
         pmIntentFilter
               .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         pmIntentFilter
               .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_SAVED");
         pmIntentFilter
               .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         pmIntentFilter
               .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587329617_749bac6a2c.PlaylistManager.broadcast.ERROR");
         pmIntentFilter.addCategory("android.intent.category.DEFAULT");
         playlistManagerReceiver = new PlaylistManagerReceiver();
         if (playlistManagerReceiver != null) {
            localBroadcastManager.registerReceiver(
                  playlistManagerReceiver, pmIntentFilter);
         }
      }

      refreshPlaybackUi();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding. It then
    * cancels the cache sync, unbinds both services, unregisters the receivers, drops cached views
    * and stops the spinner.
    */
   @Override
   public void onStop() {
      super.onStop();
      if(this.playlistIsExpandable && !Audioplayer_1587329617_749bac6a2c_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }

      // Both services are unbound together because onStart binds them together under the same
      // flags.
      if(this.serviceBound || this.serviceBinding) {
         this.unbindService(this.playerConnection);
         this.unbindService(this.cacheConnection);
         this.serviceBound = false;
         this.serviceBinding = false;
      }

      if(this.audioReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
         this.audioReceiver = null;
      }

      if(this.ringtoneReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // The cached views are dropped so later calls look them up afresh.
      this.trackTitleView = null;
      this.progressBar = null;
      this.stopRefreshSpinner();
   }

   /**
    * Called with the toolbar's colors. A swatch other than -1 paints the controls bar, and the
    * text color, which may be -1, is passed on to applyThemeColors.
    */
   @Override
   protected void onToolbarSwatchReady(int toolbarSwatchColor, int toolbarTextColor) {
      if(toolbarSwatchColor != -1) {
         this.toolbarSwatchColor = toolbarSwatchColor;
         LinearLayout ll = (LinearLayout)this.findViewById(com.ixlerel.dev467279.app682910.R.id.music_controls);
         if(ll != null) {
            ll.setBackgroundColor(this.toolbarSwatchColor);
         }
      }

      this.applyThemeColors(toolbarTextColor);
   }

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   protected void setContentView() {
      this.setContentView(com.ixlerel.dev467279.app682910.R.layout.audio_main);
   }
}
