/*
 * Plays a playlist through a bound audio service and shows it as a list with transport controls, a
 * seek bar and a track title that follow the service's broadcasts. onCreate builds the playlist
 * from resource arrays, or asks the playlist manager service to load or expand it and waits for
 * its broadcast. onStart binds the audio and cache services and registers three local receivers;
 * onStop undoes all of it. The connection callbacks and receivers pass currentPlaylist to the
 * service, and updatePlayerUi redraws the controls from service state. Context menu choices go
 * through write-settings and storage permission steps, tracked by pendingType and pendingTrack,
 * before a track becomes a ringtone, notification or alarm sound.
 */
package com.ixlerel.dev467279.app682910;

import android.Manifest;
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
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

////////////////////////////////////////////////////////////////////////////////////////////////////

public class Audioplayer_1587326575_e2e6dc8639 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ItemContextMenuListener {

    /**
     * Background pass that checks the cache service's per-track records against the files on disk
     * and against live playback. It returns true when it made any setStatus call, and
     * onPostExecute then redraws the list. It reads the owning activity's fields directly, so the
     * activity field must be set before execute(), as the cache service connection does.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Owning activity. It is assigned right after construction and before execute(), because
         * doInBackground uses it without a null check.
         */
        Audioplayer_1587326575_e2e6dc8639 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Set to true by every branch that calls setStatus. It is returned boxed as a Boolean,
            // and onPostExecute uses it to decide whether to call notifyDataSetChanged.
            boolean result = false;
            // Local copies of the playlist and audio service references. The whole loop works on
            // the same objects even if the activity reassigns its fields on the main thread in the
            // meantime.
            final Playlist playlist = activity.currentPlaylist;
            final AudioService audioService = activity.audioService;
            if (playlist != null && activity.audioCacheService != null) {
                // When caching is disabled, the file-exists checks below never run. Every cached
                // record is then marked not cached, and every DOWNLOADED record is reset to NONE.
                final boolean cacheSave = CacheSettings.isCacheEnabled();
                // Controls only whether records left in the QUEUED state are sent to queueDownload
                // again.
                final boolean cacheRemove = CacheSettings.isAutoDownloadEnabled();
                // The first branch also reconciles the playback states of records. The else
                // branch, used when no audio service is bound, only checks the files.
                if (audioService != null) {
                    // An item can be the live one only if the service holds this same playlist.
                    // Otherwise currentItem is AudioItem.empty(), and every PLAYING or STREAMING
                    // record below is treated as stale.
                    final boolean isCurrent = playlist.isSamePlaylist(
                            audioService.getPlaylist());
                    final AudioItem currentItem = isCurrent
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    final int count = playlist.size();
                    // Cancellation is checked once per item, so cancel(true) in onStop ends the
                    // pass between items. Statuses already written stay as they are.
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            // The item's uri is the key for every lookup and update in the cache
                            // service.
                            final String key = item.uri;
                            final boolean isAt = item.isSameAs(currentItem);
                            // Items with no cache record skip the file checks, but the block
                            // further down can still give them a playback status.
                            if (activity.audioCacheService.contains(key)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                // A record marked cached is kept only if its file name is
                                // non-empty and the file at getCachedFilePath exists. Otherwise
                                // setStatus(key, false) marks it not cached.
                                if (cacheItem.cached) {
                                    boolean exists = false;
                                    if (cacheSave && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        final File f = new File(activity.audioCacheService.getCachedFilePath(
                                                cacheItem.fileName));
                                        if (f.exists()) {
                                            exists = true;
                                        }
                                    }
                                    if (!exists) {
                                        activity.audioCacheService.setStatus(key, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED record is always rewritten: to cached when its
                                    // file is found, and back to NONE when it is not. result is
                                    // set in both cases.
                                    boolean exists = false;
                                    if (cacheSave && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        final File f = new File(activity.audioCacheService.getCachedFilePath(
                                                cacheItem.fileName));
                                        if (f.exists()) {
                                            exists = true;
                                        }
                                    }
                                    if (exists) {
                                        activity.audioCacheService.setStatus(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                // A QUEUED record is queued again only when auto-download is
                                // enabled and the item is downloadable and not a live stream.
                                final CacheItem.CacheState cacheState = cacheItem.state;
                                if (cacheRemove && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    // A record that still says PLAYING or STREAMING is stale
                                    // unless its item is the service's current item on this
                                    // playlist, so it is set to STOPPED.
                                    if (!isCurrent || !isAt) {
                                        activity.audioCacheService.setStatus(key,
                                                CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current item's status is then taken from the live service:
                            // STREAMING or PLAYING while playing, PAUSED when paused. In any other
                            // state the record stays as set above.
                            if (isCurrent && isAt) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(key,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(key,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    result = true;
                                } else if (audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }

                            }
                        }
                    }
                } else {
                    // Without a bound audio service no item can be current. Only the cached and
                    // DOWNLOADED file checks run; queue and playback states are left alone.
                    final int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String key = item.uri;
                            if (activity.audioCacheService.contains(key)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                if (cacheItem.cached) {
                                    boolean exists = false;
                                    if (cacheSave && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        final File f = new File(activity.audioCacheService.getCachedFilePath(
                                                cacheItem.fileName));
                                        if (f.exists()) {
                                            exists = true;
                                        }
                                    }
                                    if (!exists) {
                                        activity.audioCacheService.setStatus(key, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = false;
                                    if (cacheSave && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        final File f = new File(activity.audioCacheService.getCachedFilePath(
                                                cacheItem.fileName));
                                        if (f.exists()) {
                                            exists = true;
                                        }
                                    }
                                    if (exists) {
                                        activity.audioCacheService.setStatus(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                final AudioCacheService service = activity.audioCacheService;
            }

            // Returned as a Boolean for onPostExecute to read.
            return result;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Runs on the main thread. A cancelled task, a pass that changed nothing, or a missing
            // list view all skip the redraw.
            final Boolean needUpdate = (Boolean) result;
            if (!isCancelled() && needUpdate && activity.recyclerView != null) {
                final RecyclerView.Adapter a = activity.recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() { }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////


    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from the audio service's local broadcasts. Every action is ignored
     * unless the service's playlist is this screen's playlist, so broadcasts about another
     * playlist leave this UI unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of an AudioService.PlaybackState constant.
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException if the extra is missing.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Playing refreshes the bar, title and times through updatePlayerUi, switches
                    // to the pause button, and stops the blinking so the current time stays
                    // visible.
                    case Playing: {
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    }
                    // Paused shows the play button and starts blinking the current-time label. The
                    // blinking continues until a Playing, Preparing or Stopped broadcast calls
                    // resetTitleBlink.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    }
                    // Preparing shows the now-playing text at once and zeroes the bar and the
                    // time, because no position is known yet. The pause button shows because
                    // playback is expected to start.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Stopped zeroes the progress and blanks the title, unless the title already
                    // reads the no-track string; that text is kept.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        if (statusText != null && !statusText.equals(getString(
                                R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change so the row indicators follow the
                // new state.
                final RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra goes straight into the seek bar, whose max updatePlayerUi
                // sets from getDuration. It is also formatted for the current-time label and
                // defaults to 0 when absent.
                if (seekBar != null) {
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying =
                        intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text is blanked
                // instead when the service is Stopped and the title shows something other than
                // no-track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title. A broadcast without the extra changes
                // nothing.
                final String errorMessage =
                        intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Handles the playlist manager's results. A load or an expansion sets the manager's current
     * playlist as currentPlaylist, keeping this screen's repeat and shuffle modes. A load that
     * finds nothing starts an expansion. An expansion error collapses the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
                    action)) {
                // Decided before currentPlaylist is replaced. The service gets the new playlist
                // only if it holds none or already holds this playlist, so a service playing some
                // other playlist is left alone.
                boolean needLoad = false;
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist))) {
                    needLoad = true;
                }
                // The modes come from the preferences, or from the old playlist when no
                // preferences are available. They are copied onto the new playlist so the loaded
                // data does not change what the user picked.
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.ShuffleMode shuffle = getShuffleMode();
                final Playlist p = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    currentPlaylist = p;
                    currentPlaylist.repeatMode = repeat;
                    currentPlaylist.shuffleMode = shuffle;
                    // applyPlaylist moves the service's current index and state onto the new
                    // playlist before refreshList rebinds the adapter and refreshModes repaints
                    // the indicators.
                    applyPlaylist(currentPlaylist);
                    refreshList();
                    refreshModes();
                    // The loaded playlist is written back through the manager's SAVE action.
                    savePlaylist();
                    // needLoad can only be true if audioService was non-null when it was computed,
                    // so no null check is needed here.
                    if (needLoad) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.retryCount = 0;
                    }
                    updatePlayerUi();
                    // updatePlayerUi does not start the blinking, so it is restarted here when the
                    // service is paused on this playlist.
                    if (audioService != null
                            && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action)) {
                // No saved playlist could be loaded, so the track resources are expanded from
                // scratch. The refresh spinner then runs.
                expandPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                    action)) {
                // Handled like a load, except nothing is saved here, because expandPlaylist
                // already asked the manager to save after expanding. The spinner is collapsed
                // whether or not a playlist came back.
                boolean needLoad = false;
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist))) {
                    needLoad = true;
                }
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.ShuffleMode shuffle = getShuffleMode();
                final Playlist p = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    currentPlaylist = p;
                    currentPlaylist.repeatMode = repeat;
                    currentPlaylist.shuffleMode = shuffle;
                    applyPlaylist(currentPlaylist);
                    refreshList();
                    refreshModes();
                    if (needLoad) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.retryCount = 0;
                    }
                }
                hideRefreshAction();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                    action)) {
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.ERROR".equals(
                    action)) {
                final String status = intent.getStringExtra(
                        "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be the name of a PlaylistStatus constant. Only
                    // ERROR_EXPANDING needs handling: it collapses the spinner that expandPlaylist
                    // started.
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////


    private static boolean initialized = true;
    /**
     * One checker shared by all instances. isParentReachable queries it with the material tag.
     */
    private static AndromoActivity.ParentChecker parentChecker = new ParentChecker();

    /**
     * Stays -1 until onCreate resolves it through AppHelper.getThemeColor. It is later passed to
     * getAppName for the share text fallbacks.
     */
    int themeId = -1;

    // player
    private Playlist currentPlaylist;
    private Audioplayer_1587326575_e2e6dc8639.SetRingtoneReceiver ringtoneReceiver;
    private Audioplayer_1587326575_e2e6dc8639.AudioServiceReceiver audioServiceReceiver;
    private Audioplayer_1587326575_e2e6dc8639.PlaylistManagerReceiver playlistManagerReceiver;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    private SeekBar seekBar;
    /**
     * Last title passed to setTrackTitle, kept even when the view is missing. It is saved in the
     * instance state and compared against no-track to decide whether a title may be replaced.
     */
    private String statusText;
    /**
     * A context menu request kept across the permission dialogs and their results. The type is 1,
     * 2 or 3 for ringtone, notification or alarm, and it doubles as the permission request code.
     * The track is a playlist index. Both go back to -1 once the request is done or refused.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private TextView timeTotalView;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    // service
    private AudioService audioService;
    /**
     * bindPending covers the gap between bindService and onServiceConnected. onStart therefore
     * does not bind twice, and onStop still unbinds a binding that has not connected yet.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * When the audio service connects, the UI is refreshed. The service's copy of this playlist is
     * adopted as currentPlaylist, or the service is given currentPlaylist if it holds nothing.
     * Then any pending auto-play request is carried out.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef. The result is checked for null
            // below before it is used.
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlayerUi();
            // A paused service on this playlist must show the blinking time as soon as the screen
            // attaches, the same as after a Paused broadcast.
            if (audioService != null
                    && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }

            // Playlist hand-over needs both a screen playlist and a service. Without either, only
            // the indicators are refreshed.
            if (currentPlaylist != null && audioService != null) {
                final Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0) {
                    // When the service already holds a non-empty copy of the same playlist, that
                    // object replaces currentPlaylist. Screen and service then share one current
                    // index and state, and the adapter is pointed at the shared object.
                    if (currentPlaylist.isSamePlaylist(p)) {
                        currentPlaylist = p;
                        // Every hand-over resets retryCount to 0 and, here, turns auto-resume
                        // off.
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        final PlaylistAdapter a = ((PlaylistAdapter) recyclerView.getAdapter());
                        if (a != null) {
                            a.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    // A missing or empty service playlist is replaced by this screen's playlist. A
                    // non-empty playlist that is a different one is left playing untouched.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }
                // autoPlayTrack comes from the AutoPlayTrack extra of the launching intent and is
                // used once; it takes precedence over autoPlayFirst. Unlike refreshList, this path
                // plays without checking whether the service is busy.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            refreshModes();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }

    };

    // cache service
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Binds the download and cache service. On connect it prepares this screen's cache file and
     * starts a CacheSyncTask. On disconnect it clears the bound flag and the cache session.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(
                final ComponentName className,
                final IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            // The records of the shared audio_cache.dat file are merged before the service
            // switches to this screen's own cache file. The sync task then works on the records of
            // that file.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1587326575_e2e6dc8639_cache.dat");
            // A new sync task starts on every connection. onStop cancels it and drops the
            // reference.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587326575_e2e6dc8639.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            cacheServiceBound = false;
            cacheSession = null;
        }
    };
    private CacheSession cacheSession;
    private CacheSyncTask cacheSyncTask;


    /**
     * When set, the first track (index 0) plays once both the playlist and the service are
     * available. onCreate sets it to false.
     */
    private boolean autoPlayFirst;
    /**
     * Track index to play once playlist and service are ready; -1 means none. It is read from the
     * launch intent only on a fresh start.
     */
    private int autoPlayTrack = -1;
    /**
     * True when the track resources describe a playlist that the manager service must expand. It
     * decides whether onStop saves and onRestart reloads. It is kept in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Whether the refresh menu item is kept. It is set when the playlist is expandable and is kept
     * in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Set by showRefreshAction when no menu exists yet, so onCreateOptionsMenu expands the refresh
     * item once the menu is built. Cleared by hideRefreshAction.
     */
    private boolean startProgressWhenReady;
    /**
     * Refresh menu item whose action view is expanded during expansion and collapsed afterwards.
     * It is null whenever the menu has no refresh entry.
     */
    private MenuItem refreshItem;
    private int displayRotation = -1;

    // handler
    private final Handler handler = new Handler();

    // blinking current time
    private boolean titleVisible = false;

    // preferences
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    /**
     * Keys in the preference file returned by getPrefs. The values stored are enum constant names,
     * which valueOf turns back into modes.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    // context menu and share action
    private boolean showRingtoneOption = true;
    /**
     * All context menu options start enabled. onCreateItemContextMenu and onContextItemSelected
     * both check these flags, and the ringtone entry also requires telephony.
     */
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;

    // initial settings
    private static final String KEY_PLAYLIST = "Audioplayer_1587326575_e2e6dc8639/playlist_0";

    // list
    protected RecyclerView recyclerView;
    /**
     * Created in onCreate. The scroll position is saved and restored through it, and every use
     * checks it for null first.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Set when the activity hands over its non-configuration instance, and cleared in onPause.
     */
    private boolean retainingInstance;

    // music controls
    private ImageButton playButton, pauseButton;
    /**
     * Overwritten by applyToolbarColor when the toolbar theme resolves. Primary tints play, pause,
     * prev, next and the time labels. Secondary tints the shuffle and repeat indicators when they
     * are inactive.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;

    // track info
    int trackInfoScrollY;
    /**
     * Text shown by the track-info dialog (id 2). It is kept in the saved state so the dialog can
     * be rebuilt after recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    /**
     * True while the info dialog is showing. The dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) is showing. If it is found
     * in the saved state, onCreate treats the info flow as active.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Running info query. It is cancelled from the progress dialog's cancel handler and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated content of dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    private Toast toast = null;
    /**
     * Compared against a stream uri by isNewHtml; when they are equal, the stream metadata query
     * is skipped. It is saved and restored with the instance state.
     */
    volatile String lastBad7Html;

    /**
     * Each run flips the current-time label between visible and invisible, which makes a paused
     * track's time blink. resetTitleBlink stops it and makes the label visible again.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {

        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (titleVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }

    });


    ////////////////////////////////////////////////////////////////////////////////////////////////


    private String buildListeningText(final AudioItem item) {
        // Builds share text from the title, then artist, album and year in parentheses, then the
        // uri when the item has one. Example: title Song, artist A, year 1999 and uri u give "Song
        // (A, 1999) u". An untitled item uses the bare uri. A null item gives an empty string. The
        // text is passed to the listening_to template.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    // The artist comes first when present. Without an artist the album comes
                    // first. The year always comes last and gets a comma only when something
                    // precedes it, so year alone gives "Song (1999)".
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty in this branch, so a space always separates it from the
                // appended uri.
                text = item.hasUrl()
                        ? (title.length() > 0 ? title + " " : title) + item.uri
                        : title;
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared parentChecker, with the material tag, whether the parent activity can be
        // reached.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1587326575_e2e6dc8639_activity_title);
    }

    /**
     * Names of the activity classes that can act as parent, read from the activity_000_classes
     * string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(
                R.array.activity_000_classes);
    }

    /**
     * Lower-cases the type name and appends _event, giving audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    // preferences

    private SharedPreferences getPrefs() {
        // Shuffle and repeat modes live in this named private file. It is separate from
        // getPreferences, which holds the list position and the player state.
        return getSharedPreferences(
                "com.ixlerel.dev467279.app682910.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * A missing key gives OFF. A stored name that is not a RepeatMode constant makes valueOf
     * throw. The result is null only if getPrefs returned null.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.RepeatMode.valueOf(
                    prefs.getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name()));
        }
        return result;
    }

    /**
     * A missing key gives SEQUENTIAL. An unknown stored name makes valueOf throw. The result is
     * null only if getPrefs returned null.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.ShuffleMode.valueOf(
                    prefs.getString(PLAYLIST_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    /**
     * Whenever preferences are available, the saved or default preference decides. Only when they
     * are not does it fall back to the playlist, then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = getSavedRepeatMode();
        if (repeat == null) {
            if (currentPlaylist != null) {
                repeat = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Works like getRepeatMode: the preference first, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = getSavedShuffleMode();
        if (shuffle == null) {
            if (currentPlaylist != null) {
                shuffle = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Records the request as pending, then applies it at once if storage write permission is held.
     * Otherwise it requests that permission with the sound type as request code, showing a
     * rationale dialog first when the platform asks for one. onRequestPermissionsResult then
     * finishes the request.
     */
    private void setSoundWithPermission(final int type, final int index) {
        pendingType = type;
        pendingTrack = index;
        final int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an AlertDialog asking for permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog,
                                                      final int which) {
                                // OK requests the permission and keeps the pending request for the
                                // result callback. Cancel, or any other button, clears it.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Yes
                                        ActivityCompat.requestPermissions(Audioplayer_1587326575_e2e6dc8639.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingType = -1;
                                        pendingTrack = -1;
                                        break;
                                    }
                                    default: {
                                        pendingType = -1;
                                        pendingTrack = -1;
                                        break;
                                    }
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                        });
            } else {
                // Request the permission.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Types 1, 2 and 3 map to the RingtoneManager ringtone, notification and alarm types.
            // Any other value sets nothing, but the pending request is still cleared.
            switch (type) {
                case 1: {
                    setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setTrackAs(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Applies the mode to the service and the playlist, repaints the indicator and saves the mode
     * with a synchronous commit. The message is shown as a toast only if it is non-empty, so menu
     * callers pass null.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeat, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeat;
        }
        updateRepeatIndicator(repeat);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeat.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Turning shuffle on reshuffles this screen's playlist. The service's playlist is reshuffled
     * only when hasSameOrder says its order differs from the screen's, so the screen and service
     * are not shuffled separately when their orders already match. Turning shuffle off only
     * changes the mode.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffle, final String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist sp = null;
        if (audioService != null) {
            sp = audioService.getPlaylist();
        }
        // The service may hold a different object than currentPlaylist, so its mode is set
        // separately.
        if (sp != null) {
            sp.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                if (currentPlaylist == null || !sp.hasSameOrder(currentPlaylist)) {
                    sp.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffle);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, shuffle.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // save/restore

    private void restoreListPosition() {
        // Reads the index saved by saveListPosition from the activity's own preferences, 0 when
        // none is stored. The list scrolls there only if the layout manager exists.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int offset = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(offset);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when no row is fully visible. It also stores the
     * playlist's player state and current index when a playlist exists. Nothing is written before
     * layoutManager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION comes back when no row is fully visible, for example when a single tall
            // row fills the list.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // current

    private void playTrack(final int index) {
        // Moves the playlist's index first, so even when nothing plays, the list shows the chosen
        // row as current. The item is fetched through the adapter, so recyclerView must have an
        // adapter for playback to start.
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        final PlaylistAdapter a =
                (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item =
                a != null ? (AudioItem) a.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached view makes updatePlayerUi take the title from the service again
            // instead of keeping the old one.
            trackTitleView = null;
            // If not bound yet, binding with the same intent makes onServiceConnected refresh the
            // UI later. Otherwise the refresh happens now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerUi();
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // AndromoActivity Overrides
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() { }

    /**
     * Builds the controls and list, restores the dialog and refresh state, and then either builds
     * the playlist from resources at once or asks the manager to load it and waits for its
     * broadcast.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // player
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587326575_e2e6dc8639_activity_title);

        // inflate music controls
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        // With NO_ID as the inflated id, the inflated root keeps the id from the music_controls
        // layout instead of taking the stub's id. If inflation returns nothing, the stub is
        // hidden.
        if (musicControlsStub != null)  {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // play and pause are cached in fields because updatePlayPauseButtons toggles them often.
        // The other buttons only need their click listener.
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
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // list

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size tells the list that adapter changes do not resize it, so
        // notifyDataSetChanged calls do not trigger a layout of the list's own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // track info
        if (themeId == -1) {
            themeId = AppHelper.getThemeColor(this);
        }
        // When the saved state holds an item being fetched, the info flow is treated as active.
        // That changes the maximum age given to the playlist load below.
        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is put back at once so it survives recreation before the service
            // reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // player

        final Intent intent = getIntent();
        // The auto-play extra applies only on a fresh start, not when the activity is recreated
        // from saved state.
        if (intent != null && savedInstanceState == null) {
                autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
                intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // If the manager is already loading or expanding, this screen waits for that broadcast and
        // does not start another request.
        if (!Audioplayer_1587326575_e2e6dc8639_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587326575_e2e6dc8639_track_types,
                    R.array.Audioplayer_1587326575_e2e6dc8639_track_files);
            // An expandable playlist is loaded from the manager's file, accepting one up to
            // 24*60*60*1000 = 86,400,000 ms old. While track info is showing or being fetched, 0
            // is passed as the maximum age instead.
            if (playlistExpandable) {
                needRefreshAction = true;
                startPlaylistLoad(!showingTrackInfo && !showTrackInfo ? 24 * 60 * 60 * 1000 : 0);
            } else {
                // A playlist that needs no expansion is built synchronously from the resource
                // arrays. It uses the id, mode and owner settings that expandPlaylist also uses.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = KEY_PLAYLIST;
                final Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_files,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_titles,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_descriptions,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                currentPlaylist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // While the manager is busy, a fresh start works out again whether the playlist is
            // expandable, while a recreated activity keeps the restored flags. The spinner is
            // shown only while an expansion is in progress.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_types,
                        R.array.Audioplayer_1587326575_e2e6dc8639_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1587326575_e2e6dc8639_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // set volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initialize content ad layout
        final LinearLayout contentAdContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad into its container at creation. onDelayedAdLoad loads it again
        // later.
        AdManager.loadAd(this, contentAdContainer);

        // remember screen rotation
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        // The rotation at creation is kept in displayRotation. The call to applyToolbarColor with
        // -1 that follows takes the control colors from the toolbar theme.
        if (d != null) {
            displayRotation = d.getRotation();
        }

        // initialize music controls
        applyToolbarColor(-1);
    }

    /**
     * Binds both services once per start and registers the receivers that onStop unregisters, then
     * draws the controls. Before the service connects, that drawing takes the disabled no-track
     * path.
     */
    @Override
    public void onStart() {
        super.onStart();

        // player
        playerMode = PodcastPreferences.getPlayerType(this);

        // service
        if (!serviceBound && !bindPending) {
            // The audio and cache services are bound in the same step, and onStop unbinds both
            // under the same condition. The START intent names the audio service class explicitly.
            bindPending = true;
            final Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START",
                    null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Binding the cache service leads to cacheServiceConnection, which prepares the cache
            // file and starts the sync task.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // broadcast receiver
        if (audioServiceReceiver == null) {
            // Each receiver is registered only when its field is null. onStop unregisters it and
            // sets the field to null, which lets the next onStart register it again.
            final IntentFilter f = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            f.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            f.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            f.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                    new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, f);
            }
        }

        // ringtone helper broadcast receiver
        if (ringtoneReceiver == null) {
            final IntentFilter f = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, f);
            }
        }

        // playlist manager
        if (playlistManagerReceiver == null) {
            final IntentFilter f2 = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f2.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f2.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f2.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f2.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.broadcast.ERROR");
            f2.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Audioplayer_1587326575_e2e6dc8639.PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, f2);
            }
        }

        // Draws the controls from whatever is bound now. onServiceConnected draws them again once
        // the service attaches.
        updatePlayerUi();
    }

    /**
     * Saves an expandable playlist, cancels the sync task, unbinds both services, unregisters the
     * receivers and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // player
        if (playlistExpandable) {
            // Saving is skipped while the manager is already saving or expanding, so the requests
            // do not overlap.
            if (!Audioplayer_1587326575_e2e6dc8639_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // cancel(true) lets the loop in doInBackground stop at its next item, and onPostExecute is
        // not called for a cancelled task.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // service
        if (serviceBound || bindPending) {
            // Both connections are unbound under the condition that bound them. audioService and
            // audioCacheService keep their references after this.
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            bindPending = false;
        }

        // broadcast receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // ringtone helper broadcast receiver
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // playlist manager
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so setTrackTitle and updatePlayerUi look them up again
        // after the next start.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh spinner and clears startProgressWhenReady, so a stopped screen
        // does not bring the spinner back when it returns.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {

        // A still-running info query is cancelled, and the in-flight item and service reference
        // are dropped before the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position each time the screen leaves the foreground, and clears
        // retainingInstance.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning to an expandable playlist, EXPANDED status starts a new expansion and
        // SAVED status starts a load accepting files up to a day old. Other statuses do nothing
        // here.
        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the track-info flow, the titles and the refresh flags so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing. Otherwise the key is
        // left out and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that an instance is being handed over across a configuration change. onPause
        // clears the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Dialog 2 shows track info; its OK and cancel both clear showingTrackInfo. Dialog 3 is an
     * indeterminate progress dialog shown while the info loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // The view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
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
            case 3: {
                final ProgressDialog b = new ProgressDialog(this);
                b.setMessage(getString(R.string.getting_track_info));
                b.setIndeterminate(true);
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        // Cancelling the progress dialog stops the running query and removes the
                        // dialog, so a later request creates a new one. When no task is running,
                        // nothing is cleared.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = b;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * For dialog 2 it fills the fields from the trackInfo strings. For dialog 3 it starts the
     * query whose result later replaces dialog 3 with dialog 2.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Every section (artist, album, year, stream stats, description) shows its heading,
        // divider and text only when its text is non-empty. Otherwise all three are set to GONE.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or missing title shows the track_has_no_title string, so the title
                    // line is never blank.
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a post so it runs after layout.
                        // This happens only when there is a description.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams query stream metadata, asset items read their file descriptor, and
            // other items go through UrlInfoTask. Every task reports through showTrackInfo.
            if (gettingTrackInfoItem != null) {
                if (gettingTrackInfoItem.type.isLiveStream()) {
                    // A live stream whose uri equals lastBad7Html is not queried. It goes straight
                    // to the info dialog with empty metadata.
                    if (isNewHtml(gettingTrackInfoItem.uri)) {
                        final AudioItem item = gettingTrackInfoItem;
                        final StreamInfoTask.LoadListener b =
                                new StreamInfoTask.LoadListener() {
                            @Override
                            public final void onLoaded(final StreamMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }
                        };
                        gettingTrackInfoItem = item;
                        final StreamInfoTask task = new StreamInfoTask(b);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(gettingTrackInfoItem, StreamMetadata.empty());
                    }
                } else {
                    final AudioItem item = gettingTrackInfoItem;
                    final StreamInfoTask.LoadListener b =
                            new StreamInfoTask.LoadListener() {
                        @Override
                        public final void onLoaded(final StreamMetadata metadata) {
                            showTrackInfo(item, metadata);
                        }
                    };
                    gettingTrackInfoItem = item;
                    if (item.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(b);
                        trackInfoTask = task;
                        try {
                            // Asset paths are relative to the playlist folder when one is set.
                            // Example: folder audio and uri a.mp3 give audio/a.mp3.
                            String path = item.uri;
                            final String d = currentPlaylist != null ? currentPlaylist.folder : null;
                            if (d != null && !"".equals(d)) {
                                path = d + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (final IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        trackInfoTitle = item.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = getString(
                                                R.string.metadata_could_not_get_info);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                            return;
                        }
                    } else {
                        final UrlInfoTask task = new UrlInfoTask(b);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no item to query, the progress dialog is removed and a short toast is
                // shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                            Toast.makeText(Audioplayer_1587326575_e2e6dc8639.this,
                                    R.string.metadata_could_not_get_info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater m = getMenuInflater();
        m.inflate(R.menu.audio_list_options_menu, menu);
        // When enabled, share is always shown in the action bar with the share icon; otherwise it
        // is removed from the menu.
        if (showShareAction) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refreshItem is kept only when a refresh action applies. If showRefreshAction ran before
        // the menu existed, startProgressWhenReady makes the spinner start now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(m,
                menu,
                false);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                // The entry for the current mode is checked each time the menu opens, so a change
                // made with the indicator buttons shows up here.
                final int checkedId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(checkedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                }
                MenuItem item = repeatMenu.findItem(checkedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop is sent as an intent carrying the service's stop action, like the other
            // transport commands.
            case R.id.stop: {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.share: {
                // The text comes from what the service is playing, from any playlist, followed by
                // the source url. Otherwise it comes from the current item of this screen's
                // playlist, and otherwise from the app name. Example: now playing X with url u
                // gives the listening_to text for X, a space, then u.
                String listeningText = "";
                if (audioService != null
                        && audioService.hasTrack()) {
                    final String trackTitle =
                            audioService.getNowPlayingText();
                    if (trackTitle != null
                            && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem source;
                    if ((source = audioService.getCurrentItem()) != null) {
                        if (source.hasUrl()) {
                            if (listeningText.length() > 0) {
                                listeningText += " ";
                            }
                            listeningText += source.uri;
                        }
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    listeningText = buildListeningText(currentPlaylist.getCurrentItem());
                }
                // defaults
                if (listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to,
                            AppHelper.getAppName(this, themeId));
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // The shuffle entries change the mode but leave handled false, so the call also
            // reaches super.onOptionsItemSelected.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            // The repeat entries apply only when a playlist exists. Otherwise the selection falls
            // through to super.
            case R.id.repeat_mode_all: {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // Always shows the no_current_track toast, whatever the playback state.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            }
        }
        if (handled || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Request 50 is the write-settings screen opened by requestWriteSettingsPermission. If the
        // permission is now held, the pending request resumes through setSoundWithPermission;
        // otherwise it is dropped.
        if (requestCode == 50) {
            if (!canWriteSettings()) {
                pendingType = -1;
                pendingTrack = -1;
            } else {
                if (pendingType != -1 && pendingTrack != -1) {
                    setSoundWithPermission(pendingType, pendingTrack);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Codes 1 to 3 are the sound types that setSoundWithPermission used as request codes. A
        // grant applies the pending track. The pending pair is cleared in every case, including
        // codes that go to super.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingType = -1;
        pendingTrack = -1;
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands the screen's playlist to the service and starts it at the playlist's
                // current index, or at 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.retryCount = 0;

                    final Intent intent = new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", currentPlaylist != null
                            ? currentPlaylist.getCurrentIndex()
                            : 0);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, prev and next go to the service. Otherwise
                // only the screen playlist's index moves and the list redraws, and nothing starts
                // playing.
                if (isCurrentPlaylistPlaying()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        final RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    final Intent intent = new Intent(audioService.getNextAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE from the mode getShuffleMode reports,
                // with a toast naming the new state.
                final Playlist.ShuffleMode shuffle = getShuffleMode();
                final Playlist.ShuffleMode newShuffleMode;
                final String shuffleMessage;
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    shuffleMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    shuffleMessage = getString(R.string.audio_shuffle_is_off);
                }

                setShuffleMode(newShuffleMode, shuffleMessage);
            } else if (id == R.id.indicator_repeat) {
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.RepeatMode newRepeatMode;
                final String repeatMessage;
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step with
                // its own toast.
                switch (repeat) {
                    case OFF: {
                        newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                        repeatMessage = getString(
                                R.string.repeating_current_song);
                        break;
                    }
                    case ONE_TRACK: {
                        newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        repeatMessage = getString(
                                R.string.repeating_all_songs);
                        break;
                    }
                    case ALL_TRACKS: {
                        newRepeatMode = Playlist.RepeatMode.OFF;
                        repeatMessage = getString(
                                R.string.repeat_is_off);
                        break;
                    }
                    default: {
                        newRepeatMode = null;
                        repeatMessage = null;
                        break;
                    }
                }
                if (newRepeatMode != null) {
                    setRepeatMode(newRepeatMode, repeatMessage);
                }
            }
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon, and OFF and ALL_TRACKS show the plain repeat icon.
     * ALL_TRACKS and ONE_TRACK end tinted primary and OFF tinted secondary, because the
     * setColorFilter after the switch sets the tint that stays.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeat) {
        final ImageView iv =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            int color =
                    secondaryColor;
            switch (repeat) {
                case OFF: {
                    iv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                }
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * One listener serves OK and Cancel and tells them apart by the which argument. Back or an
     * outside tap goes to cancelListener instead.
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        final android.support.v7.app.AlertDialog.Builder b =
                new android.support.v7.app.AlertDialog.Builder(
                        this);
        b.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors, Mutators, Initializers & General Stuff
    ////////////////////////////////////////////////////////////////////////////////////////////////


    private void applyToolbarColor(int newColor) {
        // -1 means take primary from the toolbar theme's background. If the theme attribute does
        // not resolve, primaryColor keeps its previous value.
        if (newColor == -1) {
            final int themeRes = ThemeUtils.resolveResourceId(this,
                    R.attr.toolbar_theme);
            if (themeRes != 0) {
                newColor = ThemeUtils.getPrimaryColor(
                        ThemeUtils.getBackgroundColor(this, themeRes));
                primaryColor = newColor;
            }
        } else {
            primaryColor = newColor;
        }
        // Secondary is derived from the theme background and primary. Without the theme attribute
        // it equals primary.
        secondaryColor = primaryColor;
        final int themeRes = ThemeUtils.resolveResourceId(this,
                R.attr.toolbar_theme);
        if (themeRes != 0) {
            secondaryColor =
                    ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, themeRes),
                            primaryColor);
        }
        // play, pause, prev, next and both time labels take primary; the shuffle and repeat
        // indicators take secondary.
        ImageView iv;
        iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(primaryColor);
        }
        final TextView timeCurrentTextView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentTextView != null) {
            timeCurrentTextView.setTextColor(primaryColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeTotalTextView = (TextView) findViewById(R.id.time_total);
        if (timeTotalTextView != null) {
            timeTotalTextView.setTextColor(primaryColor);
        }
    }

    /**
     * The swatch's primary becomes the background of the controls bar. Its secondary becomes the
     * controls' primary tint through applyToolbarColor, and a -1 there falls back to the theme
     * colors.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            final LinearLayout musicControlsLayout =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(secondaryColor);
    }

    /**
     * Checks whether the service holds this screen's playlist, not whether audio is playing: it is
     * true while paused or stopped too. Almost every service command and broadcast handler depends
     * on it.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null
                && currentPlaylist != null
                && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Collapsing the action view ends the spinner. Clearing the flag keeps a later rebuilt menu
     * from starting it again.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    private void showRefreshAction() {
        // If the menu is not built yet, the flag makes onCreateOptionsMenu expand the item later.
        startProgressWhenReady = refreshItem == null;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Info task callbacks end here. The fields are cleared at once, and the dialog switch from 3
     * to 2 is posted to the handler so it runs after the current callback returns.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    applyTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null uri that differs from lastBad7Html. null never counts as new.
     */
    private boolean isNewHtml(final String html) {
        boolean result = false;
        if (html != null) {
            if (!html.equals(lastBad7Html)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Fills the dialog strings. Artist, album and year are always cleared, and the description
     * always comes from the item.
     */
    void applyTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        if (metadata == null ||
                metadata == StreamMetadata.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            final String sep = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after two line separators. Example:
            // Radio and Tune give Radio, a blank line, then Tune.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + sep + sep + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            final StringBuilder sb = new StringBuilder();
            final Resources res = this.getResources();
            String status;
            // A non-zero status reads as online. The listener counts and the bitrate follow, one
            // line each, with no separator after the last line.
            if (metadata.status != 0) {
                status = res.getString(R.string.metadata_status_online);
            } else {
                status = res.getString(R.string.metadata_status_offline);
            }
            sb.append(status).append(sep);
            String tmpl = res.getString(R.string.metadata_current_listeners,
                    metadata.currentListeners,
                    metadata.uniqueListeners);
            sb.append(tmpl).append(sep);
            tmpl = res.getString(R.string.metadata_peak_listeners,
                    metadata.peakListeners);
            sb.append(tmpl).append(sep);
            tmpl = res.getString(R.string.metadata_max_listeners,
                    metadata.maxListeners);
            sb.append(tmpl).append(sep);
            tmpl = res.getString(R.string.metadata_bitrate,
                    metadata.bitrate);
            sb.append(tmpl);
            trackInfoShoutcast = sb.toString();
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Stops blinking and makes the current-time label visible again, so the label is not left
     * hidden mid-blink. It does nothing until the label has been looked up.
     */
    private void resetTitleBlink() {
        if (blinkController != null && timeCurrentView != null) {
            blinkController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones only, that the device has telephony. Each
     * failure shows its own toast. If all pass, SetRingtoneService starts with the item, the
     * folder and the RingtoneManager type.
     */
    private void setTrackAs(final int index, final int type) {
        boolean accessAllowed = false;
        if (hasExternalStorageAccess()) {
            accessAllowed = true;
        }
        if (accessAllowed) {
            if (currentPlaylist != null) {
                AudioItem d = null;
                if (currentPlaylist.isValidIndex(index)) {
                    d = currentPlaylist.getItem(index);
                }
                if (d != null) {
                    if (!d.type.isLiveStream()) {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            final Intent intent = new Intent(Audioplayer_1587326575_e2e6dc8639.this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", d);
                            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(Audioplayer_1587326575_e2e6dc8639.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Needs storage in the MEDIA_MOUNTED state; a read-only mount does not count.
     */
    private static boolean hasExternalStorageAccess() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as
        // none.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Before Android M there is no runtime write-settings grant, so writing is treated as allowed.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * Negative positions, such as NO_POSITION, are ignored. Any other position starts that track
     * through playTrack.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu, int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            final AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
                // share) and item ids the row position. onContextItemSelected reads both back. The
                // info entry appears only when the item exists.
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Devices without telephony get no ringtone entry. setTrackAs applies the same rule
            // again.
            if (showRingtoneOption) {
                if (hasTelephony()) {
                    menu.add(1, position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (showNotificationOption) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the row position given when the entry was created, and the group id picks
        // the action. Unknown groups and NO_POSITION go to super.
        final int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            final int type = item.getGroupId();
            switch (type) {
                case 6: {
                    if (currentPlaylist != null) {
                        final AudioItem d = currentPlaylist.getItem(position);
                        if (d != null) {
                            gettingTrackInfoItem = d;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 1: {
                    if (showRingtoneOption) {
                        // Ringtone, notification and alarm first need write-settings. Without it,
                        // the request waits for the settings screen result. With it, the storage
                        // permission step comes next.
                        if (canWriteSettings()) {
                            setSoundWithPermission(1,
                                    position);
                        } else {
                            requestWriteSettingsPermission(
                                    1, position);
                        }
                    }
                    break;
                }
                case 2: {
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(
                                    2, position);
                        } else {
                            requestWriteSettingsPermission(
                                    2, position);
                        }
                    }
                    break;
                }
                case 3: {
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3,
                                    position);
                        } else {
                            requestWriteSettingsPermission(
                                    3, position);
                        }
                    }
                    break;
                }
                // Shares the built listening text for that row. A missing playlist or item shows a
                // toast instead of starting the share.
                case 4: {
                    if (showShareOption) {
                        Intent intent = null;
                        if (currentPlaylist != null) {
                            final AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                String listeningText = buildListeningText(audioItem);
                                if (listeningText.length() == 0) {
                                    listeningText = getString(R.string.listening_to,
                                            AppHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // download and play when done
                case 11: {
                    // Builds a play intent for this track and playlist, wraps it in a
                    // PendingIntent together with one that reloads the saved playlist file, and
                    // passes it along with the download. The track then plays when its download
                    // finishes. Without a bound cache service, the same request goes out as a
                    // DOWNLOAD intent.
                    if (currentPlaylist != null) {
                        final AudioItem d = currentPlaylist.getItem(position);
                        if (d != null) {
                            if (d.isDownloadable() && !d.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(). PendingIntent matching ignores extras, so a
                                // shared code could reuse an earlier intent.
                                final int requestCode = RequestCodes.next();
                                final Playlist currentPlaylist = this.currentPlaylist;
                                final String title = d.title;
                                final Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                                        null,
                                        Audioplayer_1587326575_e2e6dc8639.this,
                                        AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                                }
                                final Intent loadIntent = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.createLoadIntent(
                                        Audioplayer_1587326575_e2e6dc8639.this,
                                        "Audioplayer_1587326575_e2e6dc8639_playlist.json");
                                // The reload intent lets the service load the playlist from this
                                // screen's JSON file by itself when it later plays the track.
                                final PendingIntent pendingLoadIntent = PendingIntent.getService(
                                        Audioplayer_1587326575_e2e6dc8639.this,
                                        RequestCodes.next(),
                                        loadIntent, 0);
                                playIntent.putExtra(
                                        "com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                                        pendingLoadIntent);
                                final PendingIntent pendingIntent = PendingIntent.getService(
                                        Audioplayer_1587326575_e2e6dc8639.this,
                                        requestCode, playIntent, 0);
                                if (pendingIntent != null) {
                                    // A bound cache service takes the download directly. Otherwise
                                    // an intent carries the uri, the autoplay flag and the play
                                    // PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(d.uri, false, true, pendingIntent);
                                    } else {
                                        final Intent downloadIntent =
                                                new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                                        null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI",
                                                d.uri);
                                        downloadIntent.putExtra(
                                                "com.ixlerel.dev467279.app682910.extra.AUTOPLAY",
                                                true);
                                        downloadIntent.putExtra(
                                                "com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                                                pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(Audioplayer_1587326575_e2e6dc8639.this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }
                    break;
                }
                // download without playing
                case 12: {
                    // Only downloadable, non-live items are queued. A bound service is called
                    // directly; otherwise an intent with autoplay false is sent.
                    if (currentPlaylist != null) {
                        final AudioItem d = currentPlaylist.getItem(position);
                        if (d != null && d.isDownloadable() && !d.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(d.uri);
                            } else {
                                final Intent intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI",
                                        d.uri);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service. Without one this choice does nothing.
                case 13: {
                    if (currentPlaylist != null && audioCacheService != null) {
                        final AudioItem d = currentPlaylist.getItem(position);
                        if (d != null) {
                            audioCacheService.cancelDownload(d.uri);
                        }
                    }
                    break;
                }
                // Both of these entries simply play the row through playTrack.
                case 14:
                case 15: {
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                // pause
                case 16: {
                    // Acts only when this row is the service's current track on this playlist.
                    // Rows from another playlist, or other rows, are ignored.
                    if (audioService != null && currentPlaylist != null) {
                        if (
                                currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
                                        currentPlaylist.isCurrentIndex(position)
                                ) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // stop
                case 17: {
                    // Same check as pause: only the row the service is on in this playlist can be
                    // stopped.
                    if (audioService != null && currentPlaylist != null) {
                        if (
                                currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
                                        currentPlaylist.isCurrentIndex(position)
                                ) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // reset position
                case 18: {
                    // When the row is the service's current track, the service seeks to 0 and the
                    // stored cache position is reset as well. Any other row only has its stored
                    // position reset, which needs a bound cache service.
                    if (audioService != null && currentPlaylist != null) {
                        boolean needUpdate = false;
                        if (
                                currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
                                        currentPlaylist.isCurrentIndex(position)
                                ) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(currentPlaylist.getUri(position),
                                        0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(currentPlaylist.getUri(position),
                                    0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            final RecyclerView.Adapter a = recyclerView.getAdapter();
                            if (a != null) {
                                a.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // delete cached file
                case 19: {
                    // A bound cache service deletes directly. Otherwise a DELETE intent carries
                    // the uri to the service.
                    if (currentPlaylist != null) {
                        final AudioItem d = currentPlaylist.getItem(position);
                        if (d != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(d.uri);
                            } else {
                                final Intent intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI",
                                        d.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Records the request as pending and asks for confirmation before leaving the app for the
     * system write-settings screen.
     */
    private void requestWriteSettingsPermission(final int type, final int item) {
        pendingType = type;
        pendingTrack = item;
        // Show an AlertDialog asking for permission.
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        switch (which) {
                            // OK opens the write-settings screen for this package with request
                            // code 50, which onActivityResult checks. Cancel, other buttons and
                            // back clear the pending request.
                            case DialogInterface.BUTTON_POSITIVE: {
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                                startActivityForResult(intent,
                                        50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                            }
                            default: {
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    private void savePlaylist() {
        // Places currentPlaylist in the manager's static slot before starting the SAVE action, so
        // the manager finds it there under the given file name.
        final Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1587326575_e2e6dc8639_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587326575_e2e6dc8639_playlist.json");
        Audioplayer_1587326575_e2e6dc8639_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Places in the manager a playlist built with only id, source, modes and owner, then asks it
     * to expand the four track resource arrays and save afterwards. The spinner runs until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1587326575_e2e6dc8639_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = KEY_PLAYLIST;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1587326575_e2e6dc8639_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587326575_e2e6dc8639_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587326575_e2e6dc8639_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587326575_e2e6dc8639_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587326575_e2e6dc8639_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587326575_e2e6dc8639_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Asks the manager to load this screen's JSON file if it is no older than maxAge milliseconds.
     * The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1587326575_e2e6dc8639_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587326575_e2e6dc8639_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and later only swaps its playlist, then restores the
     * scroll position. A pending auto-play runs only if the service is stopped, or paused on
     * another playlist, so it does not interrupt this playlist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    currentPlaylist,
                    R.layout.audio_list_row_audioplayer_1587326575_e2e6dc8639));
        } else {
            final PlaylistAdapter a =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (a != null) {
                a.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        // Auto-play needs both a playlist and a bound service; otherwise the request stays pending
        // for onServiceConnected. autoPlayTrack is used up here even when the service is busy.
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean currentPlaylistPlaying = currentPlaylist.isSamePlaylist(
                        audioService.getPlaylist());
                if (
                        audioService.isStopped() ||
                                (audioService.isPaused() && !currentPlaylistPlaying)
                        ) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                final boolean currentPlaylistPlaying = currentPlaylist.isSamePlaylist(
                        audioService.getPlaylist());
                if (
                        audioService.isStopped() ||
                                (audioService.isPaused() && !currentPlaylistPlaying)
                        ) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Repaints both indicators from getShuffleMode and getRepeatMode.
     */
    private void refreshModes() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * One Toast object is reused, so quick toggles replace the text shown instead of queuing
     * several toasts.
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
     * Accepts only the three RingtoneManager types. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        int id = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                id = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                id = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                id = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return getString(id);
    }

    /**
     * statusText is updated even when the view cannot be found, so the title can still be saved
     * and compared.
     */
    private void setTrackTitle(final String song) {
        statusText = song;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(song);
        }
    }

    /**
     * Looks up the total-time label once and caches it. Nothing is shown if the layout lacks it.
     */
    private void setTotalTime(final String total) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(total);
        }
    }

    /**
     * The same cached label is what blinkController shows and hides.
     */
    private void setCurrentTime(final String position) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(position);
        }
    }

    /**
     * Zeroes the bar and the current time. The total time and the title are left unchanged.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * While playing, it reads the position once a second and schedules itself again; it stops once
     * the service is no longer playing. A position of -1 is passed to the bar, which clamps
     * progress to its range, and the label shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        final String time = TimeFormatter.format(pos);
                        setCurrentTime(time);
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Looks up the seek bar again on every call. When the service holds this playlist, the bar is
     * enabled, scaled to the track duration and given a drag listener, the title and times are
     * filled, and polling starts if playing. Otherwise everything resets to no-track and the list
     * redraws.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null
                && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the view was dropped, when
                    // none is set, or when it shows no-track. Otherwise an error or status message
                    // stays on screen.
                    if (trackTitleView == null ||
                            (statusText == null ||
                                    statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int pos =
                            audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String time = TimeFormatter.format(pos);
                        setCurrentTime(time);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int len = audioService.getDuration();
                    String len2;
                    if (len != -1) {
                        len2 = TimeFormatter.format(len);
                    } else {
                        len2 = "0:00";
                    }
                    setTotalTime(len2);

                    // The first poll runs one second after this call.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                                  final boolean fromUser) {
                        // Only user drags seek, and only while this playlist still holds the
                        // service. The time label follows the thumb either way.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            final String time = TimeFormatter.format(progress);
                            setCurrentTime(time);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTitleBlink();
                final RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pause shows only when playing is true and the service holds this playlist; otherwise play
     * shows. Exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isCurrentPlaylistPlaying();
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
        if (pauseButton != null)  {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Carries the service's position over to a newly loaded playlist. When the service holds a
     * playlist that matches currentPlaylist, or the same logical playlist in another object, the
     * new playlist gets the service's player state and replaces it in the service. A different
     * logical playlist leaves the service untouched.
     */
    void applyPlaylist(final Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist sp = audioService.getPlaylist();
            if (sp != null) {
                Playlist.prepare();
                if (!sp.matches((Object) currentPlaylist)) {
                    if (sp.isSamePlaylist(playlist)) {
                        // Find the current item index
                        int idx = sp.getCurrentIndex();
                        // The service's own index is used only if its item equals the service's
                        // current item. Otherwise the current item is searched for in the new
                        // playlist, first by item and then by uri.
                        if (idx == -1 || !AudioItem.areSame(sp.getItem(idx),
                                audioService.getCurrentItem())) {
                            AudioItem found = audioService.getCurrentItem();
                            if (found != null) {
                                idx = playlist.indexOf(found);
                                // try looking by key (media uri)
                                if (idx == -1) {
                                    idx = playlist.indexOfUri(found.uri);
                                }
                            } else {
                                idx = -1;
                            }
                        }
                        // An index that was not found (-1) leaves the new playlist's index as it
                        // was.
                        if (playlist.isValidIndex(idx)) {
                            playlist.setCurrentIndex(idx);
                        }
                    } else {
                        return;
                    }
                }
                // Copy the player state to the newer playlist
                playlist.playerState = audioService.getState();
            }
            // Reached when the service had no playlist or held a matching one. The new playlist
            // replaces it and the retry count starts again at 0.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
        }
    }

    /**
     * SEQUENTIAL resets the icon and tints it secondary. SHUFFLE keeps the current icon and tints
     * it primary, so only the color shows the mode is on.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffle) {
        final ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            int color;
            switch (shuffle) {
                case SEQUENTIAL: {
                    ib.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                }
                case SHUFFLE: {
                    color = primaryColor;
                    break;
                }
                default: {
                    ib.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}
