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

/**
 * Acts as the click listener for the control buttons and fills both listener roles of
 * PlaylistAdapter, which refreshPlaylistView builds with this instance passed for each role. Item
 * clicks start playback through playTrackAt, and row context menus encode the action in the group
 * id and the row in the item id.
 */
public class Audioplayer_1607202356_7b52ecb0a4 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    private static boolean firstStart = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it about
     * the material parent.
     */
    private static AndromoActivity.ParentChecker themeChecker = new AndromoActivity.ParentChecker();
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast behind it.
     */
    private Toast toast = null;
    /**
     * Colour for the active controls: play, pause, previous, next, title, both times and whichever
     * shuffle or repeat indicator is switched on. applyThemeColors replaces the initial value
     * whenever it can resolve a colour.
     */
    private int primaryColor = -536870913;
    /**
     * Colour for switched-off shuffle and repeat indicators; applyThemeColors first copies
     * primaryColor into it and then derives it from the toolbar background when the theme
     * attribute resolves.
     */
    private int secondaryColor = -536870913;
    /**
     * Play and pause buttons are looked up lazily and cached; updatePlayPauseButtons keeps exactly
     * one of them visible once both are found.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text handed to setTrackTitle, kept even while the title view is missing. updateSeekBar
     * and the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with the no_track string,
     * and it is saved and restored across recreation under StatusText.
     */
    private String statusText;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * The playlist this screen shows. It can be replaced by the PlaylistManager's instance on load
     * or expand, or by the service's own instance when both are the same playlist, so every new
     * object must also reach the adapter through refreshPlaylistView or setPlaylist.
     */
    private Playlist playlist;
    /**
     * Set from the binder on connection and set to null only in onDestroy, so it can still point
     * at the service after onStop unbinds; uses guard it against null, directly or through
     * isCurrentPlaylistPlaying.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Set by the connection callback, while bindingInProgress is set by the code that calls
     * bindService; onStart binds only when both are false, and onStop unbinds when either is true
     * and then resets both.
     */
    private boolean audioServiceBound = false;
    private boolean cacheServiceBound;
    private boolean bindingInProgress = false;
    /**
     * Switches for the ringtone, notification, alarm and share row entries;
     * onCreateItemContextMenu adds an entry only when its switch is on, and onContextItemSelected
     * checks the same switch again before acting.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the toolbar share action is pinned or removed.
     */
    private boolean shareOptionEnabled = true;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Visibility the next blink tick applies to the current-time view; the blink runnable flips it
     * after each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from track-info
     * callbacks run on the main thread, where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Theme colour passed to AppHelper.getAppName for the share fallback text; -1 means not yet
     * read, and onCreate fills it from AppHelper.getThemeColor.
     */
    int accentColor = -1;
    /**
     * Ringtone request waiting on a permission step: the code is 1, 2 or 3 for ringtone,
     * notification or alarm sound, and pendingItemIndex is the row. Both are -1 when nothing is
     * pending, and each outcome of the permission dialogs and results resets them.
     */
    private int permissionRequestCode = -1;
    private int pendingItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private CacheSession downloadTask;
    /**
     * True when the playlist is obtained through the PlaylistManager rather than built directly
     * from resources. It gates saving in onStop and reloading in onRestart, and survives
     * recreation under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Content of info dialog 2. These fields are filled by showTrackInfo or UrlInfoCallback, read
     * by onPrepareDialog and saved in onSaveInstanceState, so an open dialog reappears with the
     * same text and scroll offset after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Uri of the last live stream whose metadata came back empty. hasNewHtml compares against it
     * so a second info request for the same stream fills the dialog at once instead of fetching
     * again; it is kept across recreation under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Item whose info is being fetched; non-null means a fetch is pending. It is saved as a
     * parcelable so a recreated activity knows to restart the fetch and to ask for a playlist load
     * with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Refresh action item from the options menu, null until the menu is built or while the refresh
     * action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh action belongs in the menu; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when startRefreshAnimation runs before refreshMenuItem exists, so onCreateOptionsMenu
     * can start the animation once the item is found.
     */
    private boolean startProgressWhenReady;
    private View trackInfoView;
    private boolean retainingInstance;
    private int lastRotation = -1;
    /**
     * Row requested through the AutoPlayTrack extra of the launching intent, -1 for none.
     * Whichever of refreshPlaylistView and the service connection first runs with both a playlist
     * and a service consumes it and resets it to -1, so it plays at most once.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * When set and no auto-play row is pending, the first track is played once playlist and
     * service are both available; the code that acts on it clears it.
     */
    private boolean refreshPending;
    /**
     * Cache reconciliation started when the cache service connects; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Toolbar swatch colour last applied to the music controls background.
     */
    private int toolbarColor;

    /**
     * Handles the playback service binding; its callbacks run on the main thread, so they update
     * views directly.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service comes from the ServiceBinder's serviceRef; the steps below check it for
            // null before calling it, and updateSeekBar copes with null by showing the idle state.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;

            // Run first so seek bar, times, title and buttons reflect whatever the service is
            // already doing the moment the binding is made.
            updateSeekBar();

            if (audioService != null) {
                // A service already paused on this screen's playlist starts the blinking of the
                // current time, so the paused state shows as soon as this screen binds.
                if (isCurrentPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist tempPlaylist = audioService.getPlaylist();
                // An idle service with no tracks receives this screen's playlist, with the retry
                // count reset and auto-resume turned off so it does not start playing by itself.
                if (tempPlaylist == null || tempPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }
                else {
                    // When the service already plays a list that isSamePlaylist this one, the activity
                    // adopts the service's instance, so both sides and the adapter hold one shared
                    // object. A different playlist in the service is left untouched and keeps
                    // playing.
                    if (playlist.isSamePlaylist(tempPlaylist)) {
                        playlist = tempPlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(tempPlaylist);
                        }
                    }
                }

                // A pending auto-play row is served before refreshPending, and both flags are
                // cleared so neither fires again. For example, a launch with AutoPlayTrack 2
                // starts track 2 here if the playlist was ready before the binding completed.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    refreshPending = false;
                }
                else {
                    if (refreshPending) {
                        playTrackAt(0);
                        refreshPending = false;
                    }
                }
            }

            // Indicators are drawn from the effective modes, so stored preferences win over the
            // service's own modes.
            updateShuffleIndicator(getEffectiveShuffleMode());
            updateRepeatIndicator(getEffectiveRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last value until onDestroy clears it.
            audioServiceBound = false;
        }
    };

    /**
     * Handles the cache service binding, made together with the playback binding in onStart.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;

            // mergeCacheFile is given the shared audio_cache.dat name before switchCacheFile
            // selects this screen's own cache file, and only then does CacheSyncTask start, so the
            // task works on the per-screen state.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1607202356_7b52ecb0a4_cache.dat");
            // The task reaches the activity through an explicit field, and the reference is kept
            // so onStop can cancel it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1607202356_7b52ecb0a4.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag and the download task reference.
            cacheServiceBound = false;
            downloadTask = null;
        }
    };

    // Toggles the visibility of the current time while playback is paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Guarded because currentTimeView is found lazily by setCurrentTimeText and may still
            // be null.
            if (currentTimeView != null) {
                // The flag is applied before it flips, so with the flag false at start the first
                // tick hides the time and the next one shows it again.
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Repeats once a second while the service plays, moving the seek bar and current time. It
     * re-posts itself only while isPlaying holds, so a pause or stop ends the loop, and
     * updateSeekBar or a Playing broadcast starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from the service means no position is known, so the time text falls back
                    // to 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for an item. With a title, album, artist and year follow in brackets
     * in that order, each only when non-empty: title Song, no album, artist Band, year 1999 gives
     * Song (Band, 1999), and a bare title stays as it is. When hasUrl holds, the uri follows after
     * a space. The result is always passed through the listening_to format string.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = item.title + " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else {
                        if (hasArtist) {
                            nowPlaying += artist;
                            if (hasYear) {
                                nowPlaying += ", " + year;
                            }
                        }
                        else if (hasYear) {
                            nowPlaying += year;
                        }
                    }

                    nowPlaying += ")";
                }
                else {
                    nowPlaying = item.title;
                }

                if (item.hasUrl()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            }
            else {
                // Without a title the uri is used alone; a missing or empty uri, like a null item,
                // leaves the format argument empty.
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Storage step of a ringtone request, reached once write-settings access is held. It remembers
     * request and row, then checks storage write permission: if granted the sound is set at once,
     * otherwise the system request, possibly preceded by a rationale dialog, ends in
     * onRequestPermissionsResult with the same code. Codes 1, 2 and 3 map to ringtone,
     * notification and alarm sound.
     */
    private void saveMediaWithPermission(int requestCode, int itemIndex) {
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the explanation dialog comes first and only
            // its positive button asks for the permission, using the stored request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1607202356_7b52ecb0a4.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    // Declining or any other button abandons the request, so a
                                    // later permission result cannot set a sound for a stale row.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        permissionRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    default:
                                        permissionRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission already held: the code is mapped to a RingtoneManager type and handed on
            // directly; unknown codes do nothing, and the pending state is cleared either way.
            switch (requestCode) {
                case 1:
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            permissionRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager to load this screen's saved playlist JSON. The answer comes as
     * PLAYLIST_LOADED, handled by adopting the manager's playlist, or PLAYLIST_NOT_LOADED, which
     * falls back to expandPlaylist. Callers pass 86400000 ms, which is 24 hours, or 0.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent playlistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.class);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202356_7b52ecb0a4_playlist.json");
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(playlistIntent);
    }

    /**
     * Fills info dialog 2 for a live stream. It may be called from the stream task's listener as
     * well as from onPrepareDialog, so only the task fields are cleared on the calling thread and
     * all dialog work is posted to the main-thread handler: the progress dialog is removed, the
     * text fields are set and dialog 2 is shown.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showTrackInfo(final AudioItem filteredItem, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String metadataText = "";
                    // StreamMetadata.empty() is compared by identity, so only that exact instance,
                    // or null, counts as no metadata.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // A current song is placed after a blank line below the item title, for
                        // example the station title, an empty line, then the song title.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = filteredItem.title + lineSeparator + lineSeparator + metadata.getSongTitle();
                        }
                        else {
                            trackInfoTitle = filteredItem.title;
                        }
                        // Stream section lines in order: online or offline from status, where any
                        // non-zero status counts as online, then current and unique listeners,
                        // peak listeners, max listeners and bitrate.
                        metadataText =
                                getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                        getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator +
                                        getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator +
                                        getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator +
                                        getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    else {
                        trackInfoTitle = filteredItem.title;
                    }
                    trackInfoShoutcast = metadataText;

                    // Streams carry no tag data here, so artist, album and year are blanked and
                    // onPrepareDialog hides those rows; the scroll offset restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = filteredItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    // Remembering an empty answer lets hasNewHtml skip the fetch the next time
                    // this same stream is asked about.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        lastBadHtml = filteredItem.uri;
                    }
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to this screen's playlist and to the service's playlist, redraws the
     * indicator, stores the mode and optionally toasts. Choosing SHUFFLE reorders the lists;
     * choosing SEQUENTIAL only sets the field.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }

        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled unless hasSameOrder reports it already matches
                // this screen's freshly shuffled list; with no screen playlist it is reshuffled in
                // any case.
                boolean regenerate = true;
                if (playlist != null) {
                    regenerate = !audioServicePlaylist.hasSameOrder(playlist);
                }
                if (regenerate) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Stored under PLAYLIST_MODE with commit, which writes synchronously; getSavedShuffleMode
        // reads it back and getEffectiveShuffleMode prefers it over any playlist or service value.
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Options-menu callers pass null, so only the indicator clicks produce a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SHUFFLE tints the indicator with primaryColor; SEQUENTIAL and any other mode reset the icon
     * and tint it with secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service itself and on this screen's playlist, redraws the
     * indicator and stores the mode under REPEAT_MODE, which getEffectiveRepeatMode prefers from
     * then on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * OFF shows the plain repeat icon in secondaryColor, ONE_TRACK the repeat-one icon and
     * ALL_TRACKS the plain icon, both of these in primaryColor; any other value looks like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers back presses and touches outside the dialog, which do not reach the
     * click listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener)
                .setOnCancelListener(cancelListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The pause button shows only when the service reports playing and its playlist is this
     * screen's, so while another screen's list plays this screen offers play; exactly one of the
     * two buttons is visible when both exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks whether the given html differs from the last html known to be bad.
     *
     * @param html the current html to process
     * @return true when the html is not null and not the last bad one, false otherwise.
     */
    private boolean hasNewHtml(final String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Write-settings step of a ringtone request, used when canWriteSettings is false. The positive
     * button opens the system write-settings screen for this package with request code 50;
     * onActivityResult then checks access again and continues into saveMediaWithPermission with
     * the stored code and row. Declining or cancelling drops the request.
     */
    private void showWriteSettingsPermission(int requestCode, int itemIndex) {
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    // Hands the new playlist to the audio service, keeping the track that is currently playing
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service's list matches this screen's playlist, the track mapping
                // below is skipped and newPlaylist replaces it directly.
                if (!currentPlaylist.matches(playlist)) {
                    // A service playing some other playlist is left alone: the method returns
                    // before setPlaylist, so the new list does not replace it.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Works out which row of the new list holds the playing track. The service
                    // list's current index is trusted only if the item there is the service's
                    // current item; otherwise that item is looked up in the new list by equality
                    // and then by uri. For example, a track at index 3 before a refresh and at
                    // index 5 afterwards makes 5 the new current index.
                    int activeTrack = currentPlaylist.getCurrentIndex();
                    if (activeTrack == -1 || !AudioItem.areSame(currentPlaylist.getItem(activeTrack), audioService.getCurrentItem())) {
                        AudioItem streamItem = audioService.getCurrentItem();
                        if (streamItem != null) {
                            activeTrack = newPlaylist.indexOf(streamItem);
                            if (activeTrack == -1) {
                                activeTrack = newPlaylist.indexOfUri(streamItem.uri);
                            }
                        } else {
                            activeTrack = -1;
                        }
                    }
                    // No match (-1) leaves the new list's own current index untouched.
                    if (newPlaylist.isValidIndex(activeTrack)) {
                        newPlaylist.setCurrentIndex(activeTrack);
                    }
                }
                // Copying the service's state lets the new list report playing or paused like the
                // one it replaces.
                newPlaylist.playerState = audioService.getState();
            }
            // This is also reached when the service had no playlist at all. retryCount is reset
            // either way.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * The Toast is made once with empty text and afterwards only has its text replaced, so quick
     * successive messages update a single toast; null or empty messages show nothing.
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
     * Finds the total-time view on first use and caches it; a missing view makes the call do
     * nothing.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Sets primaryColor and secondaryColor and tints the player controls. An argument of -1 means
     * no toolbar swatch: primaryColor is derived from the toolbar theme's background, and keeps
     * its old value if toolbar_theme does not resolve. Any other argument becomes primaryColor
     * directly. secondaryColor starts as a copy of primaryColor and is then derived from the
     * toolbar background and primaryColor. onCreate passes -1, onToolbarSwatchReady the swatch's
     * secondary colour.
     */
    private void applyThemeColors(int swatchSecondaryColor) {
        int swatchPrimaryColor;
        if (swatchSecondaryColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                swatchPrimaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, themeId));
                primaryColor = swatchPrimaryColor;
            }
        }
        else {
            primaryColor = swatchSecondaryColor;
        }
        secondaryColor = primaryColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, themeId), primaryColor);
        }

        // Active controls get primaryColor; both indicators start in secondaryColor here, and
        // updateShuffleIndicator and updateRepeatIndicator recolour whichever one is switched on.
        ImageView imageView;
        TextView textView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * From Android 6.0 (API 23) the user grants write-settings access separately, so it is
     * checked; on older versions it is treated as held.
     */
    private boolean canWriteSettings() {
        //noinspection SimplifiableIfStatement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A device whose phone type is PHONE_TYPE_NONE, such as a Wi-Fi-only tablet, counts as having
     * no telephony, which hides the ringtone entry and refuses ringtone requests; when no
     * TelephonyManager is returned the device is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or absent storage fails.
     */
    private static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * Checks, in this order, mounted external storage, a playlist, a valid row, a non-live item
     * and, for ringtones only, telephony; the first failure shows a long toast and stops.
     * Otherwise SetRingtoneService is started with the item, the playlist folder and the
     * RingtoneManager type, and its outcome comes back as a local broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int itemIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // External storage is mounted and we have a playlist
        AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // A live stream has no fixed file that could become a sound.
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        boolean hasTelephony = hasTelephony();
        if (!hasTelephony && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    /**
     * Names the sound type in toast messages; any type other than ringtone, notification or alarm
     * throws IllegalArgumentException, which callers here avoid by passing only those three.
     */
    private String getSoundTypeName(int soundType) {
        int stringId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(stringId);
    }

    /**
     * Looks up the current-time view once and caches it; the blink runnable and stopTitleBlink use
     * the same cached view.
     */
    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is stored before the view lookup, so the title survives in saved state even when
     * the view does not exist yet.
     */
    private void setTrackTitle(String text) {
        statusText= text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Stopping the blinker could leave the time hidden mid-blink, so the view is made visible
     * again; nothing happens until the time view has been found.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a row. The playlist cursor moves first, then the item is taken from the adapter, and
     * only a non-null item with a known service leads on. The service receives this screen's
     * playlist with retries reset and auto-resume off, and a play intent carrying TRACK_INDEX
     * starts it. recyclerView is used directly, so this needs onCreate to have run.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                startService(playIntent);

                // Dropping the cached title view makes updateSeekBar treat the title as unset and
                // replace it with the service's now-playing text.
                trackTitleView = null;
                // When not yet bound, the same play intent is used for binding and the connection
                // callback refreshes the controls; when bound, they are refreshed now.
                if (!audioServiceBound) {
                    bindingInProgress = true;
                    bindService(playIntent, audioServiceConnection, 1);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Yields audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Brings the whole control strip into line with the service, looking the seek bar up on every
     * call. Controls are live only when the service is known and plays this screen's playlist;
     * otherwise everything is reset to zero, the title becomes no_track, blinking stops and the
     * list is redrawn so no row stays marked as playing.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean enabled = audioService != null && isCurrentPlaylistPlaying();
            if (enabled) {
                seekBar.setEnabled(true);
                // With a track loaded, the bar's range is the duration as getDuration reports it,
                // and a position or duration of -1 shows as 0:00. The title is replaced by the
                // service's now-playing text only when no title view is cached, no text is stored
                // or the text still says no_track.
                if (audioService.hasTrack()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getCurrentPosition();
                    String currentTimeText = "0:00";
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTimeText = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(currentTimeText);
                    String totalTimeText = "0:00";
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        totalTimeText = TimeFormatter.format(duration);
                    }
                    setTotalTimeText(totalTimeText);
                    boolean isPlaying = audioService.isPlaying();
                    // While playing, the one-second progress loop is restarted so the bar keeps
                    // moving.
                    if (isPlaying) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Replaces any earlier listener. Only user drags act: they seek when this playlist
                // is the service's, and the time text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Buttons follow the service's own playing flag, narrowed again by
                // updatePlayPauseButtons to this playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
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
    }

    /**
     * Asks the PlaylistManager to rebuild the playlist from the four resource arrays and save it
     * afterwards. An empty playlist with this screen's id, the effective modes and this class as
     * owner is first registered as the manager's current playlist. The refresh animation runs
     * until PLAYLIST_EXPANDED arrives or an ERROR broadcast reports ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id string as the playlist built directly in onCreate.
        builder.id = "Audioplayer_1607202356_7b52ecb0a4/playlist_18";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getEffectiveShuffleMode();
        builder.repeatMode = getEffectiveRepeatMode();
        builder.ownerClassName = getClass().getName();

        Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.setCurrentPlaylist(builder.build());

        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1607202356_7b52ecb0a4_track_files);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1607202356_7b52ecb0a4_track_titles);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1607202356_7b52ecb0a4_track_descriptions);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1607202356_7b52ecb0a4_track_types);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202356_7b52ecb0a4_playlist.json");
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(playlistIntent);
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist: the first call creates the adapter with this activity as its
     * click and context-menu listener, later calls only swap the playlist in, and the saved scroll
     * position is restored. A pending auto-play row or refresh is honoured only if the service is
     * stopped, or paused on another playlist, and the request is dropped either way; with no
     * service yet it stays for the connection callback.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1607202356_7b52ecb0a4));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean servicePlaylistPlaying = playlist.isSamePlaylist(servicePlaylist);
                // Example: AutoPlayTrack 1 while the service is paused on this same playlist gives
                // canPlay false, so the paused session is kept and track 1 is not started.
                boolean canPlay = audioService.isStopped() || (audioService.isPaused() && !servicePlaylistPlaying);
                if (canPlay) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                refreshPending = false;
            }
            else {
                if (refreshPending) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean servicePlaylistPlaying = playlist.isSamePlaylist(servicePlaylist);
                    boolean canPlay = audioService.isStopped() || (audioService.isPaused() && !servicePlaylistPlaying);
                    if (canPlay) {
                        playTrackAt(0);
                    }
                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Preferences for shuffle and repeat. The file name is fixed, unlike the cache and playlist
     * file names, which carry this screen's name, so any code reading the same name sees the same
     * modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * getSavedRepeatMode supplies OFF when nothing is stored, so the playlist, service and OFF
     * fallbacks apply only when it returns null, which happens only when no preferences object is
     * available.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a RepeatMode constant; the
     * only writer here, setRepeatMode, stores mode.name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Defaults to SEQUENTIAL when unset; the stored value comes from setShuffleMode's mode.name(),
     * and valueOf throws on any other name.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Uses the activity's own preferences from getPreferences, separate from the mode preferences,
     * and scrolls to the stored first row, defaulting to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null) {
            return;
        }

        int firstIndex = preferences.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(firstIndex);
        }
    }

    /**
     * Stores the first fully visible row for restoreListPosition, using 0 when no row is fully
     * visible; with a playlist it also stores the player state name and current track index.
     * Nothing is written before the layout manager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstIndex == RecyclerView.NO_POSITION) {
                firstIndex = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstIndex);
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
     * True only when the service is known and its playlist isSamePlaylist this screen's. Broadcasts,
     * buttons and the seek bar all depend on this test.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Expands the refresh item's action view to show progress. Before the menu exists the request
     * is remembered in startProgressWhenReady, and onCreateOptionsMenu calls this again once
     * refreshMenuItem is set.
     */
    private void startRefreshAnimation() {
        boolean waitForMenuItem = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        else {
            waitForMenuItem = true;
        }
        startProgressWhenReady = waitForMenuItem;
    }

    /**
     * Collapses the refresh action view and drops any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The playlist is handed over through the manager's static setCurrentPlaylist before the SAVE
     * intent is sent, since the intent itself carries only the file name; a PLAYLIST_SAVED
     * broadcast follows.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.class);
        playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607202356_7b52ecb0a4_playlist.json");
        Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
    public final void onItemClick(int itemIndex) {
        // Negative indices, such as RecyclerView.NO_POSITION, are ignored.
        if (itemIndex < 0) {
            return;
        }
        playTrackAt(itemIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        // The menu item's group id carries the action and its item id carries the row, which
        // onContextItemSelected decodes: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
        // share. Rows outside the playlist get no entries.
        if (playlist == null || !playlist.isValidIndex(itemIndex)) {
            return;
        }

        AudioItem item = playlist.getItem(itemIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Track info is offered only when the row has an item; otherwise a generic header is
            // used.
            menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone is hidden on devices without telephony, matching the refusal in setRingtone.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607202356_7b52ecb0a4_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the static checker with the material parent name.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings screen opened by
     * showWriteSettingsPermission. If access is now granted and a request is still pending, the
     * storage-permission step continues with the same code and row; if not, the request is
     * dropped. The result is passed on to the base class in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (permissionRequestCode != -1 && pendingItemIndex != -1) {
                        saveMediaWithPermission(permissionRequestCode, pendingItemIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingItemIndex = -1;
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
     * Dispatches the control strip by view id; a null view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands this screen's playlist to the service and starts it at the playlist's
                // current index, or 0 without a playlist, so pressing play here takes the service
                // over from any other playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else {
                if (id == R.id.pause) {
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                } else {
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    } else {
                        // When this playlist is the one playing, previous goes through the
                        // service; otherwise only this list's cursor moves back and the rows are
                        // redrawn, without starting playback.
                        if (id == R.id.prev) {
                            if (isCurrentPlaylistPlaying()) {
                                intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                                startService(intent);
                            } else if (playlist != null) {
                                playlist.previous();
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            // Same split as previous, with next marked as a manual advance.
                            if (id == R.id.next) {
                                if (isCurrentPlaylistPlaying()) {
                                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                                    startService(intent);
                                } else if (playlist != null) {
                                    playlist.next(Playlist.AdvanceReason.MANUAL);
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            } else {
                                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from
                                // the effective mode.
                                if (id == R.id.indicator_shuffle) {
                                    Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                    } else {
                                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                    }
                                }
                                else if (id == R.id.indicator_repeat) {
                                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to
                                    // OFF.
                                    Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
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
                    }
                }
            }
        }
    }

    /**
     * Decodes a row menu choice: the item id is the row and the group id the action. Handled
     * groups return true even when a check stops the action; unknown groups and an item id of -1
     * go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id != -1) {
            boolean granted;
            int itemIndex = id;
            switch (menuItem.getGroupId()) {
                case 1:
                    // Ringtone, notification and alarm share one path: with write-settings access
                    // the storage-permission step runs at once, without it the write-settings
                    // dialog comes first and onActivityResult resumes the chain.
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            saveMediaWithPermission(1, itemIndex);
                        }
                        else {
                            showWriteSettingsPermission(1, itemIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            saveMediaWithPermission(2, itemIndex);
                        }
                        else {
                            showWriteSettingsPermission(2, itemIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            saveMediaWithPermission(3, itemIndex);
                        }
                        else {
                            showWriteSettingsPermission(3, itemIndex);
                        }
                    }
                    break;
                case 4:
                    // Share sends the row's formatNowPlaying text as plain text, falling back to
                    // the listening_to text with the app name if that text is empty.
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemIndex);
                            if (item != null) {
                                String nowPlaying = formatNowPlaying(item);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Track info records the item and shows progress dialog 3; onPrepareDialog for
                // that dialog starts the fetch.
                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Download then play, for downloadable items that are not live streams. A
                // PendingIntent to AudioService's PLAY action carries the row, player type,
                // playlist id, the manager's action prefix, the title and a further PendingIntent
                // that reloads this screen's playlist; it is handed to the cache service as the
                // autoplay target, directly when bound or through a DOWNLOAD intent with AUTOPLAY
                // set.
                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable()) {
                            if (!item.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(), so the PLAY and reload PendingIntents are
                                // not merged with earlier ones that match them.
                                int currentReqCode = RequestCodes.next();

                                Playlist playlistToStore = playlist;
                                String itemTitle = item.title;
                                PendingIntent alarmPlayPending = null;

                                Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                                        null, this, AudioService.class);

                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", itemIndex);
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                                if (playlistToStore != null) {
                                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID",
                                            playlistToStore.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.getActionPrefix());
                                if (itemTitle != null && !itemTitle.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", itemTitle);
                                }
                                Intent playlistLoadIntent = Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1607202356_7b52ecb0a4_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

                                alarmPlayPending =
                                        PendingIntent.getService(this, currentReqCode, playIntent, 0);

                                if (alarmPlayPending != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item.uri, false, true,
                                                alarmPlayPending);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                                                alarmPlayPending);

                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                }
                // Queues a download without autoplay; when the cache service is not bound, the
                // request goes to it as a DOWNLOAD intent with AUTOPLAY false.
                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable()) {
                            if (!item.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);

                                    startService(cacheIntent);
                                }
                                else {
                                    audioCacheService.queueDownload(item.uri);
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancelling works only while the cache service is bound; otherwise the choice is
                // consumed with no effect.
                case 13: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(itemIndex);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.uri);
                            }
                        }
                    }
                    break;
                }
                // Both groups start the row like a list click.
                case 14:
                case 15:
                    playTrackAt(itemIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the service plays this screen's playlist and the
                // row is its current one, so the same entry on another row does nothing.
                case 16: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist audioServicePlaylist = audioService.getPlaylist();
                            granted = playlist.isSamePlaylist(audioServicePlaylist);
                            if (granted && playlist.isCurrentIndex(itemIndex)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                Intent pauseIntent =
                                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist audioServicePlaylist = audioService.getPlaylist();
                            granted = playlist.isSamePlaylist(audioServicePlaylist);
                            if (granted && playlist.isCurrentIndex(itemIndex)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                Intent stopIntent =
                                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;
                }
                // Restart: on the playing row, seek to 0 and reset the stored cache position; on
                // any other row, only the stored position is reset, and only while the cache
                // service is bound. Nothing happens without a playback service. The list is
                // redrawn to show the change.
                case 18: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist audioServicePlaylist = audioService.getPlaylist();
                            granted = playlist.isSamePlaylist(audioServicePlaylist);
                            if (granted && playlist.isCurrentIndex(itemIndex)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
                                }

                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            else if (audioCacheService != null){
                                audioCacheService.setPosition(playlist.getUri(itemIndex), 0);

                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy, through a DELETE intent when the cache service is not
                // bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            Intent intent;
                            if (audioCacheService == null) {
                                intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                            else {
                                audioCacheService.deleteCachedFile(item.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the screen and starts getting a playlist, in this order: toolbar title, music
     * control stub inflated, listeners attached, recycler set up, accent colour read, saved state
     * restored, auto-play row read, playlist obtained. If the PlaylistManager is idle, an
     * expandable playlist is requested with loadPlaylist and a fixed one is built from resources
     * and shown at once; if it is busy, this screen waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607202356_7b52ecb0a4_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own id instead of taking the stub's.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            // If nothing could be inflated the stub is hidden.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton;
        imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip some relayouts.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppHelper.getThemeColor(this);
        }

        boolean refreshingTrackInfo = false;

        if (savedInstanceState != null) {
            // Restores the info-dialog state and the refresh flags written by onSaveInstanceState;
            // the key names must match those there, including LastBad7Html.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a fetch was running; the restored progress dialog 3 restarts it
            // through onPrepareDialog, and any playlist load made below passes a max age of 0.
            refreshingTrackInfo = trackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the saved title back on screen before the service is bound.
                setTrackTitle(statusText);
            }

            startProgressWhenReady= savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent createIntent = getIntent();
        // Read only on a fresh start, so recreation after a rotation does not start the track
        // again.
        if (createIntent != null && savedInstanceState == null) {
            autoPlayTrackIndex = createIntent.getIntExtra("AutoPlayTrack", -1);
            createIntent.getBooleanExtra("fromNotification", false);
        }

        // Recreation does not carry a pending refresh over.
        refreshPending = false;

        // When the manager is busy, its pending broadcast supplies the playlist, so no second
        // request is started.
        if (!Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.isLoadingOrExpanding(this)) {
            boolean isExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607202356_7b52ecb0a4_track_types,
                    R.array.Audioplayer_1607202356_7b52ecb0a4_track_files);

            playlistExpandable = isExpandable;

            if (isExpandable) {
                needRefreshAction = true;
                long maxPlaylistAge = 0;
                // 86400000 ms is 24 hours; while the info dialog is open or a fetch is pending, 0
                // is passed instead.
                if (!showingTrackInfo && !refreshingTrackInfo) {
                    maxPlaylistAge = 86400000L;
                }

                loadPlaylist(maxPlaylistAge);
            }
            else {
                // Non-expandable playlists are built directly from the four resource arrays with
                // the effective modes and this class as owner, and shown at once.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audioplayer_1607202356_7b52ecb0a4/playlist_18";
                Playlist.PlaylistBuilder trackBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_files,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_titles,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_descriptions,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getEffectiveShuffleMode();
                trackBuilder.repeatMode = getEffectiveRepeatMode();
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                refreshPlaylistView();
            }
        }
        else {
            // Flags come from resources only on a fresh start; after recreation the restored
            // values stand. A running expansion restarts the spinner.
            if(savedInstanceState == null) {
                boolean isExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_types,
                        R.array.Audioplayer_1607202356_7b52ecb0a4_track_files);
                playlistExpandable = isExpandable;
                needRefreshAction = isExpandable;
            }
            if(Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Initial tint from the theme; onToolbarSwatchReady repaints once the toolbar colours are
        // known.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 3 is an indeterminate progress dialog shown while info is fetched, 2 is the
     * info view. The activity keeps a managed dialog once created, which is why every end of a
     * fetch calls removeDialog(3): it dismisses and discards it, so the next showDialog(3) builds
     * a fresh one and onPrepareDialog starts a new fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only a running fetch is cancelled and the dialog discarded; its state
                        // fields are cleared so no result is shown afterwards.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            case 2: {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int i) {
                                // Closing the dialog by OK or cancel clears showingTrackInfo, so
                                // it is neither refilled nor saved as open.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Share is pinned to the toolbar when enabled and removed otherwise. The refresh item is kept
     * only when needRefreshAction is set; its reference is stored here and a deferred spinner is
     * started now. The three-argument base call finishes the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem muiShare = menu.findItem(R.id.share);
            if (muiShare != null) {
                muiShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (muiShare != null) {
                    muiShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    int drawableId = R.drawable.ic_share_black_24dp;
                    muiShare.setIcon(drawableId);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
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
     * Stops any info fetch and forgets the service, so late callbacks treat it as absent.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The go-to-current-track entry only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Menu choices pass no message, so no toast appears; the checked state is set in
            // onPrepareOptionsMenu.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices apply only when a playlist exists.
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
            // Share text prefers the service's now-playing text, unless it is empty or no_track,
            // followed by the current item's url. With no loaded track it falls back to this
            // playlist's current item, and when that also gives nothing, to the listening_to text
            // with the app name.
            case R.id.share: {
                String nowPlaying = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem streamItem = audioService.getCurrentItem();
                    if (streamItem != null) {
                        if (streamItem.hasUrl()) {
                            if (nowPlaying.length() > 0) {
                                nowPlaying += " ";
                            }
                            nowPlaying += streamItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = formatNowPlaying(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                startActivity(sendIntent);
                handled = true;
                break;
            }
            // The scroll position is saved before expansion so refreshPlaylistView can restore it
            // when the rebuilt list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            // Stop goes to the service whatever playlist it is playing.
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the scroll position each time the screen leaves the foreground.
        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Fills the dialogs each time they are shown.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Dialog 2 is left as is unless the info is still meant to be open and its view
                // exists.
                if (!showingTrackInfo || trackInfoView == null) { return; }

                TextView textView;
                View headingView;
                View lineView;

                textView = ((TextView)trackInfoView.findViewById(R.id.title_text));
                if (textView != null) {
                    // An empty or missing title shows track_has_no_title.
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // Artist, album, year, stream and description each have a heading, a divider line
                // and a text view; all three are shown when the value is non-empty and set to gone
                // otherwise, so empty sections take no space.
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = ((TextView)trackInfoView.findViewById(R.id.artist_text));
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = ((TextView)trackInfoView.findViewById(R.id.album_text));
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = ((TextView)trackInfoView.findViewById(R.id.year_text));
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = ((TextView)trackInfoView.findViewById(R.id.shoutcast_text));
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = ((TextView)trackInfoView.findViewById(R.id.description_text));
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scrolling is posted so it runs after the text has been laid out;
                        // scrolling earlier could not reach the saved offset.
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
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3: {
                // With no item to fetch, the dialog is removed on a later pass of the handler
                // rather than while it is still being prepared.
                if (trackInfoItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                else {
                    final AudioItem getInfoItem = trackInfoItem;
                    // Live streams are queried for stream metadata unless this uri is the last one
                    // that returned nothing, in which case the dialog is filled at once from empty
                    // metadata.
                    if (getInfoItem.type.isLiveStream()) {
                        if (hasNewHtml(getInfoItem.uri)) {
                            trackInfoItem = getInfoItem;
                            StreamInfoCallback getInfoCallback = new StreamInfoCallback(getInfoItem);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(getInfoCallback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{getInfoItem.uri});
                        }
                        else {
                            showTrackInfo(getInfoItem, StreamMetadata.empty());
                        }
                    } else {
                        // Files use UrlInfoCallback: assets are opened through the asset manager
                        // and read by AssetInfoTask, anything else is read from its uri by
                        // UrlInfoTask.
                        trackInfoItem = getInfoItem;
                        UrlInfoCallback getInfoCallback = new UrlInfoCallback(getInfoItem);
                        if (getInfoItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(getInfoCallback);
                            trackInfoTask = assetInfoTask;
                            try {
                                String fromUri = getInfoItem.uri;
                                // Assets live under the playlist's folder when one is set;
                                // folder a and uri b.mp3 give a/b.mp3.
                                String audioFolder = playlist != null ? playlist.folder : null;
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    fromUri = audioFolder + "/" + fromUri;
                                }

                                AssetFileDescriptor fileDescriptor = getAssets().openFd(fromUri);
                                assetInfoTask.execute(new AssetFileDescriptor[]{fileDescriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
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
                            UrlInfoTask urlInfoTask = new UrlInfoTask(getInfoCallback);
                            trackInfoTask = urlInfoTask;
                            urlInfoTask.execute(new String[]{getInfoItem.uri});
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries matching the effective shuffle and repeat modes each time the
     * menu is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode mode = getEffectiveShuffleMode();
                // SEQUENTIAL maps to the off entry; any other shuffle mode to the on entry.
                int menuItemId = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffleMenu.findItem(menuItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode mode = getEffectiveRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(menuItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Result of the storage request from saveMediaWithPermission. Codes 1, 2 and 3 set the pending
     * row as ringtone, notification or alarm sound when the first result is granted; a denial or
     * an empty result does nothing. Other codes go to the base class. Pending state is cleared
     * after every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;

        switch (requestCode) {
            case 1: {
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Coming back from stopped, an expandable playlist is refreshed from the manager's last
     * status: EXPANDED expands again, SAVED reloads with a 24-hour max age, other statuses leave
     * the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause clears the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state onCreate restores. The scroll offset is read from the info view only while
     * the dialog is shown; otherwise it is not written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item is written only while a fetch is pending, so its presence on restore signals a
        // fetch to restart.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the three local receivers for the visible period, each
     * undone in onStop. Binding happens once per start cycle, guarded by the flags; the START
     * intent carries player type 0 and is only bound, not started.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        if(!audioServiceBound && !bindingInProgress) {
            bindingInProgress = true;

            Intent startIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, 1);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, 1);
        }

        // Receivers are registered with LocalBroadcastManager, so only broadcasts sent inside this
        // app through that manager reach them; each is created only if not already present.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Shows the idle state, or the state of a service reference still held, until the binding
        // completes and the connection callback refreshes again.
        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels cache reconciliation, unbinds both services, unregisters all receivers,
     * forgets cached views and stops the refresh spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The cache binding is released together with the playback binding, under the playback
        // flags, since both are made together in onStart.
        if (audioServiceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            audioServiceBound = false;
            bindingInProgress = false;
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

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * A toolbar primary colour other than -1 becomes the music-controls background; the swatch's
     * secondary colour, or -1, is passed on as the controls' primary tint.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(secondaryColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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
     * Receives PlaylistManager results while the screen is started.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // mustPlay is decided against the old playlist, before it is replaced: true when
                // the service has no playlist or already plays this screen's.
                boolean mustPlay = false;
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(playlist)) {
                        mustPlay = true;
                    }
                }

                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

                // The manager's playlist replaces this screen's, and the effective modes are put
                // back on it, so a stored preference wins over whatever the loaded data carried.
                Playlist managerPlaylist = Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist passes the new object to the service only if the service
                    // list is this one or matches it, keeping the playing track's position.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());
                    // Saved right away so the manager's file reflects the applied modes.
                    savePlaylist();

                    // The service is given the list again when it had none or was already on this
                    // list, with retries reset.
                    if (mustPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updateSeekBar();

                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Without a usable saved playlist, it is rebuilt from resources.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for a load, without a save here since the expansion request
                // already asked the manager to save, and the spinner stops afterwards.
                boolean mustPlay = false;
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(playlist)) {
                        mustPlay = true;
                    }
                }

                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

                Playlist managerPlaylist = Audioplayer_1607202356_7b52ecb0a4_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());

                    if (mustPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202356_7b52ecb0a4.PlaylistManager.broadcast.ERROR".equals(action)) {
                // An unknown status name makes valueOf throw IllegalArgumentException; a missing
                // one is ignored. Only ERROR_EXPANDING has an effect, stopping the spinner.
                String statusName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                PlaylistStatus status = statusName != null ? PlaylistStatus.valueOf(statusName) : null;
                if (status != null) {
                    switch (status) {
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
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Applies playback broadcasts only while the service plays this screen's playlist; all
         * others are dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // valueOf requires the STATE extra to be a PlaybackState constant name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // Preparing: the new title is shown, the pause button appears in advance, and
                    // bar and time restart at zero.
                    case Preparing: {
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
                    }
                    // Playing: a full refresh sets range, position and the one-second loop.
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseButtons(true);

                        stopTitleBlink();
                        break;
                    }
                    // Paused: play reappears and the current time begins to blink.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    }
                    // Stopped: bar and time reset, and the title is blanked unless it already says
                    // no_track.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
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
                    }
                    default:
                        break;
                }

                // Every state change redraws the rows so the playing marker follows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. After a stop, a non-empty text is blanked while
                // the title differs from no_track, so the stopped screen keeps an empty title
                // rather than the old track name.
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            }
            else if (!"com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED takes no action here; ERROR replaces the title with its message
                // when one is given.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles this playlist's cache records with the files on disk and with playback, off the
     * main thread. Per track: a cached record whose file is missing, or any cached record while
     * caching is off, loses its cached flag; a DOWNLOADED record becomes cached if its file exists
     * and NONE otherwise; queued downloads are resubmitted when auto-download is on; stale playing
     * states become STOPPED; the playing track gets its live state. The list is redrawn if
     * anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object> {

        /**
         * Set by the creator before execute; all reads of the playlist and services go through it.
         */
        Audioplayer_1607202356_7b52ecb0a4 activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changesMade = (Boolean) result;
            // doInBackground returns a boxed boolean in every path, so the unboxing never meets
            // null.
            if (!isCancelled() && changesMade && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            boolean changesMade = false;
            // The playlist and the service are read once, as the main thread may replace the one
            // and onDestroy clears the other while this runs.
            final Playlist playlist = activity.playlist;
            final AudioService service = activity.audioService;

            if (playlist != null && activity.audioCacheService != null) {
                boolean streamingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (service != null) {
                    boolean currentPlaylistPlaying = playlist.isSamePlaylist(service.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() is used instead of the
                    // service's item, and currentPlaylistPlaying being false already keeps the
                    // live-state branch below from running.
                    AudioItem streamItem = currentPlaylistPlaying ? service.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    // isCancelled is checked per track so onStop can end a long pass early.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;

                        boolean isItemPlaying = item.isSameAs(streamItem);

                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            boolean playExisting = false;
                            // Example: a cached record while caching is off never reaches the file
                            // check, so playExisting stays false and the cached flag is cleared.
                            if (cacheItem.cached) {
                                if (streamingEnabled) {
                                    String path = cacheItem.fileName;
                                    if (activity.audioCacheService != null && path != null && path.length() > 0) {
                                        File file = new File(activity.audioCacheService.getCachedFilePath(path));
                                        if (file.exists()) {
                                            playExisting = true;
                                        }
                                    }
                                }
                                if (!playExisting) {
                                    activity.audioCacheService.setStatus(uri, false);
                                    changesMade = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A finished download becomes a cached record when its file
                                // exists, otherwise it is reset to NONE; both count as a change.
                                if (streamingEnabled) {
                                    String path = cacheItem.fileName;
                                    if (activity.audioCacheService != null && path != null && path.length() > 0) {
                                        File file = new File(activity.audioCacheService.getCachedFilePath(path));
                                        if (file.exists()) {
                                            playExisting = true;
                                        }
                                    }
                                }

                                if (playExisting) {
                                    activity.audioCacheService.setStatus(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }

                                changesMade = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, queued downloadable items are queued again;
                            // live streams are skipped.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                }
                            }
                            else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // A record left in a playing or streaming state is set to STOPPED
                                // unless it is the track the service is on now in this playlist.
                                if (!(currentPlaylistPlaying && isItemPlaying)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changesMade = true;
                                }
                            }
                        }

                        // Applied after the reset above, so the track actually playing ends as
                        // STREAMING or PLAYING, or PAUSED; any other service state changes
                        // nothing.
                        if (currentPlaylistPlaying && isItemPlaying) {
                            if (service.isPlaying()) {
                                activity.audioCacheService.setStatus(uri, service.isStreaming() ?
                                        CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                changesMade = true;
                            }
                            else {
                                if (service.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changesMade = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service only the file checks run, and playback states are left as
                    // stored.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (activity.audioCacheService.contains(uri)) {
                            // make sure the stored cached item matches the cached file
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            boolean playExisting = false;
                            if (cacheItem.cached) {
                                if (streamingEnabled) {
                                    String path = cacheItem.fileName;
                                    if (activity.audioCacheService != null && path != null && path.length() > 0) {
                                        File file = new File(activity.audioCacheService.getCachedFilePath(path));
                                        if (file.exists()) {
                                            playExisting = true;
                                        }
                                    }
                                }
                                if (!playExisting) {
                                    activity.audioCacheService.setStatus(uri, false);
                                    changesMade = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (streamingEnabled) {
                                    String path = cacheItem.fileName;
                                    if (activity.audioCacheService != null && path != null && path.length() > 0) {
                                        File file = new File(activity.audioCacheService.getCachedFilePath(path));
                                        if (file.exists()) {
                                            playExisting = true;
                                        }
                                    }
                                }

                                if (playExisting) {
                                    activity.audioCacheService.setStatus(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }

                                changesMade = true;
                            }
                        }
                    }
                }
            }

            return changesMade;
        }
    }

    /**
     * Receives tag results from AssetInfoTask and UrlInfoTask for a non-stream item.
     */
    public class UrlInfoCallback implements TrackInfoTask.Listener {

        AudioItem item;

        public UrlInfoCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onTrackInfo(String title, String artist, String album, String year) {
            // A fetch that read no tag at all is treated as empty.
            updateUrlInfo(title == null && artist == null && album == null && year == null, artist, album, year);
        }

        private void updateUrlInfo(boolean empty, String artist, String album, String year) {
            // A result with no tags ends the fetch without showing dialog 2; the progress dialog
            // is removed through the handler.
            if (empty) {
                trackInfoTask = null;
                trackInfoItem = null;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            }

            trackInfoShoutcast = "";

            // The item's own title and description are shown with the fetched artist, album and
            // year; stream details are cleared.
            trackInfoTitle = item.title;
            trackInfoArtist = artist;
            trackInfoAlbum = album;
            trackInfoYear = year;
            trackInfoDescription = item.description;

            // Fields are set on the calling thread before the post; the posted runnable removes
            // the progress dialog first and then shows dialog 2, whose onPrepareDialog reads them.
            showingTrackInfo = true;

            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                        showDialog(2);
                    }
                });
            }
        }
    }

    /**
     * Receives stream metadata from StreamInfoTask and forwards it with the item to showTrackInfo,
     * which does the main-thread work.
     */
    public class StreamInfoCallback implements StreamInfoTask.LoadListener {

        private AudioItem item;

        public StreamInfoCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onLoaded(final StreamMetadata metadata) {
            showTrackInfo(item, metadata);
        }
    }
}
