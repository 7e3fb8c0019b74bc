/*
 * Drives an audio playlist screen. It lists the tracks in a RecyclerView, mirrors the state of a
 * bound AudioService in the seek bar, time labels, title and play/pause buttons, and sends play,
 * pause, stop, next and previous commands to that service as intents. The playlist is built
 * straight from resource arrays, or it comes from the playlist manager service, which loads,
 * expands and saves it and replies through local broadcasts handled by PlaylistManagerReceiver. A
 * second bound service, AudioCacheService, keeps downloaded copies, and CacheSyncTask matches its
 * index against files on disk and against what is playing. Services are bound and receivers
 * registered in onStart and released in onStop, so every service reference may be null and is
 * checked before use.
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

public class Audioplayer_1607202435_534b3bae5b extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    private static boolean firstLaunch = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private int toolbarColor;
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. It stays null until the
     * bind completes, so every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started once the cache service connects and cancelled in onStop. It reads this activity's
     * playlist and service fields from its background thread.
     */
    private Audioplayer_1607202435_534b3bae5b.CacheSyncTask cacheSyncTask;
    private View trackInfoView;

    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState captures it while the dialog
     * shows, and onPrepareDialog scrolls back to it after layout.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. onSaveInstanceState stores it as a
     * parcelable; if onCreate finds it again, it treats a fetch as in progress.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata load returned null. isUntriedUrl compares against
     * it so the same URL is not queried again, and it survives recreation through the saved state.
     */
    volatile String lastBadHtml;

    /**
     * True when the track arrays need expanding through the playlist manager. It decides whether
     * onRestart reloads or re-expands and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are ready. onCreate sets it
     * false, so in the shown code it only changes if set elsewhere.
     */
    private boolean pendingRefresh;
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists.
     * onCreateOptionsMenu then starts the spinner, and the flag is saved with the instance state.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh menu item in the options menu. It is true only for an expandable playlist.
     */
    private boolean refreshPending;
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession adHelper;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 until onCreate resolves it with AppHelper.getThemeColor. Sharing uses it to get the app
     * name.
     */
    int themeId = -1;
    /**
     * Action (1 ringtone, 2 notification, 3 alarm) and row position waiting on a permission grant.
     * Both go back to -1 once the request is answered or dropped.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting value until applyThemeColors replaces it. The mode indicators use primaryColor for
     * an active mode and accentColor for an inactive one.
     */
    private int primaryColor = -0x20000001;
    private int accentColor = -0x20000001;
    /**
     * serviceBound is set by the connection callback. serviceBinding marks a bind already started,
     * so onStart does not bind twice; onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Switches for each context menu entry and for the share action in the toolbar. Each is read
     * before its menu item is added or handled.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
     * consumed by whichever comes second: the service connection or the playlist view refresh.
     */
    private int pendingAutoPlayTrack = -1;

    // region Inner classes

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs on the main thread once the bind started in onStart or playTrack completes. It
        // reads the service out of the binder's reference, refreshes the playback views and then
        // reconciles playlists, so the list and the service agree before any pending autoplay
        // starts.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {

            // Get reference to audio player service

            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();

            serviceBound = true;

            // Update UI when ready

            refreshPlaybackUi();

            // When the service is already paused on this playlist, the blink started by
            // refreshPlaybackUi is stopped again.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.stop();
                }
            }

            // Three cases. If the service has no tracks, it takes this activity's list. If it
            // holds the same playlist, the activity adopts the service's instance, so the adapter
            // shows the service's current index. If it holds a different playlist, both keep their
            // own.
            if (playlist != null && audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0) {

                    // Set service playlist

                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);

                } else if (playlist.isSamePlaylist(servicePlaylist)) {

                    playlist = servicePlaylist;
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                // An autoplay request from the launching intent wins over pendingRefresh, and both
                // are cleared so playTrack is not repeated when refreshPlaylistView runs later.
                if (pendingAutoPlayTrack >= 0) {

                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    pendingRefresh = false;

                } else if (pendingRefresh) {

                    playTrack(0);
                    pendingRefresh = false;
                }
            }

            updateModeIndicators();
        }

        // Only the flag is cleared. audioService keeps its last reference until onDestroy, so
        // checks on audioService alone do not detect a lost connection.
        @Override
        public final void onServiceDisconnected(ComponentName name) {

            serviceBound = false;
        }
    };

    /**
     * Connects to the cache service. The sync task is started from here because it needs the cache
     * index that this callback loads.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();

            cacheServiceBound = true;

            // Load cache index and set cache name when ready

            audioCacheService.mergeCacheFile("audio_cache.dat");
            // The shared cache file is merged first and then this screen's own cache file becomes
            // active, so the sync task below sees the combined index.
            audioCacheService.switchCacheFile("Audioplayer_1607202435_534b3bae5b_cache.dat");
            // The task gets this activity by field rather than by constructor, so it must be set
            // before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1607202435_534b3bae5b.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {

            cacheServiceBound = false;

            // Drops the cache session on disconnect; audioCacheService itself keeps its last
            // reference.
            adHelper = null;
        }
    };

    // Toggles the visibility of the current time text while playback is paused

    private BlinkController blinkTask = new BlinkController(new Runnable() {

        @Override
        public final void run() {

            if (currentTimeView != null) {

                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Ticks the seek bar and current time once a second. It reposts itself with a 1000 ms delay
     * only while the service reports playing, so pausing or stopping ends the loop after the next
     * tick.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public final void run() {

            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                return;
            }

            int position = audioService.getCurrentPosition();

            // The service reports -1 when it has no position, and the label then reads "0:00"
            // instead of a formatted time.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressTask, 1000L);
            }
        }
    };

    // endregion

    private String buildListeningText(AudioItem audioItem) {

        // Builds the text for sharing one item. With title "Song", artist "A", no album and year
        // "1999", the text becomes "Song (A, 1999)"; with a URL the URI follows after a space.
        // Without a title only the URI is used, and the result is wrapped in the listening_to
        // string.
        String listeningText = "";

        if (audioItem != null) {

            String title = audioItem.title;
            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;

            if (title != null && title.length() > 0) {

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Only non-empty parts go inside the brackets, joined by ", ". With only album "B"
                // and year "2001" the suffix is " (B, 2001)". With none of the three, no brackets
                // are added at all.
                if (hasArtist || hasAlbum || hasYear) {

                    title += " (";

                    if (hasArtist) {

                        title += artist;

                        if (hasAlbum) {
                            title += ", ";
                            title += album;
                        }

                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }

                    } else {

                        if (hasAlbum) {
                            title += album;

                            if (hasYear) {
                                title += ", ";
                                title += year;
                            }
                        } else if (hasYear) {
                            title += year;
                        }
                    }

                    title += ")";
                }

                listeningText = title;

                // The URI is added only when hasUrl is true, so local tracks share just their
                // title.
                if (audioItem.hasUrl()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += audioItem.uri;
                }

            } else {

                String uri = audioItem.uri;

                if (uri != null && uri.length() > 0) {
                    listeningText = audioItem.uri;
                }
            }
        }

        // The item text fills the listening_to format even when it is empty, so callers get the
        // string resource's surrounding text either way.
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * A row tap plays that row. Negative positions, which an adapter can report for a row no
     * longer bound, are ignored.
     */
    @Override
    public final void onItemClick(int position) {

        if (position < 0) {
            return;
        }

        // On row click, play track

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id is the action code that
     * onContextItemSelected switches on, and its item id is the row position, so the handler needs
     * no other state to find the track.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {

        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem audioItem = playlist.getItem(position);

        if (audioItem != null) {

            // Track info is offered only when the playlist has an item at this position; otherwise
            // a generic header is shown.
            menu.setHeaderTitle(audioItem.title);

            menu.add(6, position, 0, R.string.audio_context_menu_track_info);

        } else {

            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs telephony. hasPhoneService is false only when a
        // TelephonyManager exists and reports no phone type.
        if (showRingtoneOption && hasPhoneService()) {

            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (showNotificationOption) {

            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (showAlarmOption) {

            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (showShareMenu) {

            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Reads the action back from the group id and the row from the item id. The switch also
     * handles groups 11 to 19, which this class does not add in onCreateItemContextMenu. Every
     * handled case returns true, even when it bails out early.
     */
    @Override
    public boolean onContextItemSelected(MenuItem cmi) {

        int position = cmi.getItemId();

        // An item id of -1 does not come from a row entry, so it goes to the default handling.
        if (position == -1) {
            return super.onContextItemSelected(cmi);
        }

        switch (cmi.getGroupId()) {

            case 6:

                // Track info

                if (playlist != null) {

                    AudioItem item = playlist.getItem(position);

                    if (item != null) {

                        trackInfoItem = item;
                        // Showing dialog 3 starts the fetch: onPrepareDialog reads trackInfoItem
                        // and launches the matching load task.
                        showDialog(3);
                    }
                }

                break;

            case 1:

                // Setting a system sound needs write settings access on API 23 and later. Without
                // it the action is parked in the pending fields, and onActivityResult resumes it
                // once the user returns from the settings screen.
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        setSoundOrRequestPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }

                break;

            case 2:

                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setSoundOrRequestPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }

                break;

            case 3:

                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setSoundOrRequestPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }

                break;

            case 4:

                // Share

                if (showShareMenu) {

                    // shareIntent stays null when the playlist or item is missing; a toast
                    // explains why and nothing is started.
                    Intent shareIntent = null;

                    if (playlist != null) {

                        AudioItem shareItem = playlist.getItem(position);

                        if (shareItem != null) {

                            String text = buildListeningText(shareItem);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, AppHelper.getAppName(this, themeId)) : text;

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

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

            // Play now: downloads the track and starts playback once it is ready. It is skipped
            // for live streams and for items that are not downloadable.
            case 11:

                // Play now

                if (playlist == null) {
                    break;
                }

                AudioItem playNowItem = playlist.getItem(position);

                if (playNowItem == null || !playNowItem.isDownloadable() || playNowItem.type.isLiveStream()) {
                    break;
                }

                // Each PendingIntent gets its own request code from RequestCodes.next().
                // PendingIntents that differ only in extras match each other and would otherwise
                // overwrite each other.
                int playNowRequestCode = RequestCodes.next();

                String playNowTitle = playNowItem.title;

                // The play intent carries the track index, player type 0, playlist id and the
                // manager's action prefix. The service can then find the playlist even if this
                // activity has gone.
                Intent playNowServiceIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                        null, this, AudioService.class);

                playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
                playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

                if (playlist != null) {
                    playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", playlist.id);
                }

                playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1607202435_534b3bae5b_PlaylistManager.getActionPrefix());

                if (playNowTitle != null && !playNowTitle.isEmpty()) {
                    playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", playNowTitle);
                }

                // A second PendingIntent tells the service how to reload the saved playlist JSON
                // through the playlist manager.
                Intent loadServiceIntent =
                        Audioplayer_1607202435_534b3bae5b_PlaylistManager.createLoadIntent(this, "Audioplayer_1607202435_534b3bae5b_playlist.json");

                playNowServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), loadServiceIntent, 0));

                PendingIntent pendingPlayNowServiceIntent =
                        PendingIntent.getService(this, playNowRequestCode, playNowServiceIntent, 0);

                // With no PendingIntent, the download could never trigger playback, so the action
                // stops with an error toast.
                if (pendingPlayNowServiceIntent == null) {

                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }

                // A bound cache service is called directly. Otherwise the same request goes out as
                // a DOWNLOAD intent with AUTOPLAY set to true, and the service starts to handle
                // it.
                if (audioCacheService != null) {

                    audioCacheService.download(playNowItem.uri, false, true, pendingPlayNowServiceIntent);

                } else {

                    Intent downloadServiceIntent =
                            new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                    downloadServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", playNowItem.uri);
                    downloadServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                    downloadServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", pendingPlayNowServiceIntent);

                    startService(downloadServiceIntent);
                }

                getEventName();
                getActivityTitleForAnalytics();

                break;

            // Queue for download follows the same bound-or-intent pattern as play now, but
            // AUTOPLAY is false and no play intent is attached.
            case 12:

                // Queue for download

                if (playlist == null) {
                    break;
                }

                AudioItem queueItem = playlist.getItem(position);

                if (queueItem != null && queueItem.isDownloadable() && !queueItem.type.isLiveStream()) {

                    if (audioCacheService != null) {

                        audioCacheService.queueDownload(queueItem.uri);
                        break;
                    }

                    Intent queueServiceIntent =
                            new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                    queueServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", queueItem.uri);
                    queueServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);

                    startService(queueServiceIntent);
                }

                break;

            // Cancelling needs the bound cache service; there is no intent fallback here.
            case 13:

                // Stop downloading

                if (playlist == null || audioCacheService == null) {
                    break;
                }

                AudioItem cancelItem = playlist.getItem(position);

                if (cancelItem != null) {

                    audioCacheService.cancelDownload(cancelItem.uri);
                }

                break;

            // Groups 14 and 15 both play the row, the same as a tap.
            case 14:
            case 15:

                // Play/open

                playTrack(position);

                getEventName();
                getActivityTitleForAnalytics();

                break;

            // Pause, like stop and reset below, acts only when the service holds this playlist and
            // the row is its current index. A pause on any other row does nothing.
            case 16:

                // Pause

                if (audioService == null) {
                    break;
                }

                if (playlist == null) {
                    break;
                }

                boolean setPause = false;

                if (playlist.isSamePlaylist(audioService.getPlaylist())) {

                    if (playlist.isCurrentIndex(position)) {

                        setPause = true;
                    }
                }

                if (!setPause) {
                    break;
                }

                // Auto resume is turned off before the pause goes out, so the service does not
                // restart playback on its own.
                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);

                break;

            // Stop uses the same current-row check as pause and sends the service's stop action.
            case 17:

                // Stop

                if (audioService == null) {
                    break;
                }

                if (playlist == null) {
                    break;
                }

                boolean setStop = false;

                if (playlist.isSamePlaylist(audioService.getPlaylist())) {

                    if (playlist.isCurrentIndex(position)) {

                        setStop = true;
                    }
                }

                if (!setStop) {
                    break;
                }

                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);

                break;

            // Reset position: on the playing row, the service seeks to 0 and the cached position
            // is cleared too. On any other row only the cached position is cleared, and only if
            // the cache service is bound.
            case 18:

                // Reset position

                if (audioService == null) {
                    break;
                }

                if (playlist == null) {
                    break;
                }

                boolean setSave = false;

                if (playlist.isSamePlaylist(audioService.getPlaylist())) {

                    if (playlist.isCurrentIndex(position)) {

                        setSave = true;
                    }
                }

                boolean playlistChanged = false;

                if (setSave) {

                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);

                    if (audioCacheService != null) {

                        audioCacheService.setPosition(playlist.getUri(position), 0);
                    }

                    playlistChanged = true;

                } else if (audioCacheService != null) {

                    audioCacheService.setPosition(playlist.getUri(position), 0);
                    playlistChanged = true;
                }

                // The adapter is redrawn only when a position was actually reset, so rows showing
                // saved progress update.
                if (playlistChanged) {

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                break;

            // Delete from cache: direct call when the cache service is bound, otherwise a DELETE
            // intent with the item's URI.
            case 19:

                // Delete from cache

                if (playlist == null) {
                    break;
                }

                AudioItem deleteItem = playlist.getItem(position);

                if (deleteItem == null) {
                    break;
                }

                if (audioCacheService != null) {

                    audioCacheService.deleteCachedFile(deleteItem.uri);
                    break;
                }

                Intent deleteServiceIntent =
                        new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);

                deleteServiceIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", deleteItem.uri);

                startService(deleteServiceIntent);

                break;

            // Unknown groups, including those added by the base class, are handed back to it.
            default:

                return super.onContextItemSelected(cmi);
        }

        return true;
    }

    /**
     * Reachability is decided by the shared static checker against the "material" parent.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607202435_534b3bae5b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Lower-cases "Audio", so this always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Maps a RingtoneManager type to its display label for toasts. Types other than ringtone,
     * notification and alarm throw IllegalArgumentException; the callers in this class only pass
     * those three.
     */
    private String getSoundTypeLabel(int ringtoneType) {

        int strId;

        switch (ringtoneType) {

            case RingtoneManager.TYPE_RINGTONE:

                strId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:

                strId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:

                strId = R.string.alarm_sound;
                break;

            default:

                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(strId);
    }

    /**
     * A suggested colour of -1 means no swatch was found. The controls then keep their background,
     * but applyThemeColors still runs with the preferred text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int suggestedColor, int preferredTextColor) {

        if (suggestedColor != -1) {

            toolbarColor = suggestedColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(preferredTextColor);
    }

    /**
     * Asks the playlist manager to expand the resource track arrays into a full playlist. The
     * result arrives as PLAYLIST_EXPANDED or as an ERROR broadcast, and both paths stop the
     * spinner started here.
     */
    private void expandPlaylist() {

        Intent serviceIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1607202435_534b3bae5b_PlaylistManager.class);

        // A playlist holding only id, source, modes and owner class is set as the manager's
        // current playlist before the service starts. The fixed id
        // "Audioplayer_1607202435_534b3bae5b/playlist_19" is the same one onCreate gives the
        // resource-built list.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1607202435_534b3bae5b/playlist_19";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1607202435_534b3bae5b_PlaylistManager.setCurrentPlaylist(builder.build());

        // Resource ids are sent rather than the arrays themselves, and SAVE_AFTER_EXPANDING asks
        // the manager to write the result to the same JSON file that loadPlaylist reads.
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607202435_534b3bae5b_track_files);
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607202435_534b3bae5b_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607202435_534b3bae5b_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607202435_534b3bae5b_track_types);
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202435_534b3bae5b_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(serviceIntent);

        startRefreshAnimation();
    }

    /**
     * Derives primaryColor and accentColor and tints the player controls with them. A colour of -1
     * means the caller has none, so primary comes from the toolbar theme's background.
     */
    private void applyThemeColors(int color) {

        // Cache preferred color for audio actions to toolbar

        if (color == -1) {

            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

            // If the toolbar_theme attribute does not resolve, primaryColor keeps its previous
            // value, which on the first call is the field's starting value.
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
                primaryColor = color;
            }

        } else {

            primaryColor = color;
        }

        // Accent starts equal to primary and is replaced only when the toolbar theme resolves,
        // using the theme background and the primary colour.
        accentColor = primaryColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {

            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme), primaryColor);
        }

        // Update audio specific icons

        ImageView playIndicator = (ImageView) findViewById(R.id.play);
        if (playIndicator != null) {
            playIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIndicator = (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null) {
            pauseIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackText = (TextView) findViewById(R.id.track_title);
        if (trackText != null) {
            trackText.setTextColor(primaryColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(primaryColor);
        }

        ImageView rewIndicator = (ImageView) findViewById(R.id.prev);
        if (rewIndicator != null) {
            rewIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ffIndicator = (ImageView) findViewById(R.id.next);
        if (ffIndicator != null) {
            ffIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the accent colour; updateShuffleIndicator and
        // updateRepeatIndicator switch them to primary when a mode is on.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(primaryColor);
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAge is passed through in
     * milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {

        Intent serviceIntent =
                new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.LOAD", null, this, Audioplayer_1607202435_534b3bae5b_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202435_534b3bae5b_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(serviceIntent);
    }

    /**
     * Called when a metadata or tag load ends, possibly off the main thread. It clears the fetch
     * state at once, then posts the dialog work to the main-thread handler.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamMetadata metadata) {

        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {

            // The progress dialog is removed rather than dismissed, so the next showDialog(3)
            // builds a new one and its onPrepareDialog starts a fresh fetch.
            handler.post(new Runnable() {

                @Override
                public final void run() {

                    removeDialog(3);

                    applyTrackInfo(audioItem, metadata);

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // Dialog 2 is filled in onPrepareDialog from the trackInfo fields set just
                    // above.
                    showDialog(2);

                    isUntriedUrl(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from the item and optional stream metadata. Artist, album and year
     * are set empty here, so onPrepareDialog hides those rows for this path.
     */
    private void applyTrackInfo(AudioItem audioItem, StreamMetadata metadata) {

        String shoutcastText;

        // The StreamMetadata.empty() value counts the same as null. Both fall back to the item
        // title and no stream section.
        if (metadata != null && metadata != StreamMetadata.empty()) {

            String lineSeparator = System.getProperty("line.separator");

            // For item title "Radio" and song title "Tune", the dialog title is "Radio", two line
            // separators, then "Tune". An empty song title leaves just "Radio".
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : audioItem.title;

            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate. Each uses a format string resource.
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.bitrate))).toString();

        } else {

            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * False when the cache service is not bound or the path is null or empty. Otherwise the stored
     * name is resolved to a full path by the cache service and checked on disk.
     */
    private boolean cachedFileExists(String path) {

        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachedFilePath(path)).exists();
    }

    // Stream metadata is only requested again for a URL that did not fail last time

    private boolean isUntriedUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the service's place in it. If
     * the service has no playlist, loaded goes over as is. If the service holds a different list
     * (not isSamePlaylist loaded), this returns early and the service keeps its own. Otherwise the
     * current index is carried over and the playback state is copied.
     */
    private void syncServicePlaylist(Playlist loaded) {

        // Callers set the playlist field to loaded before calling, so the comparisons with
        // playlist below compare the service's list with the new list.
        if (audioService == null || loaded == null) {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null) {

            Playlist.prepare();

            // When the service list does not match, the current index has to be moved across. If
            // the lists are not even the same playlist, the method returns before setPlaylist,
            // leaving the service untouched.
            if (!servicePlaylist.matches((Object) playlist)) {

                // Lists are different - transfer position to updated list

                if (!servicePlaylist.isSamePlaylist(loaded)) {
                    return;
                }

                int index = servicePlaylist.getCurrentIndex();

                // The service's index is kept only if the item at it is still the service's
                // current item. Otherwise the current item is looked up in loaded, first as an
                // object and then by URI. An index of -1 leaves loaded's own index alone.
                if (index == -1 ||
                        !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null) {

                        index = loaded.indexOf(audioItem);

                        if (index == -1) {
                            index = loaded.indexOfUri(audioItem.uri);
                        }

                    } else {

                        index = -1;
                    }
                }

                if (loaded.isValidIndex(index)) {
                    loaded.setCurrentIndex(index);
                }
            }

            // The playback state is copied in every case where the service had a list, so rows can
            // show playing or paused correctly.
            loaded.playerState = audioService.getState();
        }

        // Reached when the service had no list, when the lists match, or after the index was
        // moved; retryCount is reset for the new list.
        audioService.setPlaylist(loaded);
        audioService.retryCount = 0;
    }

    /**
     * Expands the refresh action view to show progress. If the menu has not been created yet,
     * progressPending records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);

            progressPending = false;

        } else {

            progressPending = true;
        }
    }

    /**
     * Collapsing needs the menu item, but the pending flag is cleared either way, so a later menu
     * creation does not restart the spinner.
     */
    private void stopRefreshAnimation() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressPending = false;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only a device that reports
     * PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

    }

    /**
     * The write settings check exists only from API 23 (M); older versions grant it at install, so
     * this returns true there.
     */
    private boolean canWriteSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * Stores the action and row first, because the user leaves for the system settings screen and
     * onActivityResult needs them to resume.
     */
    private void requestWriteSettingsPermission(final int actionType, final int position) {

        pendingRequestCode = actionType;
        pendingTrackIndex = position;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface arg0, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // Start activity for permission to write system settings

                                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this app. Request
                                // code 50 is what onActivityResult matches on.
                                writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));

                                startActivityForResult(writeSettingsIntent, 50);
                                break;

                            // The same listener serves both buttons, so "no" and any other button
                            // clear the pending action, as the cancel listener does.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:

                                // User does not want to grant permission

                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;

                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {

                        // User cancelled request

                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Starts the time label blink and makes the label visible. Both the blink controller and the
     * label view must exist; otherwise nothing happens.
     */
    private void startTitleBlink() {

        if (blinkTask == null) {
            return;
        }

        if (currentTimeView == null) {
            return;
        }

        blinkTask.start();

        currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Both indicators read the saved preference first, so they show the stored modes even before a
     * playlist exists.
     */
    private void updateModeIndicators() {

        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes it and the time label.
     */
    private void resetSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Brings every playback view in line with the service. It looks the seek bar up on each call
     * because onStop clears the field, and it returns early if the layout has none.
     */
    private void refreshPlaybackUi() {

        // Update playback UI

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null) {
            return;
        }

        // No service, or a service playing another playlist, shows the idle state: disabled bar,
        // zero times, the no_track title and the blinking time. The adapter is redrawn so no row
        // looks active.
        if (audioService == null || !isPlayingCurrentPlaylist()) {

            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));

            startTitleBlink();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            return;
        }

        seekBar.setEnabled(true);

        if (!audioService.hasTrack()) {

            seekBar.setProgress(0);

        } else {

            int duration = audioService.getDuration();

            seekBar.setMax(duration);

            // The title is replaced only when there is no title view reference, no status text, or
            // the no_track text. playTrack clears trackTitleView to force the update, while other
            // text set by broadcasts, such as an error message, is kept.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {

                String musicTitle = audioService.getNowPlayingText();

                setTrackTitle(musicTitle);
            }

            int position = audioService.getCurrentPosition();

            String timeStr;

            if (position != -1) {
                seekBar.setProgress(position);
                timeStr = TimeFormatter.format(position);
            } else {
                seekBar.setProgress(0);
                timeStr = "0:00";
            }
            setCurrentTimeText(timeStr);

            int totalMillisInt = audioService.getDuration();
            String total = (totalMillisInt != -1) ?
                    TimeFormatter.format(totalMillisInt) : "0:00";

            setTotalTimeText(total);

            // Starts the once-a-second progress loop while the service is playing.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressTask, 1000L);
            }
        }

        // Seeks only for user drags, and only when the service plays this playlist. The time label
        // follows the drag either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser && audioService != null) {

                    if (isPlayingCurrentPlaylist()) {
                        audioService.seekTo(progress);
                    }

                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A service playing another playlist also reaches this line through the early return
        // above, and updatePlayPauseButtons handles that by checking isPlayingCurrentPlaylist
        // again.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when playback is running on this
     * activity's playlist. Button references are found lazily because onCreate may run before the
     * controls are inflated.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean showPause = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {

            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton == null) {
            return;
        }

        if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * statusText is stored before the view check, so the title survives in the saved state even if
     * no view exists yet.
     */
    private void setTrackTitle(String musicTitle) {

        statusText = musicTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView == null) {
            return;
        }

        trackTitleView.setText(musicTitle);
    }

    /**
     * Finds the time view lazily and caches it; blinkTask and progressTask use the same cached
     * reference.
     */
    private void setCurrentTimeText(String timeStr) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    private void setTotalTimeText(String timeStr) {

        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView == null) {
            return;
        }

        totalTimeView.setText(timeStr);
    }

    /**
     * Central test used throughout: the service is known and holds the same playlist as this
     * activity, by isSamePlaylist.
     */
    private boolean isPlayingCurrentPlaylist() {

        if (audioService == null) {
            return false;
        }

        if (playlist == null) {
            return false;
        }

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Binds the playlist to the list and then decides whether to start a pending track. It needs
     * both a playlist and a service for that, so it runs after either the playlist arrives or the
     * service connects.
     */
    private void refreshPlaylistView() {

        if (recyclerView == null) {
            return;
        }

        // The adapter is created once, with this activity as its click and context menu listener;
        // later calls just swap the playlist in.
        if (recyclerView.getAdapter() == null) {

            recyclerView.setAdapter(
                    new PlaylistAdapter(this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1607202435_534b3bae5b));

        } else {

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row stored by saveListPosition in this activity's preferences.
        restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        // A pending track starts only when the service is stopped, or is paused on another
        // playlist. Either way the request is dropped after this check.
        if (pendingAutoPlayTrack >= 0) {

            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                playTrack(pendingAutoPlayTrack);
            }

            pendingAutoPlayTrack = -1;

        } else if (pendingRefresh) {

            // A pending refresh plays track 0 under the same condition as a pending autoplay. For
            // example, a service paused on this same playlist is left alone and the request is
            // dropped.
            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                playTrack(0);
            }

        } else {

            return;
        }

        // Only reached after one of the two requests was handled; the final else returns first and
        // keeps pendingRefresh as it was.
        pendingRefresh = false;
    }

    /**
     * Returning from the system write settings screen (request 50) resumes the parked ringtone
     * action if access is now granted, or drops it otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 50) {

            if (canWriteSettings()) {

                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundOrRequestPermission(pendingRequestCode, pendingTrackIndex);
                }

            } else {

                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up views and state in order: the controls stub is inflated before the buttons are
     * looked up, the RecyclerView gets its layout manager before any adapter, and saved state is
     * read before the playlist source is chosen, because the track info flags affect how old a
     * saved playlist may be.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607202435_534b3bae5b_activity_title);

        // The music controls come from a ViewStub. Setting the inflated id to -1 clears the stub's
        // id on the inflated layout, which onToolbarSwatchReady still looks up by
        // R.id.music_controls.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsStub != null) {

            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(-1);

            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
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

        // Every row has the same height, so setHasFixedSize lets the RecyclerView skip relayout
        // when the adapter changes.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = AppHelper.getThemeColor(this);
        }

        boolean gettingTrackInfo;

        // Restores the fields onSaveInstanceState wrote. A saved trackInfoItem means a fetch was
        // cut off, and gettingTrackInfo then becomes true even if no dialog was showing.
        if (savedInstanceState != null) {

            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                gettingTrackInfo = true;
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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {

            gettingTrackInfo = false;
        }

        // The autoplay extra is read only on a fresh start, so a recreated activity does not start
        // the track again. The fromNotification extra is read but its value is not used.
        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingRefresh = false;

        // If the manager is busy loading or expanding, its broadcast will deliver the playlist, so
        // no new request is sent here.
        if (!Audioplayer_1607202435_534b3bae5b_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607202435_534b3bae5b_track_types,
                    R.array.Audioplayer_1607202435_534b3bae5b_track_files);

            if (playlistExpandable) {

                refreshPending = true;

                // A fresh start accepts a saved playlist up to one day old

                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);

            } else {

                // A non-expandable playlist is built on the spot from the four resource arrays,
                // with the saved modes and this class as owner.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1607202435_534b3bae5b/playlist_19";

                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_files,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_titles,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_descriptions,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_types);

                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();

                playlist = resourceBuilder.build();

                refreshPlaylistView();
            }

        } else {

            // While the manager is busy, a fresh start still sets refreshPending and
            // playlistExpandable; a restored start already has them from the saved state.
            if (savedInstanceState == null) {

                refreshPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_types,
                        R.array.Audioplayer_1607202435_534b3bae5b_track_files);
            }

            if (Audioplayer_1607202435_534b3bae5b_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current display rotation is recorded in lastRotation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }

        // Passing -1 makes applyThemeColors take the primary colour from the toolbar theme before
        // any swatch arrives.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 is the track info view and 3 the progress shown while info loads. They
     * are built once and reused until removeDialog, and onPrepareDialog refreshes them before each
     * show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {

            case 2:

                // Track info

                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // OK and cancel both clear showingTrackInfo, so onSaveInstanceState stops
                // recording the scroll and onCreate does not treat the dialog as open.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();

                break;

            case 3:

                // Progress while track info is retrieved

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and removes the dialog,
                // so the next request starts clean.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {

                        if (trackInfoTask != null) {

                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;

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
     * Inflates the options menu. The share item is pinned to the toolbar when showShareAction is
     * set, and the refresh item is kept only for an expandable playlist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {

            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {

                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {

            menu.removeItem(R.id.share);
        }

        // The refresh item is kept for startRefreshAnimation. A spinner requested before the menu
        // existed starts now.
        if (refreshPending) {

            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                startRefreshAnimation();
            }

        } else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info fetch and drops the service reference. Unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Routes toolbar and overflow actions. Unhandled ids, and the ones left with handled false,
     * fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            // Going to the current track only shows a toast.
            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The list position is saved first so the view returns to the same row after expansion
            // replaces the playlist.
            case R.id.refresh:

                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            // Repeat choices count as handled only when a playlist exists; otherwise they go to
            // the base class.
            case R.id.repeat_mode_all:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;

            case R.id.repeat_mode_off:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;

            case R.id.repeat_mode_single:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;

            // Shares the service's now-playing text plus the current URL. If the service has no
            // track, it falls back to the playlist's current item, and if both give nothing, to
            // the app name.
            case R.id.share:

                String text = "";

                if (audioService != null && audioService.hasTrack()) {

                    String musicTitle = audioService.getNowPlayingText();

                    // The no_track placeholder is not shared as if it were a song title.
                    if (musicTitle != null && musicTitle.length() > 0
                            && !musicTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, musicTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.hasUrl()) {

                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {

                    // Used only when the service has no track and the playlist has a current
                    // index, through the same formatting as the row share.
                    text = buildListeningText(playlist.getCurrentItem());
                }

                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, AppHelper.getAppName(this, themeId)) : text;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(shareIntent);

                handled = true;
                break;

            // Shuffle choices take effect but return false, so the base class also sees them.
            case R.id.shuffle_mode_off:

                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:

                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            default:

                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause, so a restart or a refresh can return to the same
     * row.
     */
    @Override
    public void onPause() {

        super.onPause();

        saveListPosition();

        configChanging = false;
    }

    /**
     * Before dialog 2 shows, it fills the track info view from the saved fields. Before dialog 3
     * shows, it starts the task that loads those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            // The view comes from onCreateDialog. If the dialog is no longer wanted, the view
            // keeps whatever it showed before.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

            if (titleText != null) {
                titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

            // Each section (artist, album, year, stream, description) shows its heading, divider
            // and text only when its field is non-empty, and hides all three otherwise.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

            // trackInfoShoutcast is empty unless applyTrackInfo got real stream metadata, so this
            // section appears only for live streams that answered.
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);

                    // Restore the saved scroll position once laid out

                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                    // The saved scroll is applied in a post because the ScrollView has no content
                    // height until the dialog is laid out.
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
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }

        } else if (id == 3) {

            // The item comes from trackInfoItem, which is set either from the context menu or from
            // the saved state.
            final AudioItem audioItem = this.trackInfoItem;

            // With no item there is nothing to load. The dialog is removed in a post so it is not
            // removed while it is still being shown.
            if (audioItem == null) {

                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }

                return;
            }

            // Live streams get server metadata through StreamInfoTask, unless their URL already
            // returned nothing once.
            if (audioItem.type.isLiveStream()) {

                // Live stream: query stream metadata

                if (isUntriedUrl(audioItem.uri)) {

                    this.trackInfoItem = audioItem;

                    StreamInfoTask.LoadListener metadataListener = new StreamInfoTask.LoadListener() {

                        @Override
                        public void onLoaded(StreamMetadata metadata) {

                            // A null result marks this URL as bad, so the next request for it goes
                            // straight to the plain item info.
                            if (metadata == null) {
                                lastBadHtml = audioItem.uri;
                            }

                            showTrackInfo(audioItem, metadata);
                        }
                    };

                    StreamInfoTask metadataTask = new StreamInfoTask(metadataListener);
                    trackInfoTask = metadataTask;
                    metadataTask.execute(new String[]{audioItem.uri});
                    return;
                }

                // A URL that failed before is shown with empty metadata, so only title and
                // description appear.
                showTrackInfo(audioItem, StreamMetadata.empty());
                return;
            }

            // Files read their tags through a TrackInfoTask. The listener fills the fields
            // directly and shows dialog 2 without going through showTrackInfo.
            this.trackInfoItem = audioItem;

            TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {

                @Override
                public void onTrackInfo(String title, String artist, String album, String year) {

                    trackInfoTask = null;
                    trackInfoItem = null;

                    removeDialog(3);

                    trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(2);
                }
            };

            // Assets are opened as a file descriptor inside the playlist folder. With folder
            // "audio" and URI "a.mp3" the path is "audio/a.mp3"; a null or empty folder uses the
            // URI alone.
            if (audioItem.isAsset()) {

                AssetInfoTask assetTagTask = new AssetInfoTask(tagListener);
                trackInfoTask = assetTagTask;

                try {

                    String fileName = audioItem.uri;
                    String folder = playlist != null ? playlist.folder : null;
                    String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                    assetTagTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    return;

                } catch (IOException e) {

                    // If the asset cannot be opened, the dialog still appears, showing the item's
                    // own title and description through showTrackInfo with empty metadata.
                    e.printStackTrace();

                    trackInfoTask = null;
                    this.trackInfoItem = null;

                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public final void run() {
                                showTrackInfo(audioItem, StreamMetadata.empty());
                            }
                        });
                    }

                    return;
                }
            }

            // Anything neither live nor an asset is read from its URI by UrlInfoTask.
            UrlInfoTask remoteTagTask = new UrlInfoTask(tagListener);
            trackInfoTask = remoteTagTask;
            remoteTagTask.execute(new String[]{audioItem.uri});
        }
    }

    /**
     * Ticks the entries in the shuffle and repeat submenus that match the current modes before the
     * menu shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {

            SubMenu subMenu = shuffleItem.getSubMenu();

            if (subMenu != null) {

                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {

            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {

                Playlist.RepeatMode repeatMode = getRepeatMode();

                int checkedId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the action type (1 ringtone, 2 notification, 3 alarm), because
     * setSoundOrRequestPermission passes it when asking. The row comes from pendingTrackIndex.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending action is cleared after any result, granted or not, including codes handled
        // by the base class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Coming back to an expandable playlist: an EXPANDED status runs the expansion again, while
     * SAVED reloads the file if it is at most 86400000 ms (24 hours) old.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1607202435_534b3bae5b_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);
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
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The track info scroll is read from the live view
     * only while the dialog shows; otherwise no scroll key is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);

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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds both services once, registers the three local receivers and
     * refreshes the views.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Bind/start audio service

        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound with a START action and player type 0. The cache service is
        // bound alongside it and released with it in onStop.
        if (!serviceBound && !serviceBinding) {

            serviceBinding = true;

            Intent audioIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START",
                    null, this, AudioService.class);

            audioIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null. onStop unregisters it and nulls
        // the field, so it is registered at most once per start.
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

            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Update UI

        refreshPlaybackUi();
    }

    /**
     * Undoes onStart in reverse: it saves the playlist if needed, cancels the cache sync, unbinds,
     * unregisters and drops view references.
     */
    @Override
    public void onStop() {

        super.onStop();

        // An expandable playlist is saved here unless the manager is already saving or expanding,
        // since that work writes the file itself.
        if (playlistExpandable) {

            if (!Audioplayer_1607202435_534b3bae5b_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both services are unbound together because onStart binds them together. The flags are
        // then cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {

            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);

            serviceBound = false;
            serviceBinding = false;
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

        // These view references are dropped so refreshPlaybackUi and setTrackTitle look them up
        // again after a restart.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reads "listIndex" from this activity's own preferences, defaulting to row 0.
     */
    private void restoreListPosition() {

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {

            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible. It also stores the
     * playlist's player state name and current track.
     */
    private void saveListPosition() {

        if (layoutManager != null) {

            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {

                SharedPreferences.Editor edit = prefs.edit();

                if (edit != null) {

                    edit.putInt("listIndex", index);

                    if (playlist != null) {

                        String state = playlist.playerState.name();
                        edit.putString("playerState", state);
                        int trackIndex = playlist.getCurrentIndex();
                        edit.putInt("currentTrack", trackIndex);
                    }

                    edit.commit();
                }
            }
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state; setRingtoneSound needs it before it can copy a track
     * out.
     */
    private static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();

        return (Environment.MEDIA_MOUNTED).equals(state);
    }

    /**
     * Parks the action and row, then checks external storage write access. With access granted it
     * sets the sound at once; otherwise it asks, and onRequestPermissionsResult finishes the job.
     */
    private void setSoundOrRequestPermission(final int actionType, final int position) {

        pendingRequestCode = actionType;
        pendingTrackIndex = position;

        // Check if you have the external storage permission to download ringtones for your app

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted

            // Should we show an explanation?

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // When the system asks for an explanation first, the confirm dialog makes the
                // request only after "yes"; "no" or cancel drop the pending action.
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface arg0, int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // pendingRequestCode is the action type here, so
                                        // onRequestPermissionsResult can tell which sound to set
                                        // from the request code alone.
                                        ActivityCompat.requestPermissions(Audioplayer_1607202435_534b3bae5b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:

                                        // User does not want to grant permission

                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;

                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {

                                // User cancelled request

                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );

            } else {

                // No explanation needed, we can request the permission

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        actionType);
            }

        } else {

            // Permission for external storage has already been granted

            switch (actionType) {

                // Action types 1 to 3 map to the RingtoneManager ringtone, notification and alarm
                // types; any other value does nothing.
                case 1:

                    setRingtoneSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:

                    setRingtoneSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:

                    setRingtoneSound(position, RingtoneManager.TYPE_ALARM);
                    break;

                default:

                    break;
            }

            // With access already granted the sound was set directly, so nothing stays pending.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons use the same click listener, which tells them apart by the which argument; a
     * dismissal goes to the cancel listener.
     */
    private void showConfirmDialog(
            String confirmMessage,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(confirmMessage)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Checks each reason the sound cannot be set and shows a toast for the first one: no mounted
     * storage, no playlist, no item at the row, a live stream, or a ringtone on a device without
     * telephony. Then SetRingtoneService does the work.
     */
    private void setRingtoneSound(int position, int ringtoneType) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The item, its playlist folder and the sound type are passed in the intent. Results come
        // back through SetRingtoneReceiver.
        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", audioItem);
        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

        startService(setRingtoneIntent);
    }

    /**
     * Handles the music control buttons. Transport actions go to the service as intents; shuffle
     * and repeat change the modes locally and in the service.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int buttonId = view.getId();

        // Play hands this activity's playlist to the service before starting, so the service plays
        // what the list shows, starting from the current index, or 0 without a playlist.
        if (buttonId == R.id.play) {

            // Start playback

            if (audioService == null) {
                return;
            }

            // Set playlist and start playing track position

            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

            startService(playIntent);

            getEventName();
            getActivityTitleForAnalytics();

        } else if (buttonId == R.id.pause) {

            if (audioService == null) {
                return;
            }

            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));

        } else if (buttonId == R.id.stop) {

            if (audioService == null) {
                return;
            }

            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

        } else if (buttonId == R.id.prev) {

            // Previous and next go to the service only when it plays this playlist. Otherwise they
            // just move the list's current index and redraw the rows.
            if (isPlayingCurrentPlaylist()) {

                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

            } else if (playlist != null) {

                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else if (buttonId == R.id.next) {

            if (isPlayingCurrentPlaylist()) {

                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

            } else if (playlist != null) {

                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else if (buttonId == R.id.indicator_shuffle) {

            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {

                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));

            } else {

                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }

        } else if (buttonId == R.id.indicator_repeat) {

            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, one step per tap.
            Playlist.RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode) {
                case OFF:

                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:

                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:

                    setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Makes the row current in the list, checks it through the adapter, then hands the playlist to
     * the service and sends a play intent for that index. It returns without playing if the
     * adapter has no item at the position or no service is known yet.
     */
    private void playTrack(int position) {

        if (playlist != null) {

            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;

        if (audioItem == null) {

            return;
        }

        if (audioService == null) {

            return;
        }

        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        audioService.setAutoResume(false);

        Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);

        startService(trackIntent);

        // Clearing the title view reference makes refreshPlaybackUi write the new now-playing
        // title instead of keeping the old one.
        trackTitleView = null;

        // If the connection was lost, the play intent itself is used to bind again, and the
        // connection callback then refreshes the views.
        if (!serviceBound) {

            serviceBinding = true;

            bindService(trackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        } else {

            refreshPlaybackUi();
        }
    }

    /**
     * Reads "REPEAT_MODE" from the shared preferences, defaulting to OFF. It returns null only
     * when there are no preferences, and an unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {

        SharedPreferences prefs = getSharedPrefs();

        return (prefs != null) ?
                Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {

        SharedPreferences prefs = getSharedPrefs();

        return (prefs != null) ?
                Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * The saved preference wins. The playlist's mode, then the service's, then OFF are used only
     * when the saved mode is null.
     */
    private Playlist.RepeatMode getRepeatMode() {

        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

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

    private Playlist.ShuffleMode getShuffleMode() {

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

    /**
     * Applies a repeat mode everywhere it lives: service, playlist, indicator and the saved
     * preference. A non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String userMessage) {

        if (audioService != null) {

            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {

            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPrefs();

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (userMessage != null && userMessage.length() > 0) {
            showToast(userMessage);
        }
    }

    /**
     * Reuses one Toast, so quick taps replace the text instead of stacking toasts.
     */
    private void showToast(String userMessage) {

        if (userMessage != null && userMessage.length() > 0) {

            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(userMessage);
                toast.show();
            }
        }
    }

    /**
     * OFF and ALL_TRACKS use the same repeat icon, and ONE_TRACK uses the repeat-one icon. OFF is
     * tinted with accentColor, the active modes with primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {

        ImageView repeatIconView = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIconView == null) {
            return;
        }

        switch (repeatMode) {
            case OFF:

                repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:

                repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatIconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:

                repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIconView.setColorFilter(ThemeUtils.resolveColor(this,
                        R.attr.colorPrimary));
                repeatIconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:

                repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Shuffling the activity's list reorders it at once. The service's list is set to the same
     * mode and is shuffled only if its order differs from the activity's, so a shared list is not
     * shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String userMessage) {

        if (playlist != null) {

            playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {

            servicePlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {

                // hasSameOrder is false when this activity has no playlist, so the service's list
                // is then shuffled on its own.
                boolean same = playlist != null ? servicePlaylist.hasSameOrder(playlist) : false;
                if (!same) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPrefs();

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (userMessage != null && userMessage.length() > 0) {
            showToast(userMessage);
        }
    }

    /**
     * SEQUENTIAL resets the shuffle icon with accentColor, and SHUFFLE only retints it with
     * primaryColor, keeping whatever drawable is set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {

        ImageButton shuffleIconView = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleIconView == null) {
            return;
        }

        switch (shuffleMode) {
            case SEQUENTIAL:

                shuffleIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:

                shuffleIconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:

                shuffleIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Modes go in a named preference file that other instances can read too, unlike the list
     * position, which uses this activity's own preferences.
     */
    private SharedPreferences getSharedPrefs() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The manager saves whatever playlist is current in it, so this one is set there just before
     * the SAVE action goes out.
     */
    private void savePlaylist() {

        Intent saveIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1607202435_534b3bae5b_PlaylistManager.class);

        saveIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202435_534b3bae5b_playlist.json");

        Audioplayer_1607202435_534b3bae5b_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    // region Receivers

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent broadcastIntent) {

            String action = broadcastIntent.getAction();

            if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {

                // Success

            } else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action)) {

                // Error
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles the playlist manager's replies. Loaded and expanded lists replace this
         * activity's list and may go to the service, a missing save file starts an expansion, and
         * an expansion error stops the spinner.
         */
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {

            String action = broadcastIntent.getAction();

            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Playlist loaded - apply and save

                boolean isSame = !(audioService == null ||
                        audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist));

                // isSame is computed before the playlist field is replaced. It is true when the
                // service is bound and either has no list or holds the old one, so the new list
                // may replace it there.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1607202435_534b3bae5b_PlaylistManager.getCurrentPlaylist();

                if (loaded != null) {

                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist runs first to move the service's position into the new
                    // list; the isSame hand-off below then sets the list again with a reset retry
                    // count.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateModeIndicators();

                    // A loaded list is saved again right away.
                    savePlaylist();

                    if (isSame) {
                        // Transfer new playlist to service
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    refreshPlaybackUi();

                    // As in onServiceConnected, a service paused on this list stops the blink that
                    // refreshPlaybackUi may have started.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.stop();
                        }
                    }
                }

            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // Not saved yet - try to expand

                expandPlaylist();

            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Playlist expanded - apply

                boolean isSame = !(audioService == null ||
                        audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist));

                // The expanded list is applied like a loaded one, without saving it or refreshing
                // the playback views, and the spinner stops either way.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1607202435_534b3bae5b_PlaylistManager.getCurrentPlaylist();

                if (loaded != null) {

                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateModeIndicators();

                    if (isSame) {
                        // Transfer new playlist to service
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();

            } else if (!"com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev467279.app682910.Audioplayer_1607202435_534b3bae5b.PlaylistManager.broadcast.ERROR".equals(action)) {

                // The status extra names a PlaylistStatus constant; only ERROR_EXPANDING changes
                // anything, by stopping the spinner.
                String status = broadcastIntent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");

                if (status != null) {

                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING:

                            stopRefreshAnimation();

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
        public void onReceive(Context context, Intent broadcastIntent) {
        }
    }

    /**
     * Turns service broadcasts into view updates. Every broadcast is ignored unless the service
     * plays this activity's playlist, so another screen's playback does not disturb this one.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent broadcastIntent) {

            String action = broadcastIntent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = broadcastIntent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");

                broadcastIntent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant; valueOf throws on any other
                // string.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

                switch (state) {
                    // Preparing already shows the pause button and starts the blink with the bar
                    // and time at zero, before real progress arrives.
                    case Preparing:

                        if (audioService != null) {
                            String musicTitle = audioService.getNowPlayingText();
                            setTrackTitle(musicTitle);
                        }

                        updatePlayPauseButtons(true);
                        startTitleBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    // Stopped resets the bar, shows play, blinks the time and clears any real
                    // track title to empty, while the no_track placeholder is kept.
                    case Stopped:

                        resetSeekBar();

                        updatePlayPauseButtons(false);
                        startTitleBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:

                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);

                        // The time label stays steady while playing.
                        if (blinkTask != null) {
                            blinkTask.stop();
                        }

                        if (currentTimeView != null) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Paused shows play and stops the blink, leaving the label's current
                    // visibility as it is.
                    case Paused:

                        updatePlayPauseButtons(false);

                        if (blinkTask != null) {

                            blinkTask.stop();
                        }

                        break;

                    default:

                        break;
                }

                // Rows are redrawn after any state change so the playing row's indicator follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {

                // Position updates carry milliseconds in SEEK_POSITION, and the label shows them
                // through TimeFormatter.
                if (seekBar != null) {

                    int seekPos = broadcastIntent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPos);

                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }

            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String musicTitle = broadcastIntent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");

                // An empty text becomes no_track. A real title while the service is stopped
                // becomes empty when a real title is already showing, as in the Stopped case.
                if (musicTitle != null && musicTitle.length() != 0) {

                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {

                        musicTitle = "";
                    }

                } else {

                    musicTitle = getString(R.string.no_track);
                }

                setTrackTitle(musicTitle);

            } else if (!"com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {

                // An ERROR broadcast with a message shows the message in the title view.
                String errorMessage = broadcastIntent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // endregion

    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by the cache connection before execute; doInBackground reads the playlist, both
         * services and cachedFileExists through it.
         */
        Audioplayer_1607202435_534b3bae5b activity;

        /**
         * Walks the playlist in the background and brings each track's cache entry in line with
         * the disk and with playback. It returns true if any entry changed, so onPostExecute can
         * redraw the rows. The loops check isCancelled so onStop can end the pass early.
         */
        @Override
        protected final Object doInBackground(Object[] objs) {

            Playlist currentPlaylist = activity.playlist;

            boolean changed = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {

                // keepFiles decides whether a cached file may stay marked as cached;
                // downloadQueued decides whether QUEUED entries are sent to the cache service
                // again.
                boolean keepFiles = CacheSettings.isCacheEnabled();
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();

                AudioService service = activity.audioService;

                if (service != null) {

                    boolean isSamePlaylist = currentPlaylist.isSamePlaylist(service.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for the
                    // current item, so no track here counts as the one playing.
                    AudioItem currentItem = isSamePlaylist ? service.getCurrentItem() : AudioItem.empty();

                    int count = currentPlaylist.size();

                    changed = false;

                    for (int t = 0; t < count && !isCancelled(); t++) {

                        AudioItem audioItem = currentPlaylist.getItem(t);

                        if (audioItem == null) {
                            continue;
                        }

                        String cacheUri = audioItem.uri;
                        boolean sameTrack = audioItem.isSameAs(currentItem);

                        // Check for track existence

                        if (activity.audioCacheService.contains(cacheUri)) {

                            CacheItem cacheItem = activity.audioCacheService.getItem(cacheUri);

                            // A cached entry whose file is gone, or any cached entry while caching
                            // is off, is marked not cached.
                            if (cacheItem.cached) {

                                if (!(keepFiles && activity.cachedFileExists(cacheItem.fileName))) {

                                    activity.audioCacheService.setStatus(cacheUri, false);
                                    changed = true;
                                }

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                // A finished download is promoted to cached if the file exists and
                                // caching is on; otherwise its state resets to NONE. Either way
                                // the entry has changed.
                                if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {

                                    activity.audioCacheService.setStatus(cacheUri, true);

                                } else {

                                    activity.audioCacheService.setStatus(cacheUri, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }

                            // Restart download if queued

                            CacheItem.CacheState cacheState = cacheItem.state;

                            // A QUEUED entry is queued again when auto download is on, unless it
                            // is a live stream or not downloadable. A PLAYING or STREAMING entry
                            // that is no longer the current track is set to STOPPED.
                            if (downloadQueued && cacheState == CacheItem.CacheState.QUEUED) {

                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {

                                    activity.audioCacheService.queueDownload(audioItem.uri);
                                }

                            } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                    cacheState == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !sameTrack)) {

                                // Track is no longer playing

                                activity.audioCacheService.setStatus(cacheUri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Only the service's current track on this playlist gets a playback state
                        // written below.
                        if (!isSamePlaylist || !sameTrack) {
                            continue;
                        }

                        // Set audio state

                        CacheItem.CacheState playState;

                        // Playing is split into STREAMING and PLAYING by the service's
                        // isStreaming. Paused becomes PAUSED, and any other state leaves the entry
                        // untouched.
                        if (service.isPlaying()) {

                            if (service.isStreaming()) {

                                playState = CacheItem.CacheState.STREAMING;

                            } else {

                                playState = CacheItem.CacheState.PLAYING;
                            }

                        } else {

                            if (!service.isPaused()) {
                                continue;
                            }

                            playState = CacheItem.CacheState.PAUSED;
                        }

                        activity.audioCacheService.setStatus(cacheUri, playState);
                        changed = true;
                    }

                } else {

                    // Without a bound audio service only the file checks run; no play or queue
                    // states are touched.
                    int count = currentPlaylist.size();

                    changed = false;

                    for (int t = 0; t < count && !isCancelled(); t++) {

                        AudioItem audioItem = currentPlaylist.getItem(t);

                        if (audioItem == null) {
                            continue;
                        }

                        String cacheUri = audioItem.uri;

                        // Check for track existence

                        if (!activity.audioCacheService.contains(cacheUri)) {
                            continue;
                        }

                        CacheItem cacheItem = activity.audioCacheService.getItem(cacheUri);

                        // Same file rules as above: a cached entry with a missing file or caching
                        // off is demoted, a DOWNLOADED entry is promoted or reset, and anything
                        // else is skipped.
                        if (cacheItem.cached) {

                            if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {
                                continue;
                            }

                            activity.audioCacheService.setStatus(cacheUri, false);

                        } else {

                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }

                            if (keepFiles && activity.cachedFileExists(cacheItem.fileName)) {

                                activity.audioCacheService.setStatus(cacheUri, true);

                            } else {

                                activity.audioCacheService.setStatus(cacheUri, CacheItem.CacheState.NONE);
                            }
                        }

                        changed = true;
                    }
                }

            } else if (activity.playlist != null) {

                AudioCacheService cacheService = activity.audioCacheService;
            }

            // The result is boxed to a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread. It redraws the list only if the task was not cancelled and
         * something changed.
         */
        @Override
        protected final void onPostExecute(Object objResult) {

            Boolean isChanged = (Boolean) objResult;

            if (!isCancelled() && isChanged && activity.recyclerView != null) {

                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
