/*
 * Shows a playlist in a RecyclerView and drives playback through a bound AudioService, while a
 * bound AudioCacheService supplies the download and cache state of each row. onCreate builds the
 * playlist straight from resource arrays, or asks the PlaylistManager service to load or expand
 * it; PlaylistManagerReceiver then adopts the shared result and hands it to the audio service.
 * onStart binds both services and registers local broadcast receivers, and onStop undoes all of
 * this and saves the playlist. When the audio service connects, the activity and the service
 * settle on one playlist instance, and CacheSyncTask then brings each row's cache status into line
 * with the files on disk and with current playback. Transport buttons, row clicks and context-menu
 * items send intents to the services, and AudioServiceReceiver feeds state and position changes
 * back into the seek bar, the time labels and the title.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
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
 * Serves as the click listener for the transport and mode buttons and as the adapter's row-click
 * and context-menu listener; refreshPlaylistView passes this instance to the PlaylistAdapter
 * constructor three times to fill those roles.
 */
public class Audioplayer_1607202178_83f4b3b9d1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    private static boolean isFirstLaunch = true;
    /**
     * Static, so every instance of the activity shares one checker; isParentReachable queries it
     * with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Holds the last swatch colour from onToolbarSwatchReady, used as the background of the music
     * controls bar; a swatch value of -1 leaves it unchanged.
     */
    private int toolbarColor;
    /**
     * Holds the last text passed to setTrackTitle, even when the title view could not be found. It
     * is saved as "StatusText", and several places compare it with the no_track string to decide
     * whether a new now-playing text may replace it.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared in onDestroy; it stays null until the asynchronous
     * bind completes, which is why nearly every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Becomes true when the cache service connects and false on disconnect.
     */
    private boolean cacheServiceBound;
    /**
     * May be null when the cache service is not bound; the download, download-and-play and delete
     * actions then fall back to starting AudioCacheService with an explicit intent instead of
     * calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * A new task is created on each cache-service connection. onStop cancels it and drops the
     * reference, so a cancelled task never reaches the adapter.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated by onCreateDialog(2); onSaveInstanceState reads the scroll offset of its scroll
     * view while the dialog is showing.
     */
    private View trackInfoView;
    /**
     * Together with the strings below, holds the content of the track info dialog, so that
     * onPrepareDialog(2) can render it and the dialog survives recreation through the saved-state
     * keys of the same names.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The row whose details are being fetched while progress dialog 3 is up. A non-null value
     * restored in onCreate counts as a pending lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info lookup. Every listener returns early when this is null, which is how
     * cancelling the progress dialog discards late results.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Uri of the last live stream whose lookup gave no metadata; isNewBadHtml uses it to skip a
     * second network fetch for the same stream. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays call for a PlaylistManager load or expand rather than a direct
     * build. It gates the save in onStop and the reload in onRestart, and it is kept in the saved
     * state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshPlaylistView or service connection starts track 0 and clears the
     * flag; autoplay of a given track takes priority over it.
     */
    private boolean refreshPending;
    private boolean retainingInstance;

    /**
     * The list and its layout manager are created in onCreate; saveListState and
     * restoreListScrollPosition use the layout manager to persist the first visible row.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action from the options menu. It is null until onCreateOptionsMenu runs, and
     * stays null when needRefreshAction is false, so spinner requests can arrive before it exists.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner should be running but had no menu item to expand yet.
     * onCreateOptionsMenu checks it and starts the spinner, and it is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressRunning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible. It is cleared by the dialog's OK
     * button or by cancelling, and is restored in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * The activity's current playlist. It can be replaced by the service's own instance on
     * connection, or by the PlaylistManager's shared playlist after a load or expand broadcast, so
     * code must not hold on to an old reference.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    /**
     * These views are found lazily and cached. onStop and playTrackAt clear some of them so that
     * the next lookup finds the current view again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Stays -1 until onCreate fills it from AppHelper.getThemeColor; it is later passed to
     * AppHelper.getAppName for the fallback share text.
     */
    int stationIndex = -1;

    /**
     * The permission request code in progress (1 ringtone, 2 notification, 3 alarm), or -1 when
     * nothing is pending. It is kept so that an asynchronous permission or settings result can
     * finish the job.
     */
    private int pendingRequestCode = -1;
    /**
     * Despite its name, holds the playlist row index given as the second argument of the
     * permission helpers; setAsRingtoneOrAlert later uses it as that index. -1 means nothing is
     * pending.
     */
    private int pendingRingtoneType = -1;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a new message replaces the text of the one shown instead of queueing
     * another.
     */
    private Toast toast = null;
    /**
     * Initial tint until applyThemeColors runs; activeColor tints enabled controls and
     * inactiveColor tints the shuffle and repeat indicators when they are off.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * serviceBound is set only on connection, while bindingPending is set as soon as bindService
     * is called. Together they stop onStart from binding twice, and onStop unbinds if either is
     * set.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;

    /**
     * Switches that decide which items onCreateItemContextMenu adds and which groups
     * onContextItemSelected acts on.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareOption = true;

    /**
     * Phase of the blink: when true, the next tick shows currentTimeView; when false, it hides it.
     */
    private boolean trackTitleVisible = false;

    /**
     * Created with the activity, on the main thread; task callbacks post dialog changes through it
     * so that they run on the UI thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * The "AutoPlayTrack" intent extra, read only on a fresh start. It is used once by
     * onServiceConnected or refreshPlaylistView, whichever has both a playlist and a service
     * first, and is then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Runs on each (re)connection to AudioService and reconciles the activity's playlist with the
     * one the service already holds before any autoplay starts.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder carries a reference to the service; what get() returns may be null, so
            // the code below checks audioService again before using it.
            ServiceBinder serviceBinder = (ServiceBinder) service;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;

            // Update the playback UI with the information from the service.
            updatePlaybackUi();

            // If the service is paused on this same playlist, the current-time label starts
            // blinking to show the paused state.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }

            // When the service already holds a non-empty playlist that matches, the activity
            // adopts the service's instance, so the adapter and the service share one object and
            // one current index. Otherwise the service is given the activity's playlist. In both
            // cases the retry count is reset to 0 and auto-resume is turned off.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        // The adapter is switched to the service's instance as well, so the row
                        // highlighting follows the index the service advances.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }

                // Autoplay runs after the reconciliation so that playTrackAt works on the final
                // playlist. refreshPending is cleared too, because an explicit track overrides the
                // start-at-0 request.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }

            // The indicators are redrawn here because the effective modes can now fall back to the
            // playlist or to the service.
            updateShuffleIndicator(getEffectiveShuffleMode());
            updateRepeatIndicator(getEffectiveRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * When AudioCacheService connects, the cache data is put in order and then one CacheSyncTask
     * pass brings the rows up to date.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            // cacheServiceBound is set before the cache calls below run.
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheServiceBound = true;
            // The merge runs before the switch, and the sync task starts only after both, so its
            // contains and getItem lookups run against the switched file.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1607202178_83f4b3b9d1_cache.dat");
            // The task gets the activity through a field rather than a constructor; onPreExecute
            // copies the rows on the main thread before the background pass starts.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1607202178_83f4b3b9d1.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSession = null;
        }
    };

    // Toggles the visibility of the current time while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Until currentTimeView has been looked up by setCurrentTimeText, the ticks do
            // nothing.
            if (currentTimeView != null) {
                if (trackTitleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipping after each tick alternates the label: hidden, shown, hidden, and so on.
                // stopTitleBlink forces it back to visible.
                trackTitleVisible = !trackTitleVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it is playing and moves the seek bar and time label.
     * The chain ends on its own once playback stops or once onStop nulls seekBar.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            // The guards end the chain: after onStop sets seekBar to null, the next run returns
            // without posting again.
            if (audioService == null) return;
            if (seekBar == null) return;

            int msec = audioService.getCurrentPosition();
            // The service reports -1 when it has no position; the label then shows 0:00.
            if (msec != -1) {
                seekBar.setProgress(msec);
                setCurrentTimeText(formatTime(msec));
            } else {
                seekBar.setProgress(msec);
                setCurrentTimeText("0:00");
            }
            // Posting through the seek bar keeps the update on the UI thread. Only a playing
            // service reschedules, so updatePlaybackUi or a Playing state broadcast must start it
            // again after a pause.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Compares each playlist row's cache record with the files on disk and with what the service
     * is playing now. It returns true when any status was written, so that onPostExecute redraws
     * the list just once.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Set by cacheServiceConnection before execute(); every phase reaches the activity's
         * services and playlist through it.
         */
        Audioplayer_1607202178_83f4b3b9d1 activity;
        AudioItem[] items;

        @Override
        protected final void onPreExecute() {
            // The rows are copied on the main thread, where the playlist is replaced or shuffled.
            if (activity.playlist != null) {
                // Rows for which getItem returns null stay null in the copy, and doInBackground
                // skips them.
                items = new AudioItem[activity.playlist.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = activity.playlist.getItem(i);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Object[] params) {
            // Becomes true whenever a setStatus call is made, and becomes the task's result.
            boolean bool = false;
            if ((items != null) && (activity.audioCacheService != null)) {
                // autoGetCover holds CacheSettings.isCacheEnabled(). When it is false, the file
                // check below is skipped, so every cached or downloaded row is marked as not
                // cached. saveControlMode holds isAutoDownloadEnabled() and controls re-queueing.
                boolean autoGetCover = CacheSettings.isCacheEnabled();
                boolean saveControlMode = CacheSettings.isAutoDownloadEnabled();
                AudioItem currentTrack;
                int audioItemSize;
                // Read once, as onDestroy clears the field while this may still run.
                AudioService service = activity.audioService;
                if (service != null) {
                    // If the service holds another playlist, the rows are compared with an empty
                    // item, so no row is treated as the current track, and any PLAYING or
                    // STREAMING row is set to STOPPED.
                    boolean matchPlaylist = activity.playlist.isSamePlaylist(service.getPlaylist());
                    if (matchPlaylist) {
                        currentTrack = service.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    audioItemSize = items.length;
                    for (int i = 0; i < audioItemSize; i++) {
                        // Checking cancellation on each row lets onStop's cancel(true) end a long
                        // pass early; onPostExecute then skips the redraw.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = items[i];
                        if (audioItem != null) {
                            String fileUri = audioItem.uri;
                            boolean matchCurrentTrack = audioItem.isSameAs(currentTrack);
                            if (activity.audioCacheService.contains(fileUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fileUri);
                                // A row marked cached whose file is missing (or any cached row
                                // when caching is off) is set back to not cached.
                                if (cacheItem.cached) {
                                    if (!(autoGetCover && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setStatus(fileUri, false);
                                        bool = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoGetCover && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setStatus(fileUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.NONE);
                                    }
                                    bool = true;
                                }
                                // The state is read from the CacheItem fetched above, before any
                                // setStatus call on this pass.
                                CacheItem.CacheState cacheItemState = cacheItem.state;
                                // With auto-download on, QUEUED rows are handed back to the
                                // download queue, but only downloadable items that are not live
                                // streams.
                                if ((saveControlMode) && (cacheItemState == CacheItem.CacheState.QUEUED)) {
                                    if ((audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((cacheItemState == CacheItem.CacheState.PLAYING)
                                        || (cacheItemState == CacheItem.CacheState.STREAMING)) {
                                    if ((!matchPlaylist) || (!matchCurrentTrack)) {
                                        activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.STOPPED);
                                        bool = true;
                                    }
                                }
                            }
                            // The current track takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. Any other service state
                            // leaves the row as it is.
                            if ((matchPlaylist) && (matchCurrentTrack)) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.PLAYING);
                                    }
                                    bool = true;
                                } else if (service.isPaused()) {
                                    activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.PAUSED);
                                    bool = true;
                                }
                            }
                        }
                    }

                } else {
                    // Without an audio service, only the file-existence checks run; no playback
                    // states are written.
                    audioItemSize = items.length;
                    for (int i = 0; i < audioItemSize; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = items[i];
                        if (audioItem != null) {
                            String fileUri = audioItem.uri;
                            if (activity.audioCacheService.contains(fileUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fileUri);
                                if (cacheItem.cached) {
                                    if (autoGetCover && activity.cachedFileExists(cacheItem.fileName)) {
                                        // Both continue statements skip the change flag below, so
                                        // rows that did not change do not trigger a redraw.
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(fileUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoGetCover && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setStatus(fileUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fileUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                bool = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return bool;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A task cancelled by onStop returns here and leaves the adapter alone.
            if (isCancelled()) return;
            // The adapter is redrawn only when at least one status was written.
            if ((result) && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds share text as "title (artist, album, year) uri", passed through the listening_to
     * format. For example, title Song, no artist, album A and year 1999 give "Song (A, 1999)",
     * followed by the uri when hasUrl() is true.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        // Without a title, the uri alone is used; a null item, or one with no title and no uri,
        // puts an empty string into the format.
        if ((item != null) && (item.title != null) && (item.title.length() > 0)) {
            nowPlayingText = item.title;
            String sourceName = item.artist;
            boolean sourceExists = (sourceName != null) && (sourceName.length() > 0);
            String mediaGenre = item.album;
            boolean genreExists = (mediaGenre != null) && (mediaGenre.length() > 0);
            String mediaLanguage = item.year;
            boolean languageExists = (mediaLanguage != null) && (mediaLanguage.length() > 0);
            // The parentheses appear only when at least one of the three parts is present, and
            // commas go only between parts that are present.
            if (sourceExists || genreExists || languageExists) {
                nowPlayingText += " (";
                if (sourceExists) {
                    nowPlayingText += sourceName;
                    if (genreExists) {
                        nowPlayingText += ", " + mediaGenre;
                    }
                    if (languageExists) {
                        nowPlayingText += ", " + mediaLanguage;
                    }
                } else {
                    if (genreExists) {
                        nowPlayingText += mediaGenre;
                        if (languageExists) {
                            nowPlayingText += ", " + mediaLanguage;
                        }
                    } else {
                        if (languageExists) {
                            nowPlayingText += mediaLanguage;
                        }
                    }
                }
                nowPlayingText += ")";
            }
            // A space separates the uri from the text before it.
            if (item.hasUrl()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.uri;
            }
        } else if ((item != null) && (item.uri != null) && (item.uri.length() > 0)) {
            nowPlayingText = item.uri;
        }
        // Both the row share and the toolbar share go through this format, so the listening_to
        // string must take a single argument.
        return getString(R.string.listening_to, new Object[]{nowPlayingText});
    }

    /**
     * Sets a track as ringtone (request 1), notification (2) or alarm (3), which map to the types
     * 1, 2 and 4 that getRingtoneTypeLabel accepts. The pending fields are stored first so that
     * onRequestPermissionsResult can finish the job after the system dialog.
     */
    private void requestStoragePermissionAndSet(int requestCode, int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        // With permission already granted, the item is set at once and the pending state is
        // cleared.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    setAsRingtoneOrAlert(ringtoneType, 1 /*Ringtone*/);
                    break;
                case 2:
                    setAsRingtoneOrAlert(ringtoneType, 2 /*Notification*/);
                    break;
                case 3:
                    setAsRingtoneOrAlert(ringtoneType, 4 /*Alarm*/);
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        } else {
            // If the system wants a rationale, a yes/no dialog is shown first. Yes requests the
            // permission with the stored request code; no or cancel clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE /*-1*/:
                                        ActivityCompat.requestPermissions(Audioplayer_1607202178_83f4b3b9d1.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE /*-2*/:
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        return;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
                return;
            }
            // The result arrives in onRequestPermissionsResult under this same request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist if it is newer than
     * maxAgeMillisecs. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * which PlaylistManagerReceiver handles.
     */
    private void loadPlaylistIfStale(long maxAgeMillisecs) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202178_83f4b3b9d1_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Shows a live stream's details. It may be called from a lookup callback, so the dialog work
     * is posted to the main-thread handler. The task fields are cleared first, so later callbacks
     * see them as gone.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds it again and runs onPrepareDialog with the new pending
                    // item.
                    removeDialog(3);
                    String metadataText = "";
                    // Without usable metadata, only the item title shows, and the station block
                    // stays empty, which onPrepareDialog hides.
                    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
                        trackInfoTitle = item.title;
                    } else {
                        String newLine = System.getProperty("line.separator");
                        // Example: station "Radio X" playing "Song Y" gives a title of "Radio X",
                        // two line breaks, then "Song Y".
                        trackInfoTitle = ((metadata.getSongTitle().length() > 0)
                                ? item.title + newLine + newLine + metadata.getSongTitle() : item.title);
                        // A status of 0 reads as offline; any other value reads as online.
                        String status = getString(metadata.status == 0 ? R.string.metadata_status_offline
                                : R.string.metadata_status_online);
                        String currentListeners = getString(R.string.metadata_current_listeners,
                                new Object[]{metadata.currentListeners, metadata.uniqueListeners});
                        String peakListeners = getString(R.string.metadata_peak_listeners,
                                new Object[]{metadata.peakListeners});
                        String maxListeners = getString(R.string.metadata_max_listeners,
                                new Object[]{metadata.maxListeners});
                        String bitrate = getString(R.string.metadata_bitrate,
                                new Object[]{metadata.bitrate});
                        metadataText = status + newLine + currentListeners + newLine + peakListeners
                                + newLine + maxListeners + newLine + bitrate;
                    }
                    trackInfoShoutcast = metadataText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Remembering the stream's uri makes isNewBadHtml skip the network next time
                    // and show the empty result at once.
                    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise the
     * service resolves the name to a path, which is checked on disk.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachedFilePath(path)).exists();
    }

    /**
     * Used for the seek bar labels; positions are in milliseconds.
     */
    private static String formatTime(int msec) {
        return TimeFormatter.format(msec);
    }

    // Hands the new playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is not the activity's current one, the new playlist
                // is handed over only if it is logically the same; otherwise the method returns,
                // and the service keeps playing its own list.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The saved index is stale if it is -1 or no longer points at the service's
                    // current item. The item is then searched for in the new list, first by
                    // identity and then by uri. Example: a track moved from row 2 to row 5 after a
                    // reload is found at 5.
                    if (currentTrackIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(audioItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // If the track was not found, the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's playback state is copied into the new playlist, and saveListState
                // later stores it as "playerState".
                newPlaylist.playerState = audioService.getState();
            }
            // This also runs when the service had no playlist, in which case the new one is handed
            // over with no index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    // =============================================================================================
    // Android Events
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The order matters: views and the list are set up before any path that calls
        // refreshPlaylistView, and saved state is read before deciding how the playlist is
        // obtained.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607202178_83f4b3b9d1_activity_title);
        // The controls layout is inflated from its stub once; NO_ID leaves the inflated root's own
        // id in place, and the stub is hidden if inflation returns nothing.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Each control is optional in the layout, so a listener is attached only when the view
        // exists.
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
        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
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

        // setHasFixedSize lets the list skip a full relayout when the adapter's contents change,
        // which the many notifyDataSetChanged calls rely on.
        recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only while still -1, so an existing value is kept.
        if (stationIndex == -1) {
            stationIndex = AppHelper.getThemeColor(this);
        }

        boolean trackInfoPending;
        // A track info dialog counts as pending if it was showing or if a lookup was in flight;
        // this later forces a fresh playlist load.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The last title is put back at once, before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // The autoplay extra is honoured only on a fresh start, so a rotation does not restart
        // playback.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            boolean fromNotification = intent.getBooleanExtra("fromNotification",
                    false);
        }
        refreshPending = false;
        // If the manager is idle, an expandable playlist is reloaded from its saved JSON. The
        // maximum age is 86400000 ms (24 hours), or 0 when a track info dialog is showing or
        // pending.
        if (!Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607202178_83f4b3b9d1_track_types,
                    R.array.Audioplayer_1607202178_83f4b3b9d1_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With a maximum age of 0, the saved file is never fresh enough; with 24 hours, a
                // file saved an hour ago is used as it is.
                loadPlaylistIfStale((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
            } else {
                // A playlist that needs no expanding is built straight from the resource arrays.
                // Since neither playlist nor service exists yet, the effective modes come from the
                // preferences or from the defaults.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1607202178_83f4b3b9d1/playlist_16";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_files,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_titles,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_descriptions,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getEffectiveShuffleMode();
                resourceBuilder.repeatMode = getEffectiveRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // While the manager is busy, expandability is worked out again only on a fresh start;
            // after recreation, the restored flags are kept. The spinner is shown if an expand is
            // running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_types,
                        R.array.Audioplayer_1607202178_83f4b3b9d1_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The manager's own status decides whether the spinner is needed, since the expand may
            // have started before this instance existed.
            boolean refreshing = Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.isExpanding(this);
            if (refreshing) {
                startRefreshSpinner();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 means no swatch colour yet, so applyThemeColors derives the colours from the toolbar
        // theme.
        applyThemeColors(-1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int selectedColor) {
        // -1 means no swatch; only the indicator colours are then derived again.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(selectedColor);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound under the same guard; bindingPending is set before the bind
        // returns, and onStop clears both flags.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
            // The START intent tells AudioService which player type to use: 0, the value the play
            // requests in this activity also send.
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered with LocalBroadcastManager, so it hears only in-process
        // broadcasts. The null check prevents a second registration, and onStop unregisters the
        // receiver and sets it back to null.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            intentFilter
                    .addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(
                        setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
                    .addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver,
                        intentFilter);
            }
        }

        // This runs before the connection callback, so with no service it shows the stopped state;
        // onServiceConnected refreshes the UI again.
        updatePlaybackUi();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position and the playlist state are written to the activity's private
        // preferences on every pause.
        saveListState();

        retainingInstance = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The item is stored only while a lookup is in flight, so onCreate can tell a pending
        // lookup from none.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored value is saved.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause sets the
        // flag back to false.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The sync task is cancelled before unbinding, so it does not keep working on a cache
        // service that is being released.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding is valid even when only bindingPending is set, because bindService was already
        // called.
        if (serviceBound || bindingPending) {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            bindingPending = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these views stops the progress updater and makes the next lookups find the
        // views again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return, an expandable playlist is expanded again if the manager last finished an
        // expand, or reloaded if the copy it last saved is older than 24 hours.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the task makes any callback that still arrives return early.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        // CacheSyncTask reads this field once into a local variable, so a pass that is still
        // running is not affected by it being cleared.
        audioService = null;

        super.onDestroy();
    }

    // =============================================================================================
    // App-Specific
    // =============================================================================================

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607202178_83f4b3b9d1_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean isParentReachable() {
        // Uses the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Null or empty messages are ignored; otherwise the single reused Toast shows the new text.
     */
    private void showToast(String message) {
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
     * Yes and no share one click listener, which tells them apart by the which argument; back or
     * touching outside goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, buttonClickListener)
                .setNegativeButton(android.R.string.no, buttonClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private SharedPreferences getPlayerPreferences() {
        // A named preferences file with mode 0 (private), where the repeat and shuffle choices are
        // stored.
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", 0);
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            // With OFF as the default, a missing key gives OFF. An unknown stored name makes
            // valueOf throw IllegalArgumentException.
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    // Returns the saved repeat mode, else the playlist's, else the audio service's repeat mode.
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            // Since the saved mode is set whenever the preferences exist, these fallbacks apply
            // only when getSharedPreferences returns null.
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

    // Returns the saved shuffle mode, else the playlist's, else the audio service's shuffle mode.
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            // The mode goes to the service, the playlist, the indicator and the preferences;
            // commit writes synchronously.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        // Choosing SHUFFLE shuffles the activity's playlist straight away.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        // The service's playlist is shuffled as well, but only when the activity has no playlist
        // or hasSameOrder reports a different order. SEQUENTIAL only sets the mode and shuffles
        // neither.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OFF uses the plain repeat icon with the inactive tint, ONE_TRACK the repeat-one icon with
     * the active tint, and ALL_TRACKS the plain icon with the active tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                // SHUFFLE keeps the current drawable and only applies the active tint.
                case SHUFFLE:
                    imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use, and restores the
     * saved scroll position. Once both a playlist and a service exist, it also handles any pending
     * autoplay or start request.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        // Create an adapter for the playlist list view. Otherwise, update the existing adapter
        // with the new playlist.
        if (recyclerView.getAdapter() == null) {
            // The activity is passed as context, row-click listener and context-menu listener.
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1607202178_83f4b3b9d1));
        } else {
            PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScrollPosition();

        // Autoplay starts only when the service is stopped, or paused on another playlist. For
        // example, a service paused on this same playlist is left paused, and the request is
        // dropped.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // refreshPending is cleared in both branches, whether or not a track was started.
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playingCurrentPlaylist))) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!refreshPending) {
                    return;
                }
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playingCurrentPlaylist))) {
                    playTrackAt(0);
                }
            }
            refreshPending = false;
        }
    }

    private void restoreListScrollPosition() {
        // getPreferences is this activity's own private file; "listIndex" defaults to row 0.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int scrollPosition = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first fully visible row is stored; NO_POSITION, such as for an empty list, is
            // stored as 0.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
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
     * True when both exist and the service's playlist is the same playlist by isSamePlaylist. It
     * does not check whether anything is actually playing.
     */
    private boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            return playlist.isSamePlaylist(servicePlaylist);
        }
        return false;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps type 1 to ringtone, 2 to notification sound and 4 to alarm sound; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private boolean canWriteSettings() {
        // From API 23 (M), changing system settings needs a separate grant, checked with
        // Settings.System.canWrite; on older versions it is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private boolean hasPhoneRadio() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Also true when no TelephonyManager is available; only a device reporting PHONE_TYPE_NONE
        // counts as having no radio.
        return !(telephonyService != null && telephonyService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    private void setTrackTitle(String title) {
        // The text is recorded first, so it is saved and compared even when the view is missing.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * index is the playlist row and type is 1, 2 or 4. Each failure shows a toast; on success
     * SetRingtoneService does the work, and SetRingtoneReceiver hears its broadcast.
     */
    private void setAsRingtoneOrAlert(int index, int type) {
        // Setting a ringtone needs mounted external storage.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams cannot be set as ringtone, notification or alarm sounds.
                    if (item.type.isLiveStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && (type == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist folder and the type 1, 2 or
                        // 4.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void updatePlaybackUi() {
        // The seek bar is found again on each call, because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are live only when the service holds this playlist; otherwise the
            // branch at the end resets everything to the stopped state.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A title already shown is kept unless there is none or it is the no_track
                    // placeholder.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // A position of -1 means unknown and shows 0:00; the total time falls back the
                    // same way.
                    int position = audioService.getCurrentPosition();
                    String currentTime;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        currentTime = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTimeText(currentTime);
                    int duration = audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Only a playing service starts the once-a-second updater.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only while the service still holds this playlist; the
                // label follows the drag in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // The stopped state: seek bar disabled, 0:00 labels, play button visible, placeholder
            // title, blink stopped, and rows redrawn so that no row looks active.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Stops the blinking and leaves the current time visible.
    private void stopTitleBlink() {
        // The blink is stopped only when the time view has already been found.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the PlaylistManager to write the playlist to its JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202178_83f4b3b9d1_playlist.json");
        // The playlist is placed in the manager's static slot before the service is started, so
        // the SAVE request finds it there.
        Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause is visible only when playing and the service holds this playlist; in all other
        // cases play is visible.
        boolean playingCurrentPlaylist = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void startRefreshSpinner() {
        // With a menu item, the action view is expanded and the pending flag cleared; without one,
        // progressRunning stays true so that onCreateOptionsMenu starts the spinner later.
        progressRunning = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        }
    }

    /**
     * Collapses the action view if the item exists and always clears the pending flag.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    private void applyThemeColors(int selectedColor) {
        // -1 means the colour is derived from the toolbar theme's background; if the theme
        // attribute does not resolve (0), activeColor keeps its current value.
        if (selectedColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                selectedColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
                activeColor = selectedColor;
            }
        } else {
            activeColor = selectedColor;
        }
        // inactiveColor defaults to activeColor and is replaced by a secondary colour derived from
        // the same toolbar background when the theme resolves.
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme), activeColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(activeColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(activeColor);
        }
        ImageView prevBtn = (ImageView) findViewById(R.id.prev);
        if (prevBtn != null) {
            prevBtn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextBtn = (ImageView) findViewById(R.id.next);
        if (nextBtn != null) {
            nextBtn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(activeColor);
        }
    }

    /**
     * Selects a row, hands the playlist to the service and asks it to play that index. Nothing is
     * sent without a service, or when the adapter has no item at that index.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
        AudioItem selectedTrack;
        // The adapter's item is used only to check that the index exists.
        selectedTrack = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (selectedTrack != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                // The service's own play action and class are used, with the index passed as
                // TRACK_INDEX.
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes setTrackTitle find it again.
                trackTitleView = null;

                // If not bound, a bind is started with the same intent and updatePlaybackUi is
                // left to onServiceConnected; if bound, the UI is refreshed now.
                if (!serviceBound) {
                    bindingPending = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private static String getEventName() {
        // Gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Asks the PlaylistManager to build the playlist again from the resource arrays and save it
     * afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner runs until
     * then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1607202178_83f4b3b9d1/playlist_16";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getEffectiveShuffleMode();
        builder.repeatMode = getEffectiveRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The manager receives a playlist that carries only the id, the source, the modes and the
        // owner class; the resource ids sent with the intent supply the tracks.
        Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1607202178_83f4b3b9d1_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1607202178_83f4b3b9d1_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1607202178_83f4b3b9d1_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1607202178_83f4b3b9d1_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202178_83f4b3b9d1_playlist.json");
        // The manager saves after expanding, so the PLAYLIST_EXPANDED branch does not call
        // savePlaylist itself.
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Listens for the set-ringtone result and error broadcasts; both are received and ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // do nothing
            } else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action)) {
                // do nothing
            }
        }
    }

    /**
     * Handles the PlaylistManager's outcome broadcasts: it adopts a loaded or expanded playlist,
     * falls back to expanding when nothing was loaded, and stops the spinner after an expand.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist importedPlaylist;
                // Worked out before the playlist is replaced: true when the service has no
                // playlist or holds the one being replaced.
                boolean sync = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || (audioService.getPlaylist().isSamePlaylist(playlist)));
                // The modes are read before the swap, so the imported playlist takes the current
                // saved choices instead of its stored ones.
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                importedPlaylist = Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.getSharedPlaylist();
                if (importedPlaylist != null) {
                    playlist = importedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Set the playlist in the audio service to the imported playlist.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());
                    // The adopted playlist, with its new modes, is written back through the
                    // manager.
                    savePlaylist();
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    // The controls are refreshed and, if the service is paused on this playlist,
                    // blinking starts, as on connection.
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand the playlist.
                expandPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for a loaded playlist, but without the explicit save, because
                // the expand request asked the manager to save.
                Playlist importedPlaylist;
                boolean sync = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || (audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                importedPlaylist = Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.getSharedPlaylist();
                if (importedPlaylist != null) {
                    playlist = importedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Set the playlist in the audio service to the imported playlist.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops once the expand broadcast arrives, whether or not a playlist
                // came with it.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202178_83f4b3b9d1.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed by name; only ERROR_EXPANDING stops the spinner.
                String status = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
                            break;
                        }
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
     * Reflects the service's broadcasts in the controls, but only while the service holds this
     * activity's playlist; broadcasts for any other playlist are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The playlist check comes first, so every action below applies only to this playlist.
            if (!isPlayingCurrentPlaylist()) {
                return;
            } else if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, pause visible, position 0 and no blinking.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the seek bar and time, and blanks the title unless it is
                    // already the no_track placeholder.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing runs the full refresh, which also restarts the progress updater.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Paused shows the play button and starts the blinking time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    default:
                        break;
                }
                // After any state change, the rows are redrawn so that their state icons follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only while a seek bar is attached.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service is stopped and the title is not the
                // placeholder; an empty or missing text becomes the no_track placeholder.
                if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // Error messages take the place of the title.
                String message = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // =============================================================================================
    // Menus
    // =============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar menu: the share item stays when showShareOption is set, and the
        // refresh item only for expandable playlists.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share always sits on the toolbar.
        if (showShareOption) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(2);
                if (menuItem != null) {
                    menuItem.setShowAsAction(2);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // A spinner requested before the menu existed (progressRunning) starts here, now that the
        // refresh item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning)
                startRefreshSpinner();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the current mode in the shuffle and repeat submenus each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if (shuffleSubmenu != null) {
                MenuItem item;
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                int shuffleModeResourceId;
                // Any mode other than SEQUENTIAL ticks the shuffle-on item.
                switch (shuffleMode) {
                    case SEQUENTIAL:
                        shuffleModeResourceId = R.id.shuffle_mode_off;
                        break;
                    default:
                        shuffleModeResourceId = R.id.shuffle_mode_on;
                        break;
                }
                item = shuffleSubmenu.findItem(shuffleModeResourceId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu shuffleSubmenu = repeatItem.getSubMenu();
            if (shuffleSubmenu != null) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                int repeatModeResourceId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatModeResourceId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatModeResourceId = R.id.repeat_mode_single;
                        break;
                    default:
                        repeatModeResourceId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = shuffleSubmenu.findItem(repeatModeResourceId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // result tells whether this switch handled the item; when false, the superclass handles
        // it.
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Goto current track only shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            // Refresh saves the scroll position, then expands the playlist again.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                String eventId = getEventName();
                String eventContent = getActivityTitleForAnalytics();
                result = true;
                break;
            }
            case R.id.share: {
                // Prefers the service's now-playing text plus its current item's uri; for example,
                // a title and a link give "Listening to ... uri" as the listening_to string
                // formats it.
                String nowPlayingText = "";
                if ((audioService != null) && (audioService.hasTrack())) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                        nowPlayingText = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, new Object[]{AppHelper.getAppName(this, stationIndex)});
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                result = true;
                break;
            }
            // The shuffle items leave result false, so the superclass also sees them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_all:
                // The repeat items act, and count as handled, only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            // Stop asks the service to stop and counts as handled even without a service.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
        }
        // The superclass runs only when nothing here handled the item.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        // Items are added only for a valid row; the row index is passed as each item's id, which
        // onContextItemSelected reads back with getItemId.
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                // The group ids added here (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share)
                // select the branches in onContextItemSelected.
                contextMenu.add(6,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs both the switch and a phone radio.
            if ((showRingtoneMenu) && (hasPhoneRadio())) {
                contextMenu.add(1,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                contextMenu.add(2,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                contextMenu.add(3,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                contextMenu.add(4,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the row index, so an id of -1 means no row and is passed to the
        // superclass.
        int playlistIndex = item.getItemId();
        if (playlistIndex == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent = null;
        boolean redrawList = false;
        switch (item.getGroupId()) {
            // Groups 1 to 3 first make sure system settings can be written, then go through the
            // storage-permission step; both steps keep the request code and row index in the
            // pending fields.
            case 1: // ringtone
                if (showRingtoneMenu) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(1, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(1, playlistIndex);
                    }
                }
                break;
            case 2: // notification sound
                if (showNotificationMenu) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(2, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(2, playlistIndex);
                    }
                }
                break;
            case 3: // alarm sound
                if (showAlarmMenu) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(3, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(3, playlistIndex);
                    }
                }
                break;
            // Shares the row's text, or the app name if that text is empty.
            case 4: // share
                if (showShareMenu) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppHelper.getAppName(this, stationIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
            // Track info stores the row, then shows progress dialog 3, whose onPrepareDialog
            // starts the lookup.
            case 6: // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(playlistIndex);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Download and play: a PLAY intent for the row is wrapped in a PendingIntent and given
            // to the cache download, so playback starts once the file arrives.
            case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                        // Each PendingIntent gets a fresh request code; with flags 0, an existing
                        // matching PendingIntent would be returned instead of a new one.
                        int autoplayIntentRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String trackTitle = audioItem.title;
                        // The intent carries the row index, the player type, the playlist id, the
                        // manager prefix and the title when one is present.
                        intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlistIndex);
                        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.ACTION_PREFIX_GET());
                        if ((trackTitle != null) && (!trackTitle.isEmpty())) {
                            intent.putExtra(
                                    "com.ixlerel.dev467279.app682910.extra.TITLE", trackTitle);
                        }
                        // A second PendingIntent, for loading the saved playlist JSON, travels
                        // with the play intent.
                        Intent serviceIntent = Audioplayer_1607202178_83f4b3b9d1_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1607202178_83f4b3b9d1_playlist.json");
                        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), serviceIntent, 0));
                        PendingIntent audioPendingIntent = PendingIntent.getService(this,
                                autoplayIntentRequestCode, intent, 0);
                        if (audioPendingIntent != null) {
                            // A bound cache service is called directly; otherwise
                            // AudioCacheService is started with a DOWNLOAD intent carrying the
                            // same uri and autoplay intent.
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.uri,
                                        false,
                                        true,
                                        audioPendingIntent);
                            } else {
                                // The explicit intent reaches AudioCacheService even when it is
                                // not bound.
                                intent = new Intent(
                                        "com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.ixlerel.dev467279.app682910.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra(
                                        "com.ixlerel.dev467279.app682910.extra.AUTOPLAY",
                                        true);
                                intent.putExtra(
                                        "com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                                        audioPendingIntent);
                                startService(intent);
                            }
                            String eventId = getEventName();
                            String eventContent = getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only: the file is queued when the service is bound; otherwise a DOWNLOAD
            // intent with AUTOPLAY false is sent.
            case 12: // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one, nothing happens.
            case 13: // cancel download
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            // Both play groups start the row through playTrackAt.
            case 15: { // play
                playTrackAt(playlistIndex);
                String eventId = getEventName();
                String eventContent = getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the row is the service's current track on this same
            // playlist; other rows are ignored.
            case 16: // pause
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case 17: // stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            // For the current track, the service seeks to 0 and the stored position is reset; for
            // any other row, only the stored position is reset. Either way the rows are redrawn.
            case 18: // reset position
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(playlistIndex), 0);
                        }
                        redrawList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(playlistIndex), 0);
                        redrawList = true;
                    }
                    if (redrawList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the row's cached file, directly or through a DELETE intent when the cache
            // service is not bound.
            case 19: // delete from cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if ((audioItem != null)) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled above returns true, even when its checks let it do nothing.
        return true;
    }

    // =============================================================================================
    // Rows
    // =============================================================================================

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as NO_POSITION (-1), are ignored.
        if (position < 0) return;
        playTrackAt(position);
        String eventId = getEventName();
        String eventContent = getActivityTitleForAnalytics();
    }

    // =============================================================================================
    // Clicks
    // =============================================================================================

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            // Buttons without a service do nothing, apart from prev and next, which can still move
            // the selection.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play hands the playlist over and starts the playlist's current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    int trackIndex;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    String eventId = getEventName();
                    String eventContent = getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this playlist, the service moves to the previous track;
                // otherwise only the activity's selection moves, with a redraw, and no audio
                // starts. Next works the same way.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                // Next moves the activity's playlist with the MANUAL reason when the service holds
                // another list.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass()
                    );
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and confirms the change with a
                // toast.
                if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
                // each step.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // =============================================================================================
    // Dialogs
    // =============================================================================================

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds managed dialogs: 2 is the track info dialog and 3 the lookup progress. Once
        // created, a dialog is reused and prepared again on each showDialog, until removeDialog
        // discards it.
        Dialog dialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so the dialog is not shown
                                // again after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the lookup and clears the task, so its
                // listeners return early, then removes the dialog so the next request builds it
                // again.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {

        // Runs on every showDialog; case 2 fills in the info views and case 3 starts the lookup.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: // trackInfoView
                // Nothing is filled in when the dialog is not meant to be showing or its view has
                // not been inflated.
                if ((!showingTrackInfo) || (trackInfoView == null)) return;
                TextView textView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title string.
                    textView.setText(((trackInfoTitle == null) || (trackInfoTitle.length() <= 0))
                            ? getString(R.string.track_has_no_title) : trackInfoTitle);
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, station, description) is hidden together with
                // its heading and divider when its text is empty, and shown with the text
                // otherwise.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // layout; it is restored only when a description is present.
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new Runnable() {
                                @Override
                                public final void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3: // pendingTrackInfoItem
                // Without a pending item, for example after the process was recreated, the
                // progress dialog is just removed.
                if (pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    if (item.type.isLiveStream()) {
                        // For a live stream, station metadata is fetched unless the same uri last
                        // returned none, in which case the empty result is shown at once.
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            StreamInfoTask.LoadListener callback = new StreamInfoTask.LoadListener() {
                                @Override
                                public final void onLoaded(final StreamMetadata metadata) {
                                    // A null task means the user cancelled; otherwise
                                    // showTrackInfo, which posts to the main thread, shows the
                                    // metadata, or an empty result on error.
                                    if (trackInfoTask == null) return; // user cancelled
                                    showTrackInfo(item, (metadata != null) ? metadata : StreamMetadata.empty());
                                }

                                @Override
                                public final void onError(String html, int code) {
                                    if (trackInfoTask == null) return; // user cancelled
                                    showTrackInfo(item, StreamMetadata.empty());
                                }
                            };
                            // The task is stored before execute so that the listener checks see it
                            // as running.
                            StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        // Other tracks read title, artist, album and year through a TrackInfoTask
                        // listener, from an asset or from a url.
                        pendingTrackInfoItem = item;
                        TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                            @Override
                            public final void onTrackInfo(final String title, final String artist, final String album, final String year) {
                                if (trackInfoTask == null) return; // user cancelled
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(3);
                                            // Missing tag values fall back to the item's title and
                                            // description, or to empty strings, which hide those
                                            // sections.
                                            trackInfoTitle = (title != null) ? title : item.title;
                                            trackInfoShoutcast = "";
                                            trackInfoArtist = (artist != null) ? artist : "";
                                            trackInfoAlbum = (album != null) ? album : "";
                                            trackInfoYear = (year != null) ? year : "";
                                            trackInfoDescription = (item.description != null) ? item.description : "";
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };
                        // Asset paths are relative to the playlist's folder when it is non-empty.
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            trackInfoTask = assetInfoTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Assets live under folder when one is set; for example,
                                // folder music and file a.mp3 give music/a.mp3.
                                String path = ((folder != null) && (!"".equals(folder))) ? folder + "/" + fileName : fileName;
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(3);
                                            trackInfoTitle = item.title;
                                            trackInfoShoutcast = "";
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
                            trackInfoTask = urlInfoTask;
                            urlInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // The removal is posted so it runs after the current prepare call has
                    // finished.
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

    /**
     * True for any non-null uri other than the last stream that returned no metadata. For example,
     * if that stream is x, then x gives false and y gives true; a null uri gives false.
     */
    private boolean isNewBadHtml(String fileUri) {
        return ((fileUri != null) && (!fileUri.equals(lastBadHtml)));
    }

    /**
     * Asks for permission to change system settings. Yes opens the system settings page for this
     * package and waits for request code 50; no or cancel clears the pending state.
     */
    private void requestWriteSettingsPermission(int requestCode, int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE /*-1*/:
                                // The settings screen returns to onActivityResult with request
                                // code 50, where the pending request goes on.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                                startActivityForResult(intent, 50);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE /*-2*/:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings screen: if writing is now allowed and a request is pending, it
        // goes on to the storage-permission step; otherwise the pending state is cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingRingtoneType != -1)) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 map to types 1, 2 and 4, and pendingRingtoneType supplies the row
        // index; a denied or empty result sets nothing.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtoneOrAlert(pendingRingtoneType, 1);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtoneOrAlert(pendingRingtoneType, 2);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtoneOrAlert(pendingRingtoneType, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending state is cleared after every permission result, whether granted, denied or
        // for another code.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }
}
