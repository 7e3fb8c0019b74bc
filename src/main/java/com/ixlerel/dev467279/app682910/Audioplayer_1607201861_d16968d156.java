/*
 * Drives an audio player screen that shows a playlist in a RecyclerView and sends play, pause,
 * stop, seek, next and previous commands to a bound AudioService through start intents. A second
 * bound service, AudioCacheService, holds per-track download state, and CacheSyncTask brings that
 * state in line with the playlist and with what the player is doing. The playlist is either built
 * at once from track resource arrays or, when it is expandable, loaded, expanded and saved by a
 * separate playlist manager service whose results come back as local broadcasts. onStart binds
 * both services and registers the broadcast receivers, and onStop saves, unbinds and unregisters
 * them, so any code that touches audioService or audioCacheService has to allow for null. Context
 * menu actions set a track as ringtone, notification or alarm sound once permissions are granted,
 * share it, cache it, or fetch its details into a track info dialog through background tasks.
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
import android.graphics.drawable.Drawable;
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
 * Serves as the click listener for every control button and as the playlist adapter's item-click
 * and context-menu listener, so all user input on this screen is routed through one instance.
 */
public class Audioplayer_1607201861_d16968d156 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ItemContextMenuListener {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static AndromoActivity.ParentChecker themeChecker = new AndromoActivity.ParentChecker();
    private static boolean bootstrapped = true;

    // Permission request ids
    private static final int PERM_ID_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Each id also picks the sound type once storage access is granted: the id 1 above means
     * TYPE_RINGTONE, this one TYPE_NOTIFICATION and the next TYPE_ALARM. requestStoragePermission
     * and onRequestPermissionsResult use the same mapping, so the two switches must stay in step.
     */
    private static final int PERM_ID_WRITE_SETTINGS_SET_NOTIFICATION = 2;
    /**
     * Also passed to ActivityCompat.requestPermissions as the request code, so
     * onRequestPermissionsResult receives it back unchanged.
     */
    private static final int PERM_ID_WRITE_SETTINGS_SET_ALARM = 3;

    // Request codes
    private static final int REQUEST_CODE_RINGTONE_ENABLE = 50;

    // Maximum age of a saved playlist before it is reloaded
    private static final long PLAYLIST_LIFESPAN = 86400000L;

    /**
     * These three keys go to the activity's own getPreferences file; the shuffle and repeat keys
     * below go to the shared file returned by getPrefs, so the two groups live in different
     * preference files.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    /**
     * Shuffle and repeat modes are stored as enum constant names; loadSavedShuffleMode and
     * loadSavedRepeatMode parse them back with valueOf, which throws IllegalArgumentException for
     * a name that no longer exists.
     */
    private static final String KEY_SHUFFLE = "PLAYLIST_MODE";
    private static final String KEY_REPEAT = "REPEAT_MODE";

    // Context menu groups
    static final int SET_RINGTONE = 1;
    /**
     * Context menu items carry one of these values as their group id and the playlist position as
     * their item id; onContextItemSelected switches on the group and reads the position back from
     * the item id. onCreateItemContextMenu adds only the track info, sound and share groups.
     */
    static final int SET_NOTIFICATION_SOUND = 2;
    static final int SET_ALARM_SOUND = 3;
    static final int SHARE_SONG = 4;
    static final int TRACK_INFO = 6;
    static final int CACHE_AND_PLAY_SONG = 11;
    static final int CACHE_SONG = 12;
    static final int CANCEL_CACHE_DOWNLOAD = 13;
    static final int PLAY_OR_PAUSE = 14;
    static final int PLAY = 15;
    static final int PAUSE = 16;
    static final int STOP = 17;
    static final int REFRESH_CACHE_ITEM = 18;
    static final int DELETE_CACHE_ITEM = 19;

    // Theme state
    int themeIndex = -1;

    // Track data
    private int autoPlayTrackIndex = -1;
    /**
     * True when the track resource arrays need expansion; it decides whether the playlist goes
     * through the manager service (load, expand, save) or is built straight from resources, and it
     * survives recreation in the saved state bundle.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next service connection or adapter refresh plays track 0; each path that acts
     * on it clears it, and onCreate resets it to false.
     */
    private boolean refreshPending;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item; it is restored from the saved
     * state bundle.
     */
    private boolean needRefreshAction;
    /**
     * Records that the refresh spinner was requested before the menu item existed, so
     * onCreateOptionsMenu starts it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Last text passed to setTrackTitle; it is compared with the no_track string to decide whether
     * the title may be replaced or blanked, and it is saved across recreation.
     */
    private String trackStatusText;
    /**
     * -1 means no permission flow is running; otherwise it is one of the PERM_ID values, read
     * again by dialog listeners, onActivityResult and onRequestPermissionsResult.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Holds the playlist position of the chosen track, which setAsSound later receives as its
     * position argument; -1 means none.
     */
    private int pendingRingtoneType = -1;

    /**
     * These flags gate the menu entries in onCreateItemContextMenu and onCreateOptionsMenu, and
     * onContextItemSelected checks them again before it acts.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuOption = true;

    /**
     * The activity's list; it may be swapped for the service's own instance in onServiceConnected
     * or for the manager's result in PlaylistManagerReceiver, and it stays null until built or
     * loaded.
     */
    private Playlist playlist;
    private CacheSession cacheBinding;

    // Services and receivers
    private AudioService audioService;
    /**
     * The three receivers are non-null only between onStart and onStop; onStart registers a
     * receiver only when its field is null, which keeps a receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when the cache service connects and cleared when it disconnects.
     */
    private boolean cacheBound;
    /**
     * Null until the cache service connects; the cache actions fall back to starting
     * AudioCacheService with intents while it is null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local broadcasts stay inside the app process; every receiver here is registered and
     * unregistered through this one manager.
     */
    private LocalBroadcastManager broadcastManager;

    // Views
    protected RecyclerView recyclerView;
    /**
     * Created in onCreate and used to save and restore the first fully visible row.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Looked up again on demand; onStop clears it so the next refreshSeekBarState finds the
     * current view.
     */
    private SeekBar seekBar;
    /**
     * Fetched lazily by setCurrentTimeText; the blink runnable and resetTicker change its
     * visibility.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * playTrackAt and onStop set this to null; refreshSeekBarState treats a null value as a reason
     * to take the title from the service again.
     */
    private TextView titleView;
    /**
     * Play and pause occupy the same spot: updatePlayPauseButtons shows exactly one of them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Song Info Dialog
    private static final int DIALOG_TRACK_INFO      = 2;
    /**
     * True while the track info dialog should be on screen; the dialog's OK and cancel listeners
     * clear it, and it is saved so a recreated activity can show the dialog again.
     */
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog and filled in onPrepareDialog; onSaveInstanceState reads the
     * scroll position from it.
     */
    private View trackInfoView;
    /**
     * Read from the live scroll view in onSaveInstanceState and applied by a posted scrollTo in
     * onPrepareDialog; new info resets it to 0.
     */
    int trackInfoScrollY;

    /*  Metadata to display  */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * A non-null value means a fetch is wanted or running; it is saved as a parcelable so a
     * recreated activity runs the fetch again, and showTrackInfo, resetTrackInfo and a progress
     * cancel clear it.
     */
    AudioItem pendingTrackItem;         // item to get info for
    /**
     * Kept so the progress dialog's cancel listener and onDestroy can cancel the running fetch.
     */
    TrackInfoTask trackInfoTask;        // task to retrieve track info
    /**
     * Holds the uri of a live source whose metadata came back empty; hasChangedHtml compares
     * against it so the same source is not fetched again, and volatile makes writes from other
     * threads visible.
     */
    volatile String lastBadHtml;        // html that failed to parse last time

    // Async progress bar
    private static final int DIALOG_TRACK_PROGRESS  = 3;

    /**
     * Set when a configuration change starts and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * Non-null only while the options menu holds the refresh item and needRefreshAction is set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set from the toolbar swatch and used as the background of the music controls.
     */
    private int toolbarColor;
    /**
     * Starting value only; applyThemeColors replaces it from the theme in onCreate and again from
     * onToolbarSwatchReady.
     */
    private int accentColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators in their inactive state; applyThemeColors derives
     * it from the toolbar background and the accent.
     */
    private int iconColor = -536870913;

    // UI State
    private boolean serviceBound = false;
    /**
     * True from a bindService call until onStop; together with serviceBound it stops onStart from
     * binding twice.
     */
    private boolean serviceBindPending = false;
    /**
     * Refreshed in onStart from PodcastPreferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Rotation captured in onCreate.
     */
    private int displayRotationValue = -1;
    /**
     * A single Toast is reused so that quick repeated toggles replace the text on screen instead
     * of queueing messages.
     */
    private Toast toast = null;

    // Handles posting of track info results to the UI thread
    private final Handler handler = new Handler();

    // AsyncTask used to sync cache with app state
    CacheSyncTask cacheSyncTask;

    /**
     * Action strings must match what the audio, ringtone and playlist manager services broadcast;
     * onStart registers the first five with AudioServiceReceiver, the two ringtone actions with
     * SetRingtoneReceiver and the five playlist actions with PlaylistManagerReceiver.
     */
    private static final String BROADCAST_STATE_CHANGED =
            "com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED =
            "com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED =
            "com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_AUDIO_ERROR =
            "com.ixlerel.dev467279.app682910.broadcast.ERROR";
    private static final String BROADCAST_RINGTONE_SET =
            "com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR =
            "com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR =
            "com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.broadcast.ERROR";

    /**
     * Runs on the main thread when the bind from onStart or playTrackAt completes: it takes the
     * service reference, brings the screen up to date, then settles which playlist instance the
     * service and the activity share.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be a ServiceBinder; serviceRef.get() can yield null, so
            // the code below checks audioService before each use.
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;

            // The screen is drawn from the service's current state before the playlist is
            // reconciled, so a track already playing from this list shows at once.
            refreshSeekBarState();

            // A service that reconnects while paused on this list starts the paused blink again,
            // which a new activity instance would otherwise not show.
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (blinkTicker != null) {
                            blinkTicker.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no list, or an empty one, receives the activity's list. When
                    // both describe the same playlist, the activity takes the service's instance
                    // so its current index and state carry over, and the adapter is pointed at it.
                    // Any other list is left in the service.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                    } else if (playlist.isSamePlaylist(servicePlaylist)) {
                        // update service list retaining state of service playlist
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }

                    // A requested autoplay index wins over refreshPending; each is consumed once
                    // and both are cleared so a later reconnect does not start playback again.
                    if (autoPlayTrackIndex >= 0) {
                        playTrackAt(autoPlayTrackIndex);
                        autoPlayTrackIndex = -1;
                        refreshPending = false;
                    } else if (refreshPending) {
                        playTrackAt(0);
                        refreshPending = false;
                    }
                }
            }

            // getShuffleMode and getRepeatMode prefer the saved preference, so the indicators
            // match what the user last chose rather than what the service reports.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag changes here; serviceBindPending stays as it was until onStop.
            serviceBound = false;
        }
    };

    /**
     * On connect it merges the shared cache file, switches the service to this player's own cache
     * file, and starts a CacheSyncTask to reconcile cache entries with the playlist.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;

            // mergeCacheFile is called with the shared file name before switchCacheFile selects
            // this player's file; reversing the two calls changes which file each one acts on.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1607201861_d16968d156_cache.dat");
            // The activity field must be set before execute, because doInBackground reads every
            // field through it; the task is stored so onStop can cancel it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1607201861_d16968d156.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheBinding = null;
        }
    };

    /**
     * Runnable for blinking text to
     * indicate that the current track is paused
     */
    private BlinkController blinkTicker = new BlinkController(new Runnable() {
        // Each run flips currentTimeView between visible and invisible; BlinkController decides
        // when runs happen, and resetTicker stops it and makes the view visible again.
        private boolean blinkToggle = false;

        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkToggle ? View.VISIBLE : View.INVISIBLE);
                blinkToggle = !blinkToggle;
            }
        }
    });

    /**
     *  Seekbar progress runnable
     */
    private Runnable progressRunnable = new Runnable() {
        // Refreshes the seek bar and current time from the service, then schedules itself again
        // one second later while the service is playing; once playback stops it simply does not
        // re-post, and refreshSeekBarState starts a new chain.
        @Override
        public void run() {
            // If we have a reference to the AudioService
            if (audioService != null) {
                // And if we have a valid reference to the SeekBar widget
                if (seekBar != null) {
                    // Get the updated position of the current track and
                    // update the display accordingly.
                    int position = audioService.getCurrentPosition();
                    // -1 from getCurrentPosition means no position is available; the bar still
                    // receives the value, while the label falls back to "0:00" instead of
                    // formatting it.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // Request Android to re-run this thread in about a second
                    if (audioService.isPlaying()) {
                        // The bar stops updating as soon as isPlaying turns false, so pausing ends
                        // the chain without any explicit cancel.
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    }; // progressRunnable

    /**
     * Creates a descriptive string for sharing information
     * about the current track playing in the audio player
     */
    private String buildNowPlayingText(AudioItem item) {
        // Builds the share text: the title with any of artist, album and year in parentheses, then
        // the uri when the item has a url. For example title "Song", artist "A", no album, year
        // "1999" gives "Song (A, 1999)", plus a space and the uri if hasUrl is true; without a
        // usable title the uri alone is used. The result is passed through the listening_to format
        // string.
        String trackText = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            // Get track title and track metadata
            String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            // Whether or not there is any artist, album, or year text
            boolean hasArtist = (artist != null)
                    ? (artist.length() > 0)
                    : false;
            boolean hasAlbum = (album != null)
                    ? (album.length() > 0)
                    : false;
            boolean hasYear = (year != null)
                    ? (year.length() > 0)
                    : false;

            // If there is any extra track info
            if (hasArtist || hasAlbum || hasYear) {
                // Append extra track info to the basic title
                trackText = title + " (";
                // The first present field starts the parenthesised list and later ones are added
                // with ", ": album "B" with year "2001" and no artist gives "(B, 2001)".
                if (hasArtist) {
                    trackText += artist;
                    if (hasAlbum) {
                        trackText += ", " + album;
                    }
                    if (hasYear) {
                        trackText += ", " + year;
                    }
                } else if (hasAlbum) {
                    trackText += album;
                    if (hasYear) {
                        trackText += ", " + year;
                    }
                } else if (hasYear) {
                    trackText += year;
                }
                trackText += ")";
            } else {
                // Just use the basic title
                trackText = title;
            }

            // If there is a stream url, append it to the current title text
            if (item.hasUrl()) {
                // The separating space is added only when there is text before the uri, so a
                // title-less item with no extra info does not start with a space.
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.uri;
            }
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            trackText = item.uri;
        }

        // Build the full listening to and return it
        trackText = getString(R.string.listening_to, trackText);
        return trackText;
    }

    /**
     * Starts the storage permission step for setting a sound. The pending fields are written
     * first, because the dialog listeners and onRequestPermissionsResult read them later. With the
     * permission already held, the request code is mapped to a sound type and setAsSound runs at
     * once; otherwise the user may first see a rationale dialog, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(int requestCode, int ringtoneType) {

        // Set request data
        pendingPermissionRequest = requestCode;
        pendingRingtoneType = ringtoneType;

        // Check if we already have the write external storage permission
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If we already have the permission
        if (permission == PackageManager.PERMISSION_GRANTED) {
            // Same code-to-type mapping as onRequestPermissionsResult; an unknown code does
            // nothing and still clears the pending data.
            switch (requestCode) {
                case PERM_ID_WRITE_EXTERNAL_STORAGE:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERM_ID_WRITE_SETTINGS_SET_NOTIFICATION:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERM_ID_WRITE_SETTINGS_SET_ALARM:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            // Cleared once handled so onActivityResult does not start this flow again for the same
            // request.
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
        } else {
            // We need to request permission
            // Check if we need to explain why
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // We need to explain, show a confirm dialog to the user
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // User wants to proceed with permission request
                                        // Attempt to get the requested permission
                                        ActivityCompat.requestPermissions(Audioplayer_1607201861_d16968d156.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingPermissionRequest);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // User doesn't want to proceed, reset request data
                                        pendingPermissionRequest = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                    default: {
                                        // Just in case, reset request data
                                        pendingPermissionRequest = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // User canceled dialog, reset request data
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
    }

    /**
     * Asks the manager service to read the saved playlist file, treating it as stale once it is
     * older than playlistLifetime milliseconds. The answer comes back through
     * PlaylistManagerReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an
     * expansion instead; onCreate passes 0 while track info is showing or pending.
     */
    private void startPlaylistLoad(long playlistLifetime) {

        // Create a playlist load request for the PlaylistManagerService
        Intent pmintent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607201861_d16968d156_PlaylistManager.class);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607201861_d16968d156_playlist.json");

        // Pass in the playlist lifetime for stale playlist checking
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistLifetime);

        // Start the new playlist load request
        startService(pmintent);
    }

    /**
     * Completion point of a track info fetch; it may be called off the main thread, so the
     * references are cleared at once and the dialog work is posted through the handler. Album,
     * artist and year are left empty, which hides those sections in onPrepareDialog.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Clear ref to task
        trackInfoTask = null;
        pendingTrackItem = null;

        // Post to UI thread showing track info
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so the next showDialog
                    // call recreates it and onPrepareDialog starts a fresh fetch.
                    removeDialog(DIALOG_TRACK_PROGRESS);
                    String title = "";
                    String album = ""; // don't display album
                    String artist = ""; // don't display artist
                    String year = ""; // don't display year
                    String shoutcast = "";
                    String description = item.description;

                    // Metadata is compared by reference with the value StreamMetadata.empty()
                    // returns, the same value the no-fetch path in onPrepareDialog passes, so only
                    // real fetched metadata fills the stream section.
                    if (metadata != null && metadata != StreamMetadata.empty()) {

                        final String newLine = System.getProperty("line.separator");

                        if (metadata.getSongTitle().length() > 0) {
                            // With a song title from the stream, the item title and the song title
                            // are separated by two line breaks: "Radio" and "Tune" give "Radio", a
                            // blank line, then "Tune".
                            title = item.title + newLine + newLine + metadata.getSongTitle();
                        } else {
                            title = item.title;
                        }

                        // A non-zero status reads as online; listener counts, peak, maximum and
                        // bitrate follow, each on its own line, with no trailing separator after
                        // the bitrate.
                        shoutcast = getString(metadata.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + newLine;
                        shoutcast += getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners) + newLine;
                        shoutcast += getString(R.string.metadata_peak_listeners,
                                metadata.peakListeners) + newLine;
                        shoutcast += getString(R.string.metadata_max_listeners,
                                metadata.maxListeners) + newLine;
                        shoutcast += getString(R.string.metadata_bitrate,
                                metadata.bitrate);
                    } else {
                        title = item.title;
                    }

                    trackInfoTitle = title;
                    trackInfoAlbum = album;
                    trackInfoArtist = artist;
                    trackInfoYear = year;
                    trackInfoShoutcast = shoutcast;
                    trackInfoDescription = description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // An empty or missing result marks this uri as failed, so hasChangedHtml
                    // returns false for it and the next request shows plain info without fetching.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Called by the tag listener ($17) and the asset failure runnable ($18) when the fetch is
     * over: forgets the task and the item, as showTrackInfo does, so a later state save does not
     * start the fetch again.
     */
    void resetTrackInfo() {
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    /**
     * Called by $17 and $18 before the info dialog is shown: new info opens scrolled to the top.
     */
    void displayTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * Called by $17 and $18 once a track's info is shown: forgets the last failed stream page.
     */
    void resetLastBadHtml() {
        lastBadHtml = null;
    }

    /**
     * Only the shuffle state changes the tint: SEQUENTIAL and any other value set the shuffle
     * drawable and the icon color, while SHUFFLE keeps the current drawable in the accent color.
     * SRC_IN makes the chosen color replace the drawable's own colors while keeping its shape.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        int color;

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch(shuffleMode) {
                case SEQUENTIAL: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffle.setImageDrawable(belt);
                    color = iconColor;
                    break;
                }
                case SHUFFLE: {
                    color = accentColor;
                    break;
                }
                default: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffle.setImageDrawable(belt);
                    color = iconColor;
                    break;
                }
            }
            shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both the activity's list and the service's list, updates the
     * indicator, stores the mode in the shared preferences and shows resultText when it is
     * non-empty, which the options menu path avoids by passing null.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String resultText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Choosing SHUFFLE reshuffles even when the list was already shuffled, giving a new
            // order on each request.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            // The service list is reshuffled only when its order differs from the activity list;
            // when both fields refer to one instance, as after onServiceConnected adopts it,
            // hasSameOrder is true and the list is not shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean needShuffle = playlist != null
                        ? !servicePlaylist.hasSameOrder(playlist)
                        : true;
                if (needShuffle)
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_SHUFFLE, shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after reads the new
                // value.
                editor.commit();
            }
        }

        if (resultText != null && resultText.length() > 0) {
            showToast(resultText);
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in the icon color, ONE_TRACK shows the
     * repeat-one icon in the accent color, and ALL_TRACKS the plain icon in the accent color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        int color;

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch(repeatMode) {
                case OFF: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeat.setImageDrawable(belt);
                    color = iconColor;
                    break;
                }
                case ONE_TRACK: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeat.setImageDrawable(belt);
                    color = accentColor;
                    break;
                }
                case ALL_TRACKS: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeat.setImageDrawable(belt);
                    int c = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    // This colorPrimary tint is set first; the setColorFilter after the switch is
                    // the tint that remains.
                    repeat.setColorFilter(c);
                    color = accentColor;
                    break;
                }
                default: {
                    Drawable belt = getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeat.setImageDrawable(belt);
                    color = iconColor;
                    break;
                }
            }
            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike shuffle, the repeat mode goes to the service through setRepeatMode, then to the
     * activity's list, then to the indicator and the shared preferences.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String resultText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT, repeatMode.name());
                editor.commit();
            }
        }

        if (resultText != null && resultText.length() > 0) {
            showToast(resultText);
        }
    }

    /**
     * Returns "audio_event": the lower-cased "Audio" followed by "_event".
     */
    private static String buildEventName() {
        String eventName = "Audio";
        return eventName.toLowerCase() + "_event";
    }

    /**
     * Shows a confirmation dialog with the given message
     */
    private void showConfirmDialog(String message,
                                   android.content.DialogInterface.OnClickListener listener,
                                   android.content.DialogInterface.OnCancelListener cancel) {
        // Both buttons share the one click listener, which tells them apart by the which argument;
        // the cancel listener covers dismissal by back press or an outside touch, where neither
        // button fires.
        android.support.v7.app.AlertDialog.Builder builder
                = new android.support.v7.app.AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Show the pause button only while this playlist is playing
        boolean showPause = playing && isPlayingCurrentPlaylist();

        // Views are looked up lazily and cached; a missing view only skips the update.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the key is null or empty; otherwise it checks
     * that the file at the service's path exists. CacheSyncTask calls this from its background
     * thread.
     */
    private boolean hasCachedFile(String key) {
        return audioCacheService != null
                && key != null
                && key.length() > 0
                && new File(audioCacheService.getCachedFilePath(key)).exists();
    }

    /**
     * True for any non-null value that differs from lastBadHtml. With lastBadHtml null every live
     * uri is fetched; after a fetch for uri U returns nothing, U yields false and its info is
     * shown without a fetch.
     */
    private boolean hasChangedHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Used when the app may not change system settings yet: after the rationale, the positive
     * button opens the system write-settings screen for this package, and onActivityResult picks
     * up the flow with the pending data stored here.
     */
    private void requestSettingsPermission(int requestCode, int ringtoneType) {

        // Set request data
        pendingPermissionRequest = requestCode;
        pendingRingtoneType = ringtoneType;

        // Explain why the app needs to change system settings
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Let the user grant the write settings permission
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package uri must name this app's package so the settings
                                // screen opens on its own entry.
                                intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                                // REQUEST_CODE_RINGTONE_ENABLE is the only request code
                                // onActivityResult handles.
                                startActivityForResult(intent, REQUEST_CODE_RINGTONE_ENABLE);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                            default: {
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    /**
     * Empty or null text shows nothing; the toast is created once with empty text and reused, so a
     * new message replaces the one on screen.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * accentColor -1 means "derive from the theme": the primary color of the toolbar theme's
     * background becomes the accent, and when the theme attribute does not resolve the previous
     * accent stays. Any other value is used as is. The icon color starts as the accent and is then
     * replaced by a secondary color based on the toolbar background when the attribute resolves.
     */
    private void applyThemeColors(int accentColor) {
        int lightColor;

        if (accentColor == -1) {
            int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                lightColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, resId));
                // Set colors specific to theme
                this.accentColor = lightColor;
            }
        } else {
            this.accentColor = accentColor;
        }

        // Falls back to the accent color if the theme attribute below resolves to 0.
        iconColor = this.accentColor;

        int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            iconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, resId), this.accentColor);
        }

        // Set play button color
        ImageView playButton = (ImageView) findViewById(R.id.play);
        // Transport buttons and time labels take the accent color; the shuffle and repeat
        // indicators take the icon color, matching their inactive state in updateShuffleIndicator
        // and updateRepeatIndicator.
        if (playButton != null) {
            playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Set pause button color
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Set song title color
        TextView songTitle = (TextView) findViewById(R.id.track_title);
        if (songTitle != null) {
            songTitle.setTextColor(this.accentColor);
        }

        // Set current time color
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }

        // Set previous button color
        ImageView previous = (ImageView) findViewById(R.id.prev);
        if (previous != null) {
            previous.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Set next button color
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Set indicator shuffle color
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // Set indicator repeat color
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // Set duration color
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.accentColor);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position is valid, that the track is not a live stream, and that a ringtone is only set on a
     * device with phone service; the first failing check shows a toast and stops. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the sound type, and reports
     * back by broadcast.
     */
    private void setAsSound(final int position, final int ringtoneType) {

        // Verify that we have external storage mounted
        if (!isExternalStorageMounted()) {
            // getRingtoneTypeLabel throws for types other than the three RingtoneManager
            // constants; callers here pass only those three.
            String type = getRingtoneTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();
            return;
        }

        // Verify that we have a valid playlist
        if (playlist != null) {
            // Verify that we have an item to use at the
            // indicated position in the playlist
            AudioItem item = null;
            // An invalid position leaves item null and ends in the could-not-get-item toast.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            // If we have an item to use
            if (item != null) {
                // Verify that the item is not for a livestream
                if (item.type.isLiveStream()) {
                    String type = getRingtoneTypeLabel(ringtoneType);
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
                    return;
                }

                // Verify that if the device has phone service disabled,
                // we're not trying to set a ringtone
                if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                // Start the process of setting a track as a system sound
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Makes index current in the activity's list, then plays it only when the adapter yields an
     * item and the service is known; without a service only the index changes. The service gets
     * the activity's list and an intent carrying the index, and is bound if not already.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // recyclerView is assigned in onCreate; its adapter appears in refreshRecyclerAdapter, and
        // with no adapter item is null and nothing plays.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? (AudioItem) adapter.getItem(index)
                : null;

        if (item != null) {
            if (audioService != null) {
                // We have an item to play and an audio service
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                // The play action string comes from the service, and the intent targets the
                // service's own class, so the command reaches the running instance.
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes refreshSeekBarState take the new title from
                // the service.
                titleView = null;
                if (!serviceBound) {
                    serviceBindPending = true;
                    // When not bound, the same intent is used to bind; onServiceConnected then
                    // refreshes the seek bar, so it is not refreshed here.
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    refreshSeekBarState();
                }
            }
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * @param type ringtone manager sound type
     * @return the display label for the sound type
     */
    private String getRingtoneTypeLabel(int type) {
        // Maps a RingtoneManager type to its display label; any other value throws
        // IllegalArgumentException.
        int resId;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    /**
     * Stores the text even when the view is missing, so trackStatusText follows every title change
     * and is saved across recreation.
     */
    private void setTrackTitle(String title) {
        trackStatusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Asks the manager service to build the playlist from the resource arrays, then save it. The
     * base playlist, with id, modes and owner class, is handed over through the manager's static
     * setCurrentPlaylist before the service starts, because the intent carries only resource ids.
     * The spinner runs until PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void startPlaylistExpand() {
        // Create a playlist expand request for the PlaylistManagerService
        Intent pmintent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607201861_d16968d156_PlaylistManager.class);

        // Build the base playlist to be expanded
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        // Same id as the list built from resources in onCreate.
        playlistBuilder.id = "Audioplayer_1607201861_d16968d156/playlist_14";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.ownerClassName = getClass().getName();
        Audioplayer_1607201861_d16968d156_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1607201861_d16968d156_track_files);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1607201861_d16968d156_track_titles);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1607201861_d16968d156_track_descriptions);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1607201861_d16968d156_track_types);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607201861_d16968d156_playlist.json");
        // The manager saves after expanding, which is why the PLAYLIST_EXPANDED handler does not
        // call savePlaylist.
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(pmintent);

        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll row. A pending autoplay index or refreshPending starts playback only when the
     * service is stopped, or paused on a different list, so a list paused by the user is not
     * restarted.
     */
    private void refreshRecyclerAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1607201861_d16968d156));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the scroll position after refreshing the list
        restoreScrollPosition();

        // If we're handling a request for an automatic playlist update
        if (playlist != null && audioService != null) {
            // Example: autoplay index 3 with the service paused on this same list plays nothing,
            // but the index is still cleared, so the request is dropped rather than kept.
            if (autoPlayTrackIndex >= 0) {
                boolean isSameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSameAsService)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (refreshPending) {
                boolean isSameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSameAsService)) {
                    // Play track at position 0
                    playTrackAt(0);
                }
            } else {
                // With nothing pending it returns before refreshPending is touched.
                return;
            }

            refreshPending = false;
        }
    }

    /**
     * Shared preference file for shuffle and repeat; the scroll and player-state values use
     * getPreferences, a separate per-activity file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * loadSavedRepeatMode returns OFF as its default whenever the preferences exist, so the
     * playlist and service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * As with repeat, the saved preference defaults to SEQUENTIAL, so the playlist and service
     * fallbacks apply only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadSavedShuffleMode();
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences pref = getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (pref != null) {
            String name = pref.getString(KEY_REPEAT,
                    Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException when the stored name matches no RepeatMode
            // constant.
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences pref = getPrefs();
        Playlist.ShuffleMode shuffleMode = null;
        if (pref != null) {
            String name = pref.getString(KEY_SHUFFLE,
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            // valueOf throws IllegalArgumentException when the stored name matches no ShuffleMode
            // constant.
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }
        return shuffleMode;
    }

    /**
     * Restore the RecyclerView scroll position
     * on recreation of the activity
     */
    private void restoreScrollPosition() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            // Defaults to row 0 when nothing has been saved yet.
            int idx = pref.getInt(KEY_LIST_INDEX, 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(idx);
            }
        }
    }

    /**
     * Save the RecyclerView scroll position
     * on destruction of the activity
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
            // example an empty list or one tall row, and that case is stored as row 0.
            int idx = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (idx == -1)
                idx = 0;

            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_INDEX, idx);

                    if (playlist != null) {
                        // The playlist's player state and current index are written in the same
                        // commit as the scroll row.
                        String playerState = playlist.playerState.name();
                        editor.putString(KEY_PLAYER_STATE, playerState);

                        idx = playlist.getCurrentIndex();
                        editor.putInt(KEY_CURRENT_TRACK, idx);
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Rewinds the bar and time label to zero; the maximum and total time are left as they were.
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
     * @return whether the audio service is using this activity's playlist
     */
    private boolean isPlayingCurrentPlaylist() {
        // True only when the service is known, the activity has a list, and both describe the same
        // playlist; seek, prev, next and the service receiver all depend on this test.
        boolean fromActivityPlaylist = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return fromActivityPlaylist;
    }

    /**
     * Before Android M apps need no runtime grant to write system settings, so this reports true
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * A device with no TelephonyManager counts as having phone service; otherwise PHONE_TYPE_NONE
     * means no phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null
                ? (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                : true;
    }

    /**
     * Checks to see if the external storage is mounted for reads/writes.
     */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes; a read-only mount or removed media fails.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starts the refresh spinner on the playlist expand menu item.
     * If the menu item doesn't exist yet, this call indicates
     * that a spinner should be started when that occurs.
     */
    private void startRefreshSpinner() {
        // If there is an existing reference to the
        // refresh actionbar item
        boolean delay = true;
        // Expanding the action view shows the spinner; if the menu is not built yet,
        // progressWhenReady defers it to onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            // Start spinner on the actionbar item
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            delay = false;
        }
        // Indicate whether spinner should start later
        progressWhenReady = delay;
    }

    /**
     * Stops the refresh spinner on the playlist expand menu item
     */
    private void stopRefreshSpinner() {
        // Also clears the deferred flag, so a menu built later does not start a spinner that is no
        // longer wanted.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Redraws the seek bar, time labels, title and buttons from the service. When the service is
     * playing this list the bar is enabled, filled from its position and duration, and listens for
     * user drags; otherwise everything resets to zero and the no_track title. It always looks up
     * the seek bar again, because onStop clears the reference.
     */
    private void refreshSeekBarState() {
        // Load current seekbar state and
        // update phone widget with media controls
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // Enable the seekbar
                seekBar.setEnabled(true);

                // If we have a reference to the audio service and it has a track loaded
                if (audioService.hasTrack()) {
                    // Update seekbar and corresponding text labels
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the view was reset, no title is known, or it
                    // still shows no_track, so stream metadata already shown is kept.
                    if (titleView == null || trackStatusText == null
                            || trackStatusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String timeText = "0:00";
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from the service means no position yet, which shows as 0 and "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        timeText = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(timeText);

                    String durationText = "0:00";
                    int duration = audioService.getDuration();
                    // -1 for the duration shows "0:00" as the total time.
                    if (duration != -1) {
                        durationText = TimeFormatter.format(duration);
                    }
                    setTotalTimeText(durationText);

                    if (audioService.isPlaying()) {
                        // Each call while playing posts another progress run one second out.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    // No track loaded, reset the seekbar progress
                    seekBar.setProgress(0);
                }

                // Update seekbar progress listener
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser keeps programmatic setProgress calls from seeking; a user drag
                        // updates the label even when this list is not playing, but seeks only
                        // when it is.
                        if (fromUser == true && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Nothing implemented
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Nothing implemented
                    }
                });

                // Update button state
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                // Stops any paused blink so the time label is not left hidden.
                resetTicker();

                // Redraws the rows so none stays marked as playing once the service no longer
                // plays this list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } // if seekBar != null
    } // refreshSeekBarState()

    /**
     * Hands the current playlist to the manager's static slot, then starts the SAVE request that
     * writes it to the same file startPlaylistLoad reads.
     */
    private void savePlaylist() {
        // Save the playlist via the playlist manager service
        Intent pmintent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201861_d16968d156.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607201861_d16968d156_PlaylistManager.class);
        pmintent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607201861_d16968d156_playlist.json");

        // Hand the playlist to be saved to the playlist manager
        Audioplayer_1607201861_d16968d156_PlaylistManager.setCurrentPlaylist(playlist);

        // Start the save request
        startService(pmintent);
    }

    /**
     * Stops the paused blinking and shows the current time again
     */
    private void resetTicker() {
        // Does nothing until currentTimeView has been looked up, because the blink only ever hides
        // that view.
        if (blinkTicker != null) {
            if (currentTimeView != null) {
                blinkTicker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607201861_d16968d156_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources r = getResources();
        String[] classNames = r.getStringArray(
                R.array.activity_000_classes);
        return classNames;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" theme name.
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Negative positions come from the placeholder row and are ignored; any other tap starts that
     * track through playTrackAt.
     */
    @Override
    public void onItemClick(final int position) {
        // Ignore clicks on 'No Items found' entry that
        // wouldn't otherwise be clickable
        if (position < 0)
            return;

        // Start playing the track
        playTrackAt(position);

        // Track the event
        buildEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the long-press menu: the item id of each entry carries the position, and the
        // group picks the action. Positions outside the list add nothing.
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            // Use its title
            menu.setHeaderTitle(item.title);

            // Show the track info item
            menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            // Use generic context menu title
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Add ringtone options on devices that can
        // make phone calls
        boolean addRingtoneOptions = hasPhoneService();

        // Add ringtone menu options accordingly
        if (showRingtoneOption && addRingtoneOptions)
            menu.add(SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        if (showNotificationOption)
            menu.add(SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
        if (showAlarmOption)
            menu.add(SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);

        // Add the share option
        if (showShareOption)
            menu.add(SHARE_SONG, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_RINGTONE_ENABLE:
                boolean canChangeSettings = canWriteSettings();
                if (canChangeSettings) {
                    // We can now update settings

                    // Check to see whether we need to re-request permission
                    // to write to external storage
                    if (pendingPermissionRequest != -1 && pendingRingtoneType != -1)
                        requestStoragePermission(pendingPermissionRequest, pendingRingtoneType);
                } else {
                    // We can't update settings, reset request data
                    pendingPermissionRequest = -1;
                    pendingRingtoneType = -1;
                }
                break;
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
     * Dispatches the control buttons: play, pause and stop go to the service as start intents;
     * prev and next go to the service only when it plays this list; shuffle toggles; repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Play first hands the service the activity's list, then asks for its current
                    // index, or 0 when there is no list.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    // Track the event
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                // While another list plays, prev and next only move the activity list's current
                // index and redraw the rows, so the selection changes without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                // The toggle reads the saved mode, so each tap flips the stored preference:
                // SEQUENTIAL becomes SHUFFLE and anything else becomes SEQUENTIAL.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                // Repeat indicator cycles states
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position;

        // If we have an invalid menu item id, stop
        position = menuItem.getItemId();
        if (position == -1)
            return super.onContextItemSelected(menuItem);

        switch(menuItem.getGroupId()) {

        // Stores the item and shows the progress dialog; onPrepareDialog then starts the fetch
        // that fills the info dialog.
        case TRACK_INFO:
            if (playlist != null) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    pendingTrackItem = item;
                    showDialog(DIALOG_TRACK_PROGRESS);
                }
            }
            break;

            // Start the process of setting a track as a ringtone
        case SET_RINGTONE:
            if (showRingtoneOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(PERM_ID_WRITE_EXTERNAL_STORAGE, position);
                } else {
                    requestSettingsPermission(PERM_ID_WRITE_EXTERNAL_STORAGE, position);
                }
            }
            break;
            // Start the process of setting a track as a notification sound
        case SET_NOTIFICATION_SOUND:
            if (showNotificationOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(PERM_ID_WRITE_SETTINGS_SET_NOTIFICATION, position);
                } else {
                    requestSettingsPermission(PERM_ID_WRITE_SETTINGS_SET_NOTIFICATION, position);
                }
            }
            break;
            // Start the process of setting a track as an alarm sound
        case SET_ALARM_SOUND:
            if (showAlarmOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(PERM_ID_WRITE_SETTINGS_SET_ALARM, position);
                } else {
                    requestSettingsPermission(PERM_ID_WRITE_SETTINGS_SET_ALARM, position);
                }
            }
            break;
            // Share the song metadata
        case SHARE_SONG:
            // Shares the built text through ACTION_SEND with text/plain; a missing playlist or
            // item shows a toast and no chooser opens.
            if (showShareOption) {
                Intent intent = null;
                String trackText = "";
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        // Build shareable track info text
                        trackText = buildNowPlayingText(item);
                        // If we couldn't build track info text
                        if (trackText.length() == 0) {
                            // Use app name as backup title of item to share
                            String appName = AppHelper.getAppName(this, themeIndex);
                            trackText = getString(R.string.listening_to, appName);
                        }

                        // Create share intent
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, trackText);
                    } else {
                        Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

                // Share the song info with the user's share application of choice
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;

        // Caches the track and plays it once the download completes. The play intent for
        // AudioService names the position, the playlist id, the manager prefix, the title and a
        // PendingIntent that reloads the playlist file; it is wrapped in a PendingIntent that the
        // cache service fires on completion.
        case CACHE_AND_PLAY_SONG: {
            // Cache the track and play it when the download completes
            if (playlist != null) {
                AudioItem item = playlist.getItem(position);
                if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                    // Each PendingIntent gets its own request code from RequestCodes.next(),
                    // because Android treats PendingIntents that differ only in extras as the same
                    // one.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = item.title;

                    Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID",
                                currentPlaylist.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1607201861_d16968d156_PlaylistManager.getPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                    }
                    Intent loadIntent = Audioplayer_1607201861_d16968d156_PlaylistManager.createLoadIntent(this,
                            "Audioplayer_1607201861_d16968d156_playlist.json");
                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                    PendingIntent onCacheComplete = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (onCacheComplete != null) {
                        // With the cache service bound the download is started directly; otherwise
                        // a DOWNLOAD intent starts the service with AUTOPLAY set and the
                        // completion intent attached.
                        if (audioCacheService != null) {
                            audioCacheService.download(item.uri, false, true, onCacheComplete);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                                    onCacheComplete);
                            startService(downloadIntent);
                        }

                        // Track the event
                        buildEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }

        case CACHE_SONG: {
            // Cache action
            if (playlist != null) {
                AudioItem item = playlist.getItem(position);
                // Only downloadable tracks that are not live streams are queued; the bound service
                // queues them directly, otherwise a DOWNLOAD intent with AUTOPLAY false starts the
                // service.
                if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                    Intent downloadIntent;

                    // Queue
                    if (audioCacheService == null) {
                        String trackId = item.uri;
                        boolean autoplay = false;

                        downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", trackId);
                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", autoplay);

                        startService(downloadIntent);
                    } else {
                        audioCacheService.queueDownload(item.uri);
                    }
                }
            }
            break;
        }

        case CANCEL_CACHE_DOWNLOAD: {
            // Cancel download
            if (playlist != null && audioCacheService != null) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    audioCacheService.cancelDownload(item.uri);
                }
            }
            break;
        }

        // PLAY_OR_PAUSE falls through to PLAY, so it plays the track in every case.
        case PLAY_OR_PAUSE:
        case PLAY:
            // Play action
            playTrackAt(position);

            // Track the event
            buildEventName();
            getActivityTitleForAnalytics();
            break;

        case PAUSE: {
            Intent intent = null;
            // Pause and stop act only when the service is playing this list and the chosen row is
            // its current track; any other row does nothing.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                    }
                }
            }
            if (intent != null) {
                startService(intent);
            }
            break;
        }

        case STOP: {
            Intent intent = null;
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                    }
                }
            }
            if (intent != null) {
                startService(intent);
            }
            break;
        }

        case REFRESH_CACHE_ITEM: {
            if (audioService != null && playlist != null) {
                boolean needToUpdate = false;

                // For the current track the service rewinds to 0; the cache's saved position for
                // the track's uri is reset to 0 whenever the cache service is bound.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    // Release the current track and rewind it
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);

                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                    }
                    needToUpdate = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(position), 0);
                    needToUpdate = true;
                }

                // Update item
                if (needToUpdate) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        }

        case DELETE_CACHE_ITEM: {
            // Delete from cache
            if (playlist != null) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    Intent intent;
                    // Deletion goes straight to the bound service, or through a DELETE intent when
                    // it is not bound.
                    if (audioCacheService == null) {
                        intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);

                        startService(intent);
                    } else {
                        audioCacheService.deleteCachedFile(item.uri);
                    }
                }
            }
            break;
        }

        default:
            // Menu item was not handled
            return super.onContextItemSelected(menuItem);
        } // switch
        // Menu item was handled
        return true;
    } // onContextItemSelected


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons and list, restores saved state, then gets a
        // playlist: from resources at once when it is not expandable, or from the manager service,
        // whose result arrives later by broadcast. Services are bound later, in onStart.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Link to UI
        setToolbarTitle(R.string.Audioplayer_1607201861_d16968d156_activity_title);

        // setInflatedId(-1) leaves the inflated layout's root with the id from its own layout
        // file; if nothing is inflated the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(-1);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // Attach ourselves as the OnClickListener for play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Attach ourselves as the OnClickListener for pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Attach ourselves as the OnClickListener for prev button
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        // Attach ourselves as the OnClickListener for next button
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        // Attach ourselves as the OnClickListener for shuffle toggle button
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        // Attach ourselves as the OnClickListener for repeat toggle button
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // Prepare the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout must contain the recycler view; later code calls recyclerView.getAdapter()
        // without a null check.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = AppHelper.getThemeColor(this);
        }

        // If we have a previous state to restore
        boolean showingInfo;
        if (savedInstanceState != null) {
            // Restore the track info dialog metadata
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            // Key strings must match onSaveInstanceState exactly, including "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                showingInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            trackStatusText = savedInstanceState.getString("StatusText");
            if (trackStatusText != null)
                setTrackTitle(trackStatusText);

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingInfo = false;
        }

        // Determine where command came from (from notifications for example)
        Intent intent = getIntent();
        // The autoplay index is taken only on a fresh start; a recreated activity ignores the
        // launch intent so it does not play the same track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // If the playlist isn't currently loading
        if (!Audioplayer_1607201861_d16968d156_PlaylistManager.isLoadingOrExpanding(this)) {

            // Determine whether the playlist is expandable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607201861_d16968d156_track_types,
                    R.array.Audioplayer_1607201861_d16968d156_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load playlist appropriately based on lifespan of playlist
                long maxAgeMillis = (showingTrackInfo == false && showingInfo == false)
                        ? PLAYLIST_LIFESPAN
                        : 0;
                startPlaylistLoad(maxAgeMillis);
            } else {
                // Build the playlist from the track resources
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audioplayer_1607201861_d16968d156/playlist_14";
                playlistBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1607201861_d16968d156_track_files,
                        R.array.Audioplayer_1607201861_d16968d156_track_titles,
                        R.array.Audioplayer_1607201861_d16968d156_track_descriptions,
                        R.array.Audioplayer_1607201861_d16968d156_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode = getShuffleMode();
                playlistBuilder.repeatMode = getRepeatMode();
                playlistBuilder.ownerClassName = getClass().getName();
                playlist = playlistBuilder.build();

                refreshRecyclerAdapter();
            }

        } else {
            // If we are not restoring state
            if (savedInstanceState == null) {
                // Determine whether the playlist is expandable
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607201861_d16968d156_track_types,
                        R.array.Audioplayer_1607201861_d16968d156_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the playlist is being expanded, keep the spinner churning
            if (Audioplayer_1607201861_d16968d156_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Volume rockers control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load up the ad and place it into the view
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);

        // Remember the rotation value
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotationValue = display.getRotation();

        // -1 asks applyThemeColors to derive the accent from the toolbar theme until
        // onToolbarSwatchReady supplies a color.
        applyThemeColors(-1);
    }

    /**
     * Builds dialogs for a specified dialog identifier.
     *
     * @param dialogId Identifies which dialog to build and return
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Builds the two managed dialogs. The info dialog's OK and cancel only clear
        // showingTrackInfo; its content is filled in onPrepareDialog. The progress dialog's cancel
        // stops the running fetch and removes itself, so the next showDialog builds it again and
        // onPrepareDialog starts a new fetch.
        android.support.v7.app.AlertDialog.Builder builder;
        ProgressDialog progress;
        Dialog dialog;

        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // its children.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

        case DIALOG_TRACK_PROGRESS:
            progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The cancel acts only when a task is running; the fields are cleared so a
                    // state save does not restart the fetch.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(DIALOG_TRACK_PROGRESS);
                    }
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }

        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set icons specifying the most appropriate
        // display option for the action bar menu item
        if (showShareMenuOption) {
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

        // If we're supposed to create the refresh spinner
        if (needRefreshAction) {
            // The item found here is what startRefreshSpinner and stopRefreshSpinner expand and
            // collapse.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Start the spinner immediately, depending on
            // whether or not it is needed to indicate progress
            if (progressWhenReady)
                startRefreshSpinner();
        } else {
            // Delete the spinner and its menu item
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }


    /**
     * Called when a delayed ad load is triggered.
     */
    @Override
    public void onDelayedAdLoad() {
        // The banner goes into the same contentAdLayout slot used in onCreate.
        super.onDelayedAdLoad();
        LinearLayout adLayout;

        // Place banner ad in its slot
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);
    }

    /**
     * Cleanup the Activity before destroying it
     * here to free any system resources
     */
    @Override
    public void onDestroy() {
        // Cancel any running track info task
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffle;
        Playlist.RepeatMode repeat;
        boolean result = false;

        // Handle item selection
        switch (item.getItemId()) {
        // The scroll row is saved first so the refreshRecyclerAdapter call that follows expansion
        // returns to it.
        case R.id.refresh:
            // Reload the list entries from the raw stream data
            saveScrollPosition();
            startPlaylistExpand();

            // Track the event
            buildEventName();
            getActivityTitleForAnalytics();

            result = true;
            break;
        case R.id.goto_current_track:
            // This item shows the no_current_track toast and nothing else.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        case R.id.shuffle_mode_off:
            shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffle, null);
            break;
        case R.id.shuffle_mode_on:
            shuffle = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffle, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                repeat = Playlist.RepeatMode.OFF;
                setRepeatMode(repeat, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                repeat = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeat, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                repeat = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeat, null);
                result = true;
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
        // Prefers the service's now-playing text, skipping the no_track string, plus the current
        // item's uri; with no track loaded, the activity list's current item is used; with no text
        // at all, the app name is shared.
        case R.id.share:
            String trackText = "";
            if (audioService != null && audioService.hasTrack()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                    trackText = getString(R.string.listening_to, trackTitle);
                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null && item2.hasUrl()) {
                    if (trackText.length() > 0)
                        trackText += " ";
                    trackText += item2.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item2 = playlist.getCurrentItem();
                trackText = buildNowPlayingText(item2);
            }

            // If we don't have any text stored about what item we're sharing
            if (trackText.length() == 0) {
                // Prepare to share application name instead
                String appName = AppHelper.getAppName(this, themeIndex);
                // Build share text with app name instead of track title
                trackText = getString(R.string.listening_to, appName);
            }

            // Create share intent and send it out
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, trackText);
            startActivity(intent);
            result = true;
            break;
        default:
            // Pass item to potential parent
            break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The scroll row is saved on every pause, so it is current if the activity is then
        // destroyed.
        super.onPause();

        // Save the scroll index of the current position;
        saveScrollPosition();

        configChanging = false;
    }

    /**
     * Prepares the track info and track info progress dialogs
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    View textView;
                    ScrollView scrollView;
                    textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        ((TextView) textView).setText(
                                trackInfoTitle != null && trackInfoTitle.length() > 0
                                        ? trackInfoTitle
                                        : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            ((TextView) textView).setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            ((TextView) textView).setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            ((TextView) textView).setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            ((TextView) textView).setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            ((TextView) textView).setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView scroll = scrollView;
                                // The scroll is posted so it runs after the dialog has laid out
                                // its text; scrolling earlier would be limited by a view that is
                                // not yet measured.
                                scroll.post(new Runnable() {
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
            } // showingTrackInfo
        } else if (id == DIALOG_TRACK_PROGRESS) {
            // Live sources fetch stream info unless their uri is the last one that failed, in
            // which case plain info is shown. Assets are read from the bundle, and other items are
            // fetched by URL. Without an item, Audioplayer_1607201861_d16968d156$19 is posted.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (hasChangedHtml(item.uri)) {
                        // The field is set again so a state save during the fetch records the item
                        // and a recreated activity can fetch again.
                        pendingTrackItem = item;
                        Audioplayer_1607201861_d16968d156$16 streamListener = new Audioplayer_1607201861_d16968d156$16(this, item);
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        trackInfoTask = streamTask;
                        // The task is stored before execute so a cancel from the progress dialog
                        // can reach it.
                        streamTask.execute(new String[] { item.uri });
                    } else {
                        // Show the track info without stream metadata
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;

                    // Same listener for asset and url info retrievers
                    final Audioplayer_1607201861_d16968d156$17 listener = new Audioplayer_1607201861_d16968d156$17(this, item);
                    if (item.isAsset()) {
                        // Read the metadata from the bundled asset
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String entry = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // An asset inside the playlist's folder is opened by folder and name:
                            // folder "music" with uri "a.mp3" opens "music/a.mp3".
                            if (folder != null && !"".equals(folder))
                                entry = folder + "/" + entry;
                            // openFd throws IOException when the entry is missing or stored
                            // compressed; that path clears the fetch fields before posting to the
                            // handler.
                            AssetFileDescriptor afd = getAssets().openFd(entry);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1607201861_d16968d156$18(Audioplayer_1607201861_d16968d156.this, item));
                            }
                        }
                    } else {
                        // Use background url info retriever
                        UrlInfoTask urlTask = new UrlInfoTask(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[] { item.uri });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Audioplayer_1607201861_d16968d156$19(Audioplayer_1607201861_d16968d156.this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Playlist.ShuffleMode shuffle;
        Playlist.RepeatMode repeat;

        MenuItem menuItem;
        SubMenu subMenu;

        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                shuffle = getShuffleMode();
                // SEQUENTIAL checks the "off" entry and any other mode the "on" entry.
                int resId = shuffle == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = null;
        subMenu = null;
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                repeat = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch(repeat) {
                    case OFF: {
                        resId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        resId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        resId = R.id.repeat_mode_all;
                        break;
                    }
                }

                menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        switch (requestCode) {
            case PERM_ID_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERM_ID_WRITE_SETTINGS_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERM_ID_WRITE_SETTINGS_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionRequest = -1;
        pendingRingtoneType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            // Determine most appropriate way to update Activity GUI based on playlist state
            PlaylistStatus playlistStatus = Audioplayer_1607201861_d16968d156_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(PLAYLIST_LIFESPAN);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /* (non Javadoc)
     * Called on the activity before it may be destroyed by configuration changes.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Mark that a configuration change is in progress
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * so it can describe the state of the activity
     * from which it can recreate its previous state
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Save update state prior to destruction
        // or configuration changes of the Activity.
        super.onSaveInstanceState(savedState);

        // Record any pending track info request
        if (pendingTrackItem != null)
            savedState.putParcelable("GettingTrackInfo", pendingTrackItem);

        // Store the last bad HTML data
        savedState.putString("LastBad7Html", lastBadHtml);

        // If we're currently showing the track info dialog
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live view only while the dialog shows; otherwise
        // the key is left out and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Store its scrollview position
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Store the track info metadata
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);

        // Start progress when ready
        savedState.putBoolean("StartProgressWhenActionReady", progressWhenReady);

        // Whether or not we uses the refresh action
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Whether or not we can expand the playlist
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Saving Status Text in cases where the track title
        // temporarily changes due to stream metadata
        savedState.putString("StatusText", trackStatusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            // Binding uses a START action with player type 0; BIND_AUTO_CREATE creates the service
            // if it is not running.
            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_AUDIO_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
            filter.addAction(BROADCAST_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Initializes seekbar and GUI button state
        refreshSeekBarState();
    } // onStart()

    @Override
    public void onStop() {
        super.onStop();

        // Save current playlist if playlist is expandable
        if (playlistExpandable && !Audioplayer_1607201861_d16968d156_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A pending bind is unbound too, and both flags reset, so the next onStart binds again.
        if (serviceBound || serviceBindPending) {
            // Unbind from the running service
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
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

        // These views are dropped so the next start looks them up again.
        titleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // Account for any colors set for this specific theme
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Base content view
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BROADCAST_RINGTONE_SET.equals(action)) {
                BROADCAST_RINGTONE_ERROR.equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results. After a load or an expansion it takes the new list,
     * reapplies the saved modes, reconciles it with the service and redraws; a load is saved again
     * for later instances, and a missing saved list starts an expansion. Errors stop the spinner
     * only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Whether or not a new playlist must
                // take the place of an existing list
                // started by the service
                boolean takePlace = false;

                // Determine whether that needs to be
                // the case
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        takePlace = audioService.getPlaylist().isSamePlaylist(
                                playlist);
                    } else {
                        takePlace = true;
                    }
                }

                // Load up shuffle and repeat modes
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Update internal playlist with results
                Playlist loaded = Audioplayer_1607201861_d16968d156_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;

                    // Apply the repeat and shuffle modes
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    setPlaylistFromService(playlist);

                    // Refresh list data
                    refreshRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Save the loaded playlist so
                    // it can be loaded by later instances
                    savePlaylist();

                    // If we should be replacing the playlist held by the audio service
                    if (takePlace) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    // Refresh seekbar and track info
                    refreshSeekBarState();

                    // A service paused on the new list restarts the paused blink, as
                    // onServiceConnected does.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTicker != null) {
                            blinkTicker.start();
                        }
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // No saved playlist could be loaded, expand it instead
                startPlaylistExpand();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // Whether or not a new playlist must
                // take the place of an existing list
                // started by the service
                boolean takePlace = false;

                // Determine whether that needs to be
                // the case
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        takePlace = audioService.getPlaylist().isSamePlaylist(
                                playlist);
                    } else {
                        takePlace = true;
                    }
                }

                // Load up shuffle and repeat modes
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Update internal playlist with results
                Playlist expanded = Audioplayer_1607201861_d16968d156_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;

                    // Apply the repeat and shuffle modes
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    setPlaylistFromService(playlist);

                    // Refresh list data
                    refreshRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // If we should be replacing the playlist held by the audio service
                    if (takePlace) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                // Stop the refresh spinner
                stopRefreshSpinner();
            } else if (!BROADCAST_PLAYLIST_SAVED.equals(action) && BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String statusCode = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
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
     * Mirrors service broadcasts on screen, but only while the service plays this list. State
     * changes update the buttons, blink, bar and rows; position and now-playing changes update the
     * bar and title; an error message replaces the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only react when the service plays this activity's playlist
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // The state name is parsed with valueOf, so it has to match a PlaybackState
                // constant exactly.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button early and zeroes the bar so the old track's
                    // position is not shown.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTicker();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetTicker();
                        // A stop blanks the title unless it already shows no_track.
                        if (trackStatusText != null
                                && !trackStatusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing redraws through refreshSeekBarState, which also starts the
                        // once-a-second progress updates.
                        refreshSeekBarState();
                        updatePlayPauseButtons(true);
                        resetTicker();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTicker != null) {
                            blinkTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the playing marker follows the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }

            // Empty or missing text becomes no_track; non-empty text arriving after a stop is
            // blanked while the current title is not no_track.
            if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && trackStatusText != null
                            && !trackStatusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }

            if (!BROADCAST_TRACK_CHANGED.equals(action) && BROADCAST_AUDIO_ERROR.equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. When the service
     * has no playlist, newPlaylist is set as is. When it holds the activity's previous list
     * (matches), only the playback state is copied over. When it holds some other list, that list
     * is replaced only if isSamePlaylist says it has the same content; otherwise the method returns and
     * leaves the service untouched.
     */
    private void setPlaylistFromService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The manager state is prepared before the two lists are compared.
                Playlist.prepare();

                // If the service list is not the activity's list
                if (!servicePlaylist.matches(playlist)) {
                    // Only take over lists that are the same in content
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Track the position of the current item
                    // within the service playlist and update
                    // the internal playlist status accordingly
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it points at the item the service
                    // is actually playing. Otherwise the playing item is looked up in the new
                    // list, first as an item and then by uri; for example, a service playing uri U
                    // at index 4 in a list where U is now at index 2 gives 2.
                    if (currentIndex == -1
                            || !AudioItem.areSame(
                            servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index not found, -1, leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The service's playback state is copied into the new list whenever the service
                // held a list, whether or not the lists matched.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Syncs the audio cache state with the playlist and the audio service
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute; every field is read through this reference, some of them
         * from the background thread.
         */
        Audioplayer_1607201861_d16968d156 activity;

        @Override
        protected void onPostExecute(Object result) {
            // Redraws the rows only when the task finished, reported a change and the list view
            // still exists.
            if (isCancelled()
                    || (Boolean) result != true
                    || activity.recyclerView == null) {
                return;
            }

            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            return;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            int count;
            boolean changed = false;
            // The playlist and the service are read once, as the main thread may replace the one
            // and onDestroy clears the other while this runs.
            final Playlist playlist = activity.playlist;
            final AudioService playerService = activity.audioService;

            if (playlist != null && activity.audioCacheService != null) {
                // With caching off, persist is false, so every pinned entry loses its pin and
                // every downloaded one is reset to NONE.
                boolean persist = CacheSettings.isCacheEnabled();
                boolean queue = CacheSettings.isAutoDownloadEnabled();
                if (playerService != null) {
                    boolean status = playlist.isSamePlaylist(playerService.getPlaylist());
                    boolean current;
                    AudioItem audioItem, serviceItem;
                    // When the service plays another list, an empty item stands in, so no track
                    // here counts as current.
                    serviceItem = status
                            ? playerService.getCurrentItem()
                            : AudioItem.empty();
                    count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        // The loop checks for cancellation on each track, so onStop's cancel ends
                        // the work between tracks.
                        if (isCancelled())
                            break;

                        audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String trackId = audioItem.uri;

                            current = audioItem.isSameAs(serviceItem);

                            // Query the cache for current state of track
                            if (activity.audioCacheService.contains(trackId)) {
                                CacheItem entry = activity.audioCacheService.getItem(trackId);
                                if (entry.cached) {
                                    // The item was pinned to the cache,
                                    // confirm that its file still exists
                                    boolean found = persist && activity.hasCachedFile(entry.fileName);
                                    if (found == false) {
                                        activity.audioCacheService.setStatus(trackId, false);
                                        changed = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pin downloaded items whose file is still cached
                                    boolean found = persist && activity.hasCachedFile(entry.fileName);
                                    if (found) {
                                        activity.audioCacheService.setStatus(trackId, true);
                                    } else {
                                        activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = entry.state;
                                // Re-queues only downloadable, non-live tracks, the same test the
                                // cache menu actions use.
                                if (queue == true && state == CacheItem.CacheState.QUEUED) {
                                    // Re-download queued items
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    // If the state of the playlist doesn't make sense
                                    if (!status || !current) {
                                        activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // If the current item is being managed by the playlist
                            if (status && current) {
                                // Set the correct play mode
                                if (playerService.isPlaying()) {
                                    if (playerService.isStreaming()) {
                                        activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (playerService.isPaused()) {
                                    activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        } // audioItem != null
                    } // for i ...
                } else {
                    count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String trackId = item.uri;
                            if (activity.audioCacheService.contains(trackId)) {
                                CacheItem entry = activity.audioCacheService.getItem(trackId);
                                if (entry.cached) {
                                    // The item was pinned to the cache,
                                    // confirm that its file still exists
                                    boolean found = persist && activity.hasCachedFile(entry.fileName);
                                    if (found == false) {
                                        activity.audioCacheService.setStatus(trackId, false);
                                        changed = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pin downloaded items whose file is still cached
                                    boolean found = persist && activity.hasCachedFile(entry.fileName);
                                    if (found) {
                                        activity.audioCacheService.setStatus(trackId, true);
                                    } else {
                                        activity.audioCacheService.setStatus(trackId, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        } // if item != null
                    } // for count
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            // The Boolean result reaches onPostExecute, which redraws the rows only when it is
            // true.
            return Boolean.valueOf(changed);
        }
    }
}
