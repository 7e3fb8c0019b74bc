/*
 * Shows an audio playlist with playback controls, drives playback through a bound AudioService,
 * and offers per-track actions such as setting a ringtone, sharing, caching and a track details
 * dialog. The playlist is built straight from resource arrays, or, when expandable, comes from a
 * JSON file that the playlist manager service loads or expands and reports back through local
 * broadcasts. The audio service reports state, position, text and errors the same way, and the UI
 * reacts only while that service plays this activity's playlist. onStart binds both services and
 * registers the receivers; onStop saves, unbinds and unregisters, so the two must stay paired.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Acts as the click listener for the control buttons and as both PlaylistAdapter callbacks;
 * refreshPlaylistView passes this activity in all three roles when it creates the adapter.
 */
public class Audioplayer_1607202057_72d018d289 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    /**
     * -1 until onCreate resolves it through AppHelper.getThemeColor. It selects the app name used in
     * share text.
     */
    int themeIndex = -1;

    private static boolean initialized = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it with
     * the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Last text passed to setTrackTitle, kept even when the title view cannot be found. The
     * receivers compare it with the no_track string to decide whether a stopped player should
     * blank the title, and it survives recreation through the instance state bundle.
     */
    private String statusText;

    /**
     * Toolbar swatch colour from onToolbarSwatchReady, used as the background of the
     * music_controls layout.
     */
    private int toolbarColor;
    /**
     * Colour for the play, pause, previous and next icons, the title and time texts, and active
     * shuffle or repeat icons. It holds the default filter colour until applyColorTheme runs from
     * onCreate and again from onToolbarSwatchReady.
     */
    private int primaryColor = COLOR_DEFAULT_COLOR_FILTER;
    /**
     * Colour for inactive shuffle and repeat icons. applyColorTheme starts it equal to
     * primaryColor and derives it from the toolbar theme background when that attribute resolves.
     */
    private int secondaryColor = COLOR_DEFAULT_COLOR_FILTER;

    /**
     * True when Playlist.isExpandable says the track arrays need expansion. It selects the load or
     * expand path in onCreate, lets onRestart reload, and makes onStop save the playlist file; it
     * is kept across recreation.
     */
    private boolean playlistExpandable;

    // Whether the auto start list position has been handled (only handle this for the first time the playlist is shown)
    private boolean autoPlayPending;

    //*** Handle configuration change
    private boolean retainingInstance;

    //*** Playlist UI
    protected RecyclerView recyclerView;
    /**
     * Kept so saveListPosition and restoreListPosition can read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item from the options menu, or null before the menu exists or when the item was
     * removed; startRefreshSpin falls back to startProgressWhenReady while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spin was requested before refreshMenuItem existed; onCreateOptionsMenu starts the
     * spin then, and startRefreshSpin or stopRefreshSpin clear it. It is saved so a spin requested
     * before rotation resumes afterwards.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set from playlistExpandable in
     * onCreate and restored from the bundle on recreation.
     */
    private boolean needRefreshAction;

    /**
     * Service instance taken from the binder in onServiceConnected and cleared in onDestroy;
     * onServiceDisconnected leaves it set, so callers test it for null rather than relying on
     * serviceConnected.
     */
    private AudioService audioService;
    // The currently active playlist, held in memory as it is needed by many methods
    private Playlist playlist;

    /**
     * Cache service from cacheServiceConnection; where it is null, the context menu actions fall
     * back to starting AudioCacheService with an intent.
     */
    private AudioCacheService cacheService;
    private CacheSession serviceRequest;
    private boolean cacheServiceBound;
    /**
     * Background cache status check started on each cache service connection and cancelled in
     * onStop.
     */
    private CacheSyncTask cacheTask;

    /**
     * True between onServiceConnected and onServiceDisconnected or onStop; playTrackAt binds again
     * when it is false.
     */
    private boolean serviceConnected = false;
    // Used to avoid a possible race condition between service connection and deactivation
    private boolean serviceBinding = false;

    /**
     * These four flags decide which sound and share items onCreateItemContextMenu adds, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;

    /**
     * When true the share item is pinned to the action bar; when false onCreateOptionsMenu removes
     * it.
     */
    private boolean showShareAction = true;

    // Toggles the visibility of the current time display while blinking
    private boolean titleVisible = false;

    /**
     * Created with the activity, so it posts to the main thread; the track info callbacks use it
     * to open and remove dialogs from there.
     */
    private final Handler handler = new Handler();

    //*** Broadcasts
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver field is non-null only while it is registered, between onStart and onStop; the
     * null checks in onStart prevent a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    //*** Service binding
    private int autoPlayTrack = -1;

    //*** Handle context menu, busy dialog and error dialog when screen rotates
    boolean showingTrackInfo;

    /**
     * Returns "audio_event": "Audio" lowercased is "audio", followed by the suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    //*** Audio playback
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused by showToast, so a new message replaces the text of the one already
     * created instead of making another.
     */
    private Toast toast = null;

    /**
     * Polls the service once a second while it plays. Each run sets the seek bar and current time,
     * then reposts itself only if the service is still playing, so the loop ends by itself on
     * pause or stop and is restarted by updateSeekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                // Read into a local because onStop sets seekBar to null while a posted run may
                // still be waiting.
                SeekBar sb = seekBar;
                if (sb != null) {
                    int progress = audioService.getCurrentPosition();

                    // A position of -1 means the service has none, and the time then shows "0:00".
                    if (progress != -1) {
                        sb.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        sb.setProgress(progress);
                        setCurrentTimeText("0:00");
                    }

                    final boolean playing = audioService.isPlaying();
                    if (playing) {
                        sb.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    //*** Metadata - Show dialog
    String trackInfoTitle;
    /**
     * Together with trackInfoTitle these hold the track info dialog's contents. The lookup
     * callbacks fill them, onPrepareDialog reads them for dialog 2, and they are saved and
     * restored across recreation so an open dialog keeps its text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's text; captured in onSaveInstanceState while the dialog shows
     * and applied after layout in onPrepareDialog. Each new lookup resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Track whose details are being fetched while progress dialog 3 shows; parcelled on save so
     * the lookup can run again after recreation, and cleared when the lookup ends or is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running lookup, cancelled by the progress dialog's cancel listener and by onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Root of the inflated audio_track_info layout, kept so onPrepareDialog and
     * onSaveInstanceState can reach its rows and scroll view.
     */
    View trackInfoView;
    /**
     * Uri of the last live stream whose lookup gave no metadata. hasChangedHtml compares against
     * it so that stream's details open at once without another fetch; it is written from a posted
     * runnable and saved across recreation.
     */
    volatile String lastBadHtml;

    /**
     * Builds share text for a track. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)"; if the item has a URL, a space and its uri follow. With no title the
     * uri alone is used, and a null item leaves the text empty. The result is passed through the
     * listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String userVisibleText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean bHasArtist = (artist != null && artist.length() > 0);
                boolean bHasAlbum = (album != null && album.length() > 0);
                boolean bHasYear = (year != null && year.length() > 0);
                userVisibleText = title;
                // Parentheses appear only if at least one of artist, album or year is present, and
                // their parts are joined by ", ".
                if (bHasArtist || bHasAlbum || bHasYear) {
                    userVisibleText += " (";
                    if (bHasArtist) {
                        userVisibleText += artist;
                        if (bHasAlbum) {
                            userVisibleText += ", " + album;
                        }
                        if (bHasYear) {
                            userVisibleText += ", " + year;
                        }
                    } else {
                        // Without an artist the album leads: album "B" and year "2001" give "(B,
                        // 2001)", and a year alone gives "(2001)".
                        if (bHasAlbum) {
                            userVisibleText += album;
                            if (bHasYear) {
                                userVisibleText += ", " + year;
                            }
                        } else if (bHasYear) {
                            userVisibleText += year;
                        }
                    }
                    userVisibleText += ")";
                }
                if (item.hasUrl()) {
                    // Uri to listen to this track
                    if (userVisibleText.length() > 0) {
                        userVisibleText += " ";
                    }
                    userVisibleText += item.uri;
                }
            } else {
                // An item with no title falls back to its uri; if that is empty too, the text
                // stays empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    userVisibleText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, userVisibleText);
    }

    /**
     * Applies the audio service's broadcasts to the controls. It is registered for the state,
     * position, now playing text, track and error actions in onStart and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The check compares this activity's playlist with the service's, so broadcasts about
            // another screen's playlist leave this screen as it is.
            if (!isPlayingThisPlaylist()) {
                // Ignore events from service not started by this activity
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the extra is missing or names no PlaybackState constant,
                // so the service must send a constant's exact name.
                AudioService.PlaybackState rawState = AudioService.PlaybackState.valueOf(state);

                //*** Update UI -- only handling the states we are interested in
                switch (rawState) {
                    // Paused keeps the position shown and blinks the current time; Playing reloads
                    // the seek bar, which also restarts the once-a-second updater.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Preparing shows the service's now playing text and resets the bar and time
                    // to zero while the new track loads.
                    case Preparing:
                        AudioService service = audioService;
                        if (service != null) {
                            String nowPlayingText = service.getNowPlayingText();
                            setTrackTitle(nowPlayingText);
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // seekBar may be null if updateSeekBar has not run since onStop cleared
                        // it, so it is looked up again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Blanks the title when playback stops, unless the title already shows the
                        // no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraws every row so the list can reflect the new playback state; recyclerView
                // is set in onCreate.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the bar and time text to the position the service reports, in the same
                // units as the seek bar max taken from getDuration.
                SeekBar sb = seekBar;
                if (sb != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    sb.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. Otherwise, when the service is stopped and the
                // title is not no_track, the new text is replaced with an empty title; for example
                // a stopped player showing "Song" ends up blank.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    AudioService service = audioService;
                    if (service != null) {
                        AudioService.PlaybackState state = service.getState();
                        if (state == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // The service's error message replaces the title; a missing message leaves the
                // title as it is.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    //*** Cache service status
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //*** Show dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs: id 2 is the track info dialog and id 3 the progress dialog
        // shown during a lookup. Each is created once and reused until removeDialog, while
        // onPrepareDialog fills or starts it every time it is shown.
        Dialog d;
        switch (id) {
            case 2: {
                // Kept in trackInfoView so onPrepareDialog can fill the rows and
                // onSaveInstanceState can read the scroll position.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this);
                d = b.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Clearing showingTrackInfo on OK or cancel keeps the dialog from
                                // being recorded as open in the saved state.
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
            }
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                d = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog cancels the lookup task, drops the pending item
                // and discards dialog 3 with removeDialog; with no task running it does nothing.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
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
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    //*** Change track text
    private void setTrackTitle(String title) {
        // Records the text in statusText before touching the view, so the saved state and later
        // comparisons see it even when the view is missing; the view is looked up again after
        // onStop or playTrackAt has cleared it.
        TextView titleTextView = trackTitleView;
        statusText = title;
        if (titleTextView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
            titleTextView = trackTitleView;
        }
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    //*** Fill the list with tracks
    private void refreshPlaylistView() {
        // Creates the adapter the first time and afterwards only swaps in the current playlist,
        // then scrolls back to the saved row. Once the service is known it may start a track:
        // autoPlayTrack from the launching intent wins, otherwise track 0 plays only if
        // autoPlayPending is set.
        RecyclerView view = recyclerView;
        if (view == null) return;

        if (view.getAdapter() == null) {
            PlaylistAdapter a = new PlaylistAdapter(this,
                    this, // ItemClickListener
                    this, // ItemContextMenuListener
                    playlist,
                    R.layout.audio_list_row_audioplayer_1607202057_72d018d289);
            view.setAdapter(a);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) view.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the row saved by saveListPosition in onPause or before a refresh.
        restoreListPosition();

        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack < 0) {
                    if (!autoPlayPending) {
                        return;
                    }
                    boolean playingThisSongList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Plays the first track only when the service is stopped, or paused on a
                    // different playlist; an active session of this or another list is left alone.
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThisSongList)) {
                        // Audio has never loaded/played or a different playlist was being stopped/paused
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                } else {
                    boolean playingThisSongList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Same rule for the requested track. Example: autoPlayTrack 3 with the service
                    // stopped plays track 3; with the service paused on this playlist nothing
                    // starts, yet autoPlayTrack still resets to -1, so the request is used at most
                    // once on this path.
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThisSongList)) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
            }
        }
    }

    //... Progress bar
    private SeekBar seekBar;

    /**
     * Syncs the seek bar, times, title and buttons with the service. When the service plays this
     * playlist the bar is enabled, its max set from the duration and the updater started if
     * playing; otherwise every control is reset to the idle state. The bar is looked up again on
     * each call.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            AudioService service = audioService;
            if (service != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                boolean hasTrack = service.hasTrack();
                if (hasTrack) {
                    int max = service.getDuration();
                    seekBar.setMax(max);

                    TextView tv = trackTitleView;
                    // The service's text replaces the title only when there is no view yet, no
                    // saved text, or the title shows no_track, so an error message already shown
                    // is kept.
                    if (tv == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(service.getNowPlayingText());
                    }

                    String text;
                    int position = service.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);

                    int duration = service.getDuration();
                    if (duration != -1) {
                        text = TimeFormatter.format(duration);
                    } else {
                        text = "0:00";
                    }
                    setTotalTimeText(text);

                    // The updater is posted only while playing; progressUpdater then keeps itself
                    // going.
                    boolean paused = !service.isPlaying();
                    if (!paused) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Installed on each call. A user drag seeks only while the service plays this
                // playlist, but the time text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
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

                boolean playing = service.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                // With no service, or a service on another playlist, the bar is disabled and
                // zeroed, both times read "0:00" and the title shows no_track.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");

                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Context menu groups
    private static final int RINGTONE = 1;
    /**
     * Context menu group ids select the action in onContextItemSelected, and each item's id is the
     * track index. Group 6 is the track info item.
     */
    private static final int NOTIFICATION = 2;
    private static final int ALARM = 3;
    private static final int SHARE = 4;

    /**
     * These request codes also serve as the pending action type; requestAudioSettingPermission and
     * onRequestPermissionsResult map 1, 2 and 3 to the ringtone, notification and alarm sound
     * types.
     */
    private static final int WRITE_RINGTONE_PERMISSION_REQUEST_CODE = 1;
    private static final int WRITE_NOTIFICATION_PERMISSION_REQUEST_CODE = 2;
    private static final int WRITE_ALARM_PERMISSION_REQUEST_CODE = 3;

    /**
     * Request code for the system write settings screen, checked in onActivityResult.
     */
    private static final int MANAGE_SETTINGS_PERMISSION = 50;

    /**
     * Views cached on first lookup by the setters; trackTitleView is cleared in playTrackAt and
     * onStop so it is looked up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * The action (1 to 3) and track index waiting for a permission round trip; -1 means none. Both
     * are set before any permission dialog and reset when the request ends, is refused or is
     * cancelled.
     */
    private int pendingRequestType = -1;
    private int pendingTrackPosition = -1;

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as -1, are ignored.
        if (position < 0) return;
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the track current in the activity's playlist, then, if the adapter has that row and a
     * service exists, hands the playlist to the service and starts it with the play action and the
     * track index. Without a service only the current index changes.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // When not connected the service is bound again and the seek bar update waits for
            // onServiceConnected, which calls updateSeekBar itself.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resource arrays and
     * save it to the JSON file, and starts the refresh spin. The result comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast, and PlaylistManagerReceiver then stops the spin.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607202057_72d018d289_PlaylistManager.class);

        // The new list uses the same id and owner class as the list built from resources in
        // onCreate, together with the current shuffle and repeat modes.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1607202057_72d018d289/playlist_15";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // Saving the new, empty playlist locally saves the service from having to send it through the intent
        Audioplayer_1607202057_72d018d289_PlaylistManager.setPlaylist(builder.build());

        // Only resource ids are sent; the manager reads the arrays itself.
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607202057_72d018d289_track_files);
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607202057_72d018d289_track_titles);
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607202057_72d018d289_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607202057_72d018d289_track_types);
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202057_72d018d289_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);
        startRefreshSpin();
    }

    /**
     * Saved preference first, then the current playlist, then the service, then SEQUENTIAL. Since
     * getSavedShuffleMode defaults to SEQUENTIAL, the later fallbacks run only when it gets no
     * preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    shuffleMode = service.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Same order as getShuffleMode, ending with OFF; getSavedRepeatMode defaults to OFF, so the
     * fallbacks run only without a preferences object.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    repeatMode = service.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Tints the shuffle icon: primaryColor when shuffling, secondaryColor otherwise. The SHUFFLE
     * case only recolours, keeping whatever drawable the icon already has.
     */
    private void updateShuffleButton(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon == null) return;

        switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Tints the repeat icon and picks the repeat-one drawable for ONE_TRACK; OFF and unknown modes
     * use secondaryColor, the active modes primaryColor.
     */
    private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Saves the current playlist to the JSON file through the manager service; the list is put in
     * the manager's static slot first because the SAVE intent carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent savePlaylistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.action.SAVE", null, this, Audioplayer_1607202057_72d018d289_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202057_72d018d289_playlist.json");

        // Update saved playlist with shuffle and repeat choices, if changed
        Audioplayer_1607202057_72d018d289_PlaylistManager.setPlaylist(this.playlist);

        startService(savePlaylistIntent);
    }

    // Hands the given playlist to the audio service, keeping the track the service is currently on
    private void syncServicePlaylist(Playlist incoming) {
        // Does nothing without a service or incoming list. When the service has a list, the
        // incoming list's current index is moved to the track the service is on, and it takes the
        // service's player state before it replaces the service's list.
        if (audioService != null && incoming != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // Playlist.prepare runs right before matches; keep the two together if
                // this check moves. When the service's list already matches this activity's
                // playlist, its current index is left alone. Otherwise the service must be on the
                // same playlist by isSamePlaylist, or the method returns and the incoming list is
                // not handed over at all.
                if (!current.matches((Object) playlist)) {
                    if (!current.isSamePlaylist(incoming)) {
                        return;
                    }
                    // The service list's index is trusted only if its item there is the one the
                    // service reports as current. Otherwise the current item is searched in the
                    // incoming list, first with indexOf and then by uri, and -1 results when there
                    // is no current item.
                    int playing = current.getCurrentIndex();
                    if (playing == -1 || !AudioItem.areSame(current.getItem(playing), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            playing = incoming.indexOf(item);
                            if (playing == -1) {
                                playing = incoming.indexOfUri(item.uri);
                            }
                        } else {
                            playing = -1;
                        }
                    }
                    // Example: the service plays a track that sits at index 6 in the incoming
                    // list, so the incoming index becomes 6. A -1 or out-of-range result leaves
                    // the incoming list's own index.
                    if (incoming.isValidIndex(playing)) {
                        incoming.setCurrentIndex(playing);
                    }
                }
                incoming.playerState = audioService.getState();
            }
            audioService.setPlaylist(incoming);
            audioService.retryCount = 0;
        }
    }

    /**
     * Opens the info dialog for a live stream. It posts to the handler so the dialogs are changed
     * on the main thread whichever thread delivers the metadata.
     */
    private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        final Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3); // Dismiss "getting track info" dialog
                    String shoutcast;
                    // StreamMetadata.empty() is compared by identity; null or that object means no
                    // metadata, which gives a title-only dialog.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String sys = System.getProperty("line.separator");
                        // Example: item title "Radio" and song title "Tune" give "Radio", a blank
                        // line, then "Tune"; an empty song title leaves just "Radio".
                        trackInfoTitle = metadata.getSongTitle().length() > 0 ? (item.title + sys + sys + metadata.getSongTitle()) : item.title;

                        // Builds the stream status lines: online when status is nonzero, then
                        // current and unique listeners, peak listeners, max listeners and bitrate,
                        // each on its own line.
                        shoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += sys + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        shoutcast += sys + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        shoutcast += sys + getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        shoutcast += sys + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;

                    // Streams have no artist, album or year here, so onPrepareDialog hides those
                    // rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    // Remembers the stream uri whose lookup gave nothing; hasChangedHtml then
                    // returns false for it and the next request shows the dialog without fetching.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's, redraws the icon, saves the
     * choice and shows the toast. With SHUFFLE the activity's list is shuffled first; the
     * service's list is shuffled only if its order then differs from the activity's, so a list
     * already in the same order is not shuffled again.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlist = null;
        AudioService service = audioService;
        if (service != null) {
            playlist = service.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean reshuffle = this.playlist != null ? !playlist.hasSameOrder(this.playlist) : true;
                if (reshuffle) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleButton(shuffleMode);

        //*** Save to preferences
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by constant name; getSavedShuffleMode reads it back with valueOf.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Sets the mode through the service and on the activity's playlist, redraws the icon and saves
     * the choice under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatButton(repeatMode);

        //*** Save to preferences
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the button value it
     * receives; the cancel listener covers the dialog being dismissed by back or an outside tap.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Forces the stopped look when the service plays another playlist; of play and pause, one
        // is shown and the other gone.
        playing = playing && isPlayingThisPlaylist();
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

    private boolean hasChangedHtml(String url) {
        // Example: with lastBadHtml set to a stream's uri, asking again for that uri gives false
        // and a different uri gives true; a null uri gives false.
        return url != null ? !url.equals(lastBadHtml) : false;
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            Toast t = toast;
            if (t == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                t = toast;
            }
            if (t != null) {
                t.setText(toastText);
                t.show();
            }
        }
    }

    /**
     * Looks the view up on first use and caches it; setTotalTimeText works the same way.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    //*** Color the text displays and controls for a new primary color

    private static final int COLOR_DEFAULT_COLOR_FILTER = 0xDFFFFFFF;

    /**
     * Sets primaryColor and secondaryColor and tints the controls. With -1 the primary colour is
     * derived from the toolbar_theme attribute's background and is left unchanged if that
     * attribute does not resolve; any other value is used as given. onCreate passes -1 and
     * onToolbarSwatchReady passes the persistent swatch.
     */
    private void applyColorTheme(int primary) {
        if (primary == -1) {
            int secondary = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (secondary != 0) {
                primary = ThemeUtils.getBackgroundColor(this, secondary);
                primary = ThemeUtils.getPrimaryColor(primary);

                primaryColor = primary;
            }
        } else {
            primaryColor = primary;
        }
        // secondaryColor equals primaryColor unless the toolbar theme resolves, in which case
        // ThemeUtils derives it from the toolbar background and the primary colour.
        secondaryColor = primaryColor;

        int secondary = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (secondary != 0) {
            primary = ThemeUtils.getBackgroundColor(this, secondary);
            secondaryColor = ThemeUtils.getSecondaryColor(primary, primaryColor);
        }

        // The local shadows the field and is switched to secondaryColor for the shuffle and repeat
        // icons, then back for the total time.
        int primaryColor = this.primaryColor;
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView currentView = (TextView) findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(primaryColor);
        }

        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Both indicators start in secondaryColor; updateShuffleButton and updateRepeatButton give
        // active modes primaryColor later.
        primaryColor = this.secondaryColor;
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        primaryColor = this.primaryColor;
        TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(primaryColor);
        }
    }

    /**
     * Builds the long press menu for a row: a track info item, then the enabled sound and share
     * items. Each item's group id names the action and its item id is the track index; an invalid
     * index gives an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs hasPhoneService, so it is hidden on a device reporting
            // no phone type.
            if (showRingtoneOption && hasPhoneService()) {
                menu.add(RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Routes a context menu choice by group id, with the track index in the item id. Sound choices
     * go through the write settings check first, then the storage permission, and end in
     * setTrackAsSound. Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int index = menuItem.getItemId();
        if (index != -1) {
            int groupId = menuItem.getGroupId();
            boolean logEvent = false;
            boolean b;
            switch (groupId) {
                case RINGTONE:
                    if (showRingtoneOption) {
                        // canWriteSettings true skips the system settings screen and goes to the
                        // storage permission step; false opens the settings dialog, which later
                        // resumes through onActivityResult.
                        if (canWriteSettings()) {
                            requestAudioSettingPermission(WRITE_RINGTONE_PERMISSION_REQUEST_CODE, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_RINGTONE_PERMISSION_REQUEST_CODE, index);
                        }
                    }
                    break;
                case NOTIFICATION:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestAudioSettingPermission(WRITE_NOTIFICATION_PERMISSION_REQUEST_CODE, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_NOTIFICATION_PERMISSION_REQUEST_CODE, index);
                        }
                    }
                    break;
                case ALARM:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestAudioSettingPermission(WRITE_ALARM_PERMISSION_REQUEST_CODE, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_ALARM_PERMISSION_REQUEST_CODE, index);
                        }
                    }
                    break;
                case SHARE: {
                    if (!showShareOption) break;
                    Intent shareIntent = null;
                    // The share text is built from the long pressed row's track, not from what is
                    // playing.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String userVisibleText = buildNowPlayingText(item);
                            // Falls back to the app name when the built text is empty.
                            if (userVisibleText.length() == 0) {
                                String description = AppHelper.getAppName(this, themeIndex);
                                userVisibleText = getString(R.string.listening_to, description);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, userVisibleText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                }
                // Track info: the item is stored and progress dialog 3 is shown; onPrepareDialog
                // for id 3 starts the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            pendingTrackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                // Download then play, for downloadable tracks that are not live streams. A play
                // intent for this track and playlist is wrapped in a PendingIntent for the cache
                // service, with a second PendingIntent, built from createLoadIntent, that asks the
                // playlist manager to load the JSON file.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Each PendingIntent takes its own request code from
                            // RequestCodes.next().
                            int requestCode = RequestCodes.next();

                            Playlist playlist = this.playlist;
                            String title = item.title;

                            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", playlist.id);
                            }
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607202057_72d018d289_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                            }
                            Intent callbackIntent = Audioplayer_1607202057_72d018d289_PlaylistManager.createLoadIntent(this, "Audioplayer_1607202057_72d018d289_playlist.json");
                            PendingIntent callbackPendingIntent = PendingIntent.getService(this, RequestCodes.next(), callbackIntent, 0);
                            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", callbackPendingIntent);

                            PendingIntent serviceIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            if (serviceIntent != null) {
                                // With the bound cache service the download is requested directly;
                                // otherwise AudioCacheService is started with a DOWNLOAD intent
                                // carrying the uri, AUTOPLAY true and the play PendingIntent.
                                AudioCacheService service = cacheService;
                                if (service != null) {
                                    service.download(item.uri, false, true, serviceIntent);
                                } else {
                                    intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", serviceIntent);
                                    startService(intent);
                                }
                                logEvent = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download without playing. The bound cache service queues the uri and the break
                // leaves the switch before startService; otherwise the cache service is started
                // with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            Intent intent;
                            AudioCacheService service = cacheService;
                            if (service == null) {
                                intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                            } else {
                                String uri = item.uri;
                                service.queueDownload(uri);
                                break;
                            }
                            startService(intent);
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            cacheService.cancelDownload(uri);
                        }
                    }
                    break;
                // Both groups play the chosen track.
                case 14:
                case 15:
                    playTrackAt(index);
                    logEvent = true;
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing, and then send the pause or stop action.
                case 16:
                    if (audioService != null && playlist != null) {
                        Playlist service = audioService.getPlaylist();
                        b = playlist.isSamePlaylist(service) && playlist.isCurrentIndex(index);
                        if (b) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        Playlist service = audioService.getPlaylist();
                        b = playlist.isSamePlaylist(service) && playlist.isCurrentIndex(index);
                        if (b) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Restart from the beginning: for the track the service is playing it seeks to 0
                // and clears the cached position; for any other track only the cached position is
                // reset, if the cache service is bound. The rows redraw when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        Playlist service = audioService.getPlaylist();
                        boolean changed = false;
                        b = playlist.isSamePlaylist(service) && playlist.isCurrentIndex(index);
                        if (b) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly through the bound service, or starts the cache
                // service with a DELETE intent; the break skips startService in the first case.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            Intent intent;
                            AudioCacheService service = cacheService;
                            if (service == null) {
                                intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item.uri);
                            } else {
                                String uri = item.uri;
                                service.deleteCachedFile(uri);
                                break;
                            }
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Only the play and download-then-play actions set logEvent.
            if (logEvent) {
                getEventName();
                getActivityTitleForAnalytics();
            }
            // Every listed group returns true, even when its option flag stopped it from acting.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Stores the pending action and track, then asks whether to open the system screen that grants
     * write settings access. Yes starts that screen for this package and onActivityResult
     * continues; no or cancel clears the pending pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingRequestType = requestCode;
        pendingTrackPosition = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                goToSettings.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                                startActivityForResult(goToSettings, MANAGE_SETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackPosition = -1;
                    }
                });
    }

    /**
     * Before API 23 there is no runtime check, so writing settings counts as allowed.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        } else {
            canWriteSettings = true;
        }
        return canWriteSettings;
    }

    /**
     * Second step for the sound actions. Without the storage permission it shows the rationale
     * dialog or asks directly, and onRequestPermissionsResult finishes the action. With it, the
     * request code is mapped to a sound type at once, for example code 1 to
     * RingtoneManager.TYPE_RINGTONE, and the pending pair is reset.
     */
    private void requestAudioSettingPermission(int requestCode, int position) {
        pendingRequestType = requestCode;
        pendingTrackPosition = position;

        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1607202057_72d018d289.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses pendingRequestType as the request code, so
                                        // onRequestPermissionsResult sees the same 1 to 3 value.
                                        ActivityCompat.requestPermissions(Audioplayer_1607202057_72d018d289.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Reset values
                                        pendingRequestType = -1;
                                        pendingTrackPosition = -1;
                                        break;
                                    default:
                                        // Reset values
                                        pendingRequestType = -1;
                                        pendingTrackPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Reset values
                                pendingRequestType = -1;
                                pendingTrackPosition = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1607202057_72d018d289.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case WRITE_RINGTONE_PERMISSION_REQUEST_CODE:
                    int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setTrackAsSound(position, ringtoneType);
                    break;
                case WRITE_NOTIFICATION_PERMISSION_REQUEST_CODE:
                    int notificationType = RingtoneManager.TYPE_NOTIFICATION;
                    setTrackAsSound(position, notificationType);
                    break;
                case WRITE_ALARM_PERMISSION_REQUEST_CODE:
                    int alarmType = RingtoneManager.TYPE_ALARM;
                    setTrackAsSound(position, alarmType);
                    break;
                default:
                    break;
            }
            // Reset values
            pendingRequestType = -1;
            pendingTrackPosition = -1;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only and every other state return false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as
        // none.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Names the sound type for the error toasts; any other type throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index holds an item, the
     * item is not a live stream, and a ringtone is not set without phone service; each failure
     * shows a toast. Then SetRingtoneService gets the item, the playlist folder and the sound
     * type.
     */
    private void setTrackAsSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Private preferences file holding the shuffle and repeat choices.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            // Defaults to SEQUENTIAL when nothing is saved; valueOf throws if a stored name is not
            // a ShuffleMode constant.
            String modeString = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeString);
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            // Defaults to OFF; valueOf throws on a stored name that is not a RepeatMode constant.
            String name = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    private void restoreListPosition() {
        // Uses the activity's own preferences and scrolls to the saved row, 0 if none.
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            int listIndex = p.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        LinearLayoutManager llm = layoutManager;
        if (llm == null) return;

        // -1 means no row is fully visible, and is saved as 0. The player state name and current
        // track index are stored with it.
        int listIndex = llm.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                Playlist pl = playlist;
                if (pl != null) {
                    editor.putString("playerState", pl.playerState.name());
                    editor.putInt("currentTrack", pl.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // False when the service or playlist is missing; otherwise compares the two lists with
        // isSamePlaylist.
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // Stopping also makes the time visible again, since a blink may have left it invisible;
        // nothing happens before currentTimeView has been looked up.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607202057_72d018d289_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Runs after the write settings screen closes. If access is now granted and a request is
     * pending, the storage permission step resumes with it; otherwise the pending pair is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MANAGE_SETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingTrackPosition != -1) {
                        requestAudioSettingPermission(pendingRequestType, pendingTrackPosition);
                    }
                } else {
                    // Reset values
                    pendingRequestType = -1;
                    pendingTrackPosition = -1;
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
     * Handles the control buttons. Play hands the activity's playlist to the service and plays its
     * current index, 0 without a playlist; pause and stop send their actions.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;

        final int id = v.getId();
        if (id == R.id.play) {
            AudioService service = audioService;
            if (service != null) {
                service.setPlaylist(playlist);
                service.retryCount = 0;
                Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            AudioService service = audioService;
            if (service != null) {
                Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            AudioService service = audioService;
            if (service != null) {
                Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it plays this playlist. Otherwise only
            // the local index moves and the rows redraw, so the highlight changes without
            // playback; with no playlist a toast appears.
            if (isPlayingThisPlaylist()) {
                AudioService service = audioService;
                Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView lv = recyclerView;
                RecyclerView.Adapter adapter = lv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                AudioService service = audioService;
                Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView lv = recyclerView;
                RecyclerView.Adapter adapter = lv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Anything but SEQUENTIAL switches to SEQUENTIAL, so the button toggles between the
            // two modes.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                final String toastText = getString(R.string.audio_shuffle_is_on);
                setShuffleMode(shuffleMode, toastText);
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                final String toastText = getString(R.string.audio_shuffle_is_off);
                setShuffleMode(shuffleMode, toastText);
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    final String toastText = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, toastText);
                    break;
                }
                case ONE_TRACK: {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    final String toastText = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, toastText);
                    break;
                }
                case ALL_TRACKS: {
                    repeatMode = Playlist.RepeatMode.OFF;
                    final String toastText = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, toastText);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Wires the controls and list, restores saved state, reads a requested auto play track on a
     * fresh launch, and gets the playlist: built from resources at once, loaded or expanded
     * through the manager, or left to a manager run already in progress. It then sets the audio
     * stream, loads the ad and applies the theme colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607202057_72d018d289_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 equals View.NO_ID, so the inflated layout keeps its own root id instead of taking
            // one from the stub.
            stub.setInflatedId(-1);

            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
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
        //*** Audio UI
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = AppHelper.getThemeColor(this);
        }

        boolean isGettingTrackInfo = false;
        // Restores the dialog and refresh state written by onSaveInstanceState; the keys must
        // match, including "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            isGettingTrackInfo = pendingTrackInfoItem != null;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto play extra is read only on a fresh launch, so recreation does not start the
        // track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // If the manager is already loading or expanding, no new run starts here; its result
        // arrives through PlaylistManagerReceiver, and a spin is shown while it expands.
        boolean busy = Audioplayer_1607202057_72d018d289_PlaylistManager.isLoadingOrExpanding(this);
        if (!busy) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607202057_72d018d289_track_types,
                    R.array.Audioplayer_1607202057_72d018d289_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Otherwise the limit sent is DateUtils.DAY_IN_MILLIS, 86,400,000 ms; a shown or
                // pending track info dialog asks for a load of any age.
                long maxAge = showingTrackInfo || isGettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS; // 0 means load, no matter how old
                loadPlaylistIfStale(maxAge);
            } else {
                // A list that needs no expansion is built straight from the four resource arrays
                // with the current modes and shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1607202057_72d018d289/playlist_15";
                Playlist.PlaylistBuilder loaded = builder.fromResources(this,
                        R.array.Audioplayer_1607202057_72d018d289_track_files,
                        R.array.Audioplayer_1607202057_72d018d289_track_titles,
                        R.array.Audioplayer_1607202057_72d018d289_track_descriptions,
                        R.array.Audioplayer_1607202057_72d018d289_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                this.playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // On recreation these flags come from the bundle, so they are computed only on a fresh
            // launch.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607202057_72d018d289_track_types,
                        R.array.Audioplayer_1607202057_72d018d289_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean expanding = Audioplayer_1607202057_72d018d289_PlaylistManager.isExpanding(this);
            if (expanding) {
                startRefreshSpin();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Derives colours from the theme until onToolbarSwatchReady supplies a swatch.
        applyColorTheme(-1);
    }

    /**
     * Pins the share item or removes it, and keeps the refresh item only when needRefreshAction is
     * set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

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

        if (needRefreshAction) {
            // The item is looked up only when kept, and a spin waiting in startProgressWhenReady
            // starts now that it exists.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpin();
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
     * Cancels a running lookup, drops the pending item and releases the service reference before
     * the superclass runs.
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
     * Handles the options menu. The shuffle items leave handled false, so the superclass also sees
     * them; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // Saves the list position first so refreshPlaylistView can restore it after the
            // expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share: {
                String userVisibleText = "";
                // Share text prefers the service's now playing text and its item's URL, then the
                // activity's current track, then the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        userVisibleText = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null && nowPlayingItem.hasUrl()) {
                        if (userVisibleText.length() > 0) {
                            userVisibleText += " ";
                        }
                        userVisibleText += nowPlayingItem.uri;
                    }
                } else if (playlist != null) {
                    // -1 means the playlist has no current track, which leads to the app name
                    // fallback.
                    if (playlist.getCurrentIndex() != -1) {
                        userVisibleText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (userVisibleText.length() == 0) {
                    String description = AppHelper.getAppName(this, themeIndex);
                    userVisibleText = getString(R.string.listening_to, description);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, userVisibleText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            case R.id.stop:
                handled = true;
                AudioService service = audioService;
                if (service != null) {
                    Intent stopIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(stopIntent);
                }
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private void startRefreshSpin() {
        // Expanding the refresh item's action view shows the spin; without the item the request
        // waits in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshSpin() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row each time the screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, and for dialog 3 starts the lookup for
     * pendingTrackInfoItem. Live streams use StreamInfoTask, assets AssetInfoTask and other tracks
     * UrlInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                View view = trackInfoView;
                if (view != null) {
                    TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        String text = trackInfoTitle;
                        // An empty title shows the track_has_no_title text.
                        if (text == null || text.length() <= 0) {
                            text = getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(text);
                    }
                    View art = view.findViewById(R.id.artist_heading);
                    View artine = view.findViewById(R.id.artist_line);
                    TextView artText = (TextView) view.findViewById(R.id.artist_text);
                    // Artist, album, year, stream status and description each follow the same
                    // rule: shown with their heading and line when non-empty, hidden otherwise.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (art != null) {
                            art.setVisibility(View.GONE);
                        }
                        if (artine != null) {
                            artine.setVisibility(View.GONE);
                        }
                        if (artText != null) {
                            artText.setVisibility(View.GONE);
                        }
                    } else {
                        if (art != null) {
                            art.setVisibility(View.VISIBLE);
                        }
                        if (artine != null) {
                            artine.setVisibility(View.VISIBLE);
                        }
                        if (artText != null) {
                            artText.setText(trackInfoArtist);
                            artText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        View alb = view.findViewById(R.id.album_heading);
                        View albine = view.findViewById(R.id.album_line);
                        TextView effingTextViewText = (TextView) view.findViewById(R.id.album_text);
                        if (alb != null) {
                            alb.setVisibility(View.GONE);
                        }
                        if (albine != null) {
                            albine.setVisibility(View.GONE);
                        }
                        if (effingTextViewText != null) {
                            effingTextViewText.setVisibility(View.GONE);
                        }
                    } else {
                        View alb = view.findViewById(R.id.album_heading);
                        View albine = view.findViewById(R.id.album_line);
                        TextView effingTextViewText = (TextView) view.findViewById(R.id.album_text);
                        if (alb != null) {
                            alb.setVisibility(View.VISIBLE);
                        }
                        if (albine != null) {
                            albine.setVisibility(View.VISIBLE);
                        }
                        if (effingTextViewText != null) {
                            effingTextViewText.setText(trackInfoAlbum);
                            effingTextViewText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        View yearHeading = view.findViewById(R.id.year_heading);
                        View yearLine = view.findViewById(R.id.year_line);
                        TextView yearText = (TextView) view.findViewById(R.id.year_text);
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    } else {
                        View yearHeading = view.findViewById(R.id.year_heading);
                        View yearLine = view.findViewById(R.id.year_line);
                        TextView yearText = (TextView) view.findViewById(R.id.year_text);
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
                    }
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        View shoutCast = view.findViewById(R.id.shoutcast_heading);
                        View shoutSyne = view.findViewById(R.id.shoutcast_line);
                        TextView scText = (TextView) view.findViewById(R.id.shoutcast_text);
                        if (shoutCast != null) {
                            shoutCast.setVisibility(View.GONE);
                        }
                        if (shoutSyne != null) {
                            shoutSyne.setVisibility(View.GONE);
                        }
                        if (scText != null) {
                            scText.setVisibility(View.GONE);
                        }
                    } else {
                        View shoutCast = view.findViewById(R.id.shoutcast_heading);
                        View shoutSyne = view.findViewById(R.id.shoutcast_line);
                        TextView scText = (TextView) view.findViewById(R.id.shoutcast_text);
                        if (shoutCast != null) {
                            shoutCast.setVisibility(View.VISIBLE);
                        }
                        if (shoutSyne != null) {
                            shoutSyne.setVisibility(View.VISIBLE);
                        }
                        if (scText != null) {
                            scText.setText(trackInfoShoutcast);
                            scText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        View descriptionHeading = view.findViewById(R.id.description_heading);
                        View descriptionLine = view.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text);
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        View descriptionHeading = view.findViewById(R.id.description_heading);
                        View descriptionLine = view.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text);
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream metadata unless the last fetch for that uri failed; other
            // tracks read their tags from the asset file or from the URL.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    final String uri = item.uri;
                    // For a stream whose last lookup failed, or a null uri, the dialog opens at
                    // once with empty metadata.
                    boolean showError = hasChangedHtml(uri);
                    if (showError == false) {
                        showTrackInfo(item, StreamMetadata.empty());
                        return;
                    }

                    pendingTrackInfoItem = item;

                    final Audioplayer_1607202057_72d018d289 activity = this;
                    StreamInfoTask.LoadListener callback = new StreamInfoTask.LoadListener() {
                        @Override
                        public void onLoaded(StreamMetadata metadata) {
                            activity.showTrackInfo(item, metadata);
                        }
                    };
                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{uri});
                } else {
                    pendingTrackInfoItem = item;

                    // Stores the fetched tags, using the item's title when the track has none,
                    // then opens the dialog. The no-argument showTrackInfo here belongs to this
                    // listener and only swaps dialog 3 for dialog 2.
                    final TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(String title, String artist, String album, String year) {
                            // The item gives the description, and the title when the track has none.
                            storeTitle(title != null && title.length() > 0 ? title : item.title);
                            storeArtist(artist);
                            storeAlbum(album);
                            storeYear(year);
                            storeShoutcast("");
                            storeDescription(item.description);
                            showTrackInfo();
                        }

                        public void storeTitle(String string) {
                            trackInfoTitle = string;
                        }

                        public void storeAlbum(String album) {
                            trackInfoAlbum = album;
                        }

                        public void storeArtist(String artist) {
                            trackInfoArtist = artist;
                        }

                        public void storeYear(String year) {
                            trackInfoYear = year;
                        }

                        public void storeShoutcast(String shoutcast) {
                            trackInfoShoutcast = shoutcast;
                        }

                        public void storeDescription(String description) {
                            trackInfoDescription = description;
                        }

                        public void showTrackInfo() {
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            // Posted to the activity's handler so the dialogs change on the main
                            // thread.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };

                    // Assets are read through a file descriptor, with the playlist folder
                    // prepended: folder "music" and uri "a.mp3" open "music/a.mp3". openFd throws
                    // for a missing or compressed asset, and then the lookup is dropped and dialog
                    // 3 removed.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                        // Returns so the URL lookup below does not also start.
                        return;
                    }

                    // Any other track is looked up by its uri.
                    UrlInfoTask task = new UrlInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.uri});
                }
            } else {
                // No pending item, for example after the progress dialog was cancelled, just
                // removes dialog 3.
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
     * Checks the submenu entries that match the current shuffle and repeat modes before the menu
     * shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                shuffleMenu = shuffleSubMenu.findItem(id);
                if (shuffleMenu != null) {
                    shuffleMenu.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                repeatMenu = repeatSubMenu.findItem(id);
                if (repeatMenu != null) {
                    repeatMenu.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes a sound action after the storage permission prompt. The track comes from
     * pendingTrackPosition because the result carries only the request code; an empty result
     * array, from a cancelled request, does nothing. The pending pair is reset for every request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_RINGTONE_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case WRITE_NOTIFICATION_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case WRITE_ALARM_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Reset values
        pendingRequestType = -1;
        pendingTrackPosition = -1;
    }

    /**
     * Only expandable playlists are refreshed here: an EXPANDED status expands again and a SAVED
     * status asks for a reload with a one-day age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!playlistExpandable) return;

        AdManager.refresh();
        PlaylistStatus status = Audioplayer_1607202057_72d018d289_PlaylistManager.getStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. A pending lookup item is parcelled, so when the managed
     * progress dialog is restored onPrepareDialog starts the lookup again. The dialog's scroll
     * offset is captured only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            View dialogView = trackInfoView;
            if (dialogView != null) {
                View scrollView = dialogView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
    public void onStart() {
        super.onStart();
        // Read on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only once. serviceBinding stays true from the bind request until onStop resets it,
        // so a restart while a bind is pending does not bind twice.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true; // Avoids potential race condition
            // The bind intent carries the START action and player type 0; the cache service is
            // bound under the same guard.
            Intent bindIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register listeners in onStart (not onCreate) to avoid getting data before it is ready for display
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // If the service has not connected yet this shows the idle state, and onServiceConnected
        // calls it again.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1607202057_72d018d289_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        // Cancels the cache check so its loops stop between items.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds when connected or a bind is pending. Both flags are reset so the next onStart
        // binds again.
        if (serviceConnected || serviceBinding) {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceConnected = false;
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

        //*** Clear Audio UI references ***
        trackTitleView = null;
        // View references are cleared so the next lookups find current views, and the spin is
        // stopped with them.
        seekBar = null;
        stopRefreshSpin();
    }

    /**
     * -1 means no toolbar swatch; otherwise it colours the controls' background. The persistent
     * swatch then goes to applyColorTheme, where -1 again means the theme fallback.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarRgb, int persistentRgb) {
        if (toolbarRgb != -1) {
            toolbarColor = toolbarRgb;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(persistentRgb);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * On connection the service and activity settle on one playlist: if the service holds a
     * non-empty list that isSamePlaylist matches, the activity adopts that object and gives it to
     * the adapter; if the service has no list or an empty one, it gets the activity's. A non-empty
     * different list is left in the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service instance is reached through the binder's serviceRef field. The code below
            // still checks audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // updateSeekBar runs after the flag is set, and paused playback of this list starts
            // the blink.
            serviceConnected = true;
            updateSeekBar();

            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist local = audioService.getPlaylist();
                if (local != null && local.size() != 0) {
                    boolean playingThisList = playlist.isSamePlaylist(local);
                    if (playingThisList) {
                        // From here the activity and service share one Playlist object, so index
                        // and mode changes on either side are seen by both until one replaces it.
                        Audioplayer_1607202057_72d018d289.this.playlist = local;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(local);
                        }
                    }
                } else {
                    audioService.setPlaylist(Audioplayer_1607202057_72d018d289.this.playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }
                // A requested track plays first; otherwise track 0 plays when autoPlayPending is
                // set. Both flags are cleared so the request is used once; refreshPlaylistView
                // handles it instead when the playlist arrives after the service.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // audioService is kept, so code that tests it for null can still call the instance.
            serviceConnected = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Calls mergeCacheFile with the shared cache file and then switchCacheFile with this
            // screen's file, in that order, then starts CacheSyncTask; the task reads the
            // activity's fields, so the activity is set before execute.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;

            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.switchCacheFile("Audioplayer_1607202057_72d018d289_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1607202057_72d018d289.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the bound flag and serviceRequest are cleared; cacheService keeps the last
            // instance.
            cacheServiceBound = false;
            serviceRequest = null;
        }
    };

    /**
     * Each run flips the current time view between visible and invisible; startBlinking and
     * stopBlinking drive it through BlinkController, and titleVisible holds the next state.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            TextView currentTimeView = Audioplayer_1607202057_72d018d289.this.currentTimeView;
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    @Override
    protected void setContentView() {
        // Uses audio_main, which must contain the views onCreate looks up, such as the
        // music_controls stub and the recycler.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the manager to load the JSON playlist, passing maxAge. PlaylistManagerReceiver handles
     * PLAYLIST_LOADED by adopting the list and PLAYLIST_NOT_LOADED by calling expandPlaylist.
     */
    private void loadPlaylistIfStale(long maxAge) {
        Intent loadPlaylistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.action.LOAD", null, this, Audioplayer_1607202057_72d018d289_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607202057_72d018d289_playlist.json");
        loadPlaylistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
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
     * Adopts playlists from the manager service. Loaded and expanded lists take the current
     * shuffle and repeat modes, are synced to the service and shown; a failed load triggers an
     * expansion, and an expansion error stops the spin.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced, so it compares the service's list with
                // the old one; true when the service has no list or the same list, false without a
                // service.
                boolean incomingPlayingThisList = audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
                // Modes are read before the replacement, so the user's choices override whatever
                // the loaded file holds.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist incoming = Audioplayer_1607202057_72d018d289_PlaylistManager.getPlaylist();
                if (incoming != null) {
                    playlist = incoming;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // The loaded list is saved back so the current modes reach the file.
                    savePlaylistToFile();
                    // A service that had no list, or this one, is handed the new object;
                    // syncServicePlaylist has already moved its index to the track being played.
                    if (incomingPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBar();
                    // Restarts the blink when playback of this list is paused.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as for a loaded list, except nothing is saved here and the spin stops
                // whether or not a list arrived.
                boolean incomingPlayingThisList = audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist incoming = Audioplayer_1607202057_72d018d289_PlaylistManager.getPlaylist();
                if (incoming != null) {
                    playlist = incoming;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    if (incomingPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshSpin();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607202057_72d018d289.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs in the background after the cache service connects and reconciles each playlist row's
     * cache status with the files on disk and with playback, returning whether anything changed so
     * onPostExecute can redraw. The loops check isCancelled between items.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1607202057_72d018d289 activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean changed = false;
            // The playlist and the service are read once, as the main thread may replace the one
            // and onDestroy clears the other while this runs.
            final Playlist playlist = activity.playlist;
            final AudioService service = activity.audioService;
            if (playlist != null && activity.cacheService != null) {
                // Both settings are read once per run.
                boolean cacheResults = CacheSettings.isCacheEnabled();
                boolean queueDownloads = CacheSettings.isAutoDownloadEnabled();

                if (service != null) {

                    boolean playingThisSongList = playlist.isSamePlaylist(service.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead of its current item, and the playback status updates below are
                    // skipped.
                    AudioItem current = playingThisSongList ? service.getCurrentItem() : AudioItem.empty();

                    int itemCount = playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlaying = item.isSameAs(current);
                            // Only uris the cache service already knows are checked.
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // A file counts only if caching is enabled, the name is
                                    // non-empty and the file exists at getCachedFilePath. Example:
                                    // with caching disabled a cached row loses its cached flag
                                    // even though its file is on disk.
                                    boolean gotCacheFile = cacheResults
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists());

                                    if (!gotCacheFile) {
                                        activity.cacheService.setStatus(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean gotCacheFile = cacheResults
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists());

                                    // A DOWNLOADED row becomes cached if its file counts and
                                    // returns to NONE otherwise; either way it counts as a change.
                                    if (gotCacheFile) {
                                        activity.cacheService.setStatus(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;

                                // QUEUED rows are queued again when auto download is on, for
                                // downloadable tracks that are not live streams.
                                if (queueDownloads && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(item.uri);
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // service's current item of this playlist is set to STOPPED.
                                    if (!playingThisSongList || !isPlaying) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item takes STREAMING or PLAYING while the service plays,
                            // PAUSED when paused, and keeps its status otherwise.
                            if (playingThisSongList && isPlaying) {
                                CacheItem.CacheState state = null;
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (service.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                if (state != null) {
                                    activity.cacheService.setStatus(uri, state);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Update *all* playlist items
                    int itemCount = playlist.size();
                    // Without a service only the file checks run; playback statuses are left as
                    // they are.
                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean gotCacheFile = cacheResults
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists());

                                    if (!gotCacheFile) {
                                        activity.cacheService.setStatus(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean gotCacheFile = cacheResults
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && (new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists());

                                    if (gotCacheFile) {
                                        activity.cacheService.setStatus(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService audioCacheService = activity.cacheService;
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws the rows only if the run changed something and was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
