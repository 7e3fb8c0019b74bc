/*
 * Runs an audio player screen: a RecyclerView list of tracks backed by a Playlist, with transport
 * buttons, a seek bar, title and time views, and menus for repeat, shuffle, sharing, track info,
 * ringtones and cache downloads. Playback lives in AudioService and caching in AudioCacheService.
 * onStart binds both and registers local broadcast receivers, and onStop unbinds and unregisters
 * them, so the service fields only carry live objects between those two calls. When the track
 * arrays are expandable, a separate playlist manager service loads, expands and saves the
 * playlist, and its broadcasts put the result into the playlist field and hand it to AudioService.
 * Repeat and shuffle choices are stored in private preferences and read back ahead of any playlist
 * value, and ringtone requests wait in two pending fields while write-settings and storage
 * permissions are obtained.
 */
package com.ixlerel.dev467279.app682910;

import android.Manifest;
import android.annotation.TargetApi;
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
 * Button clicks reach onClick, taps on list rows reach onItemClick, and long-press menus for rows
 * are built by onCreateItemContextMenu and answered in onContextItemSelected, so all user input on
 * this screen enters through those four methods.
 */
public class Audioplayer_1607200979_b8b0280e1d extends AndromoActivity implements View
        .OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    /**
     * These request codes serve both as permission request codes and as keys for the kind of sound
     * to set: the ringtone code maps to type 1, the notification code to type 2 and the alarm code
     * to type 4, both in setRingtoneWithPermission and in onRequestPermissionsResult.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_SOUND_REQUEST_CODE = 2;
    private static final int ALARM_SOUND_REQUEST_CODE = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches it to resume the pending ringtone request.
     */
    private static final int SET_SYSTEM_RINGTONE_SETTING = 50;
    /**
     * 86,400,000 milliseconds equals 24 hours. The value is passed as the maximum age when a saved
     * playlist is loaded, except in onCreate while track info is being restored, where 0 is passed
     * instead.
     */
    private static final long DEFAULT_MAX_AGE = 86400000L;

    private static boolean autoRefresh = true;
    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent
     * activity can be reached for the "material" style.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity
            .ParentChecker();

    private int toolbarColor;

    /**
     * -1 means not yet resolved; onCreate fills it from AppHelper, and the share fallbacks pass it
     * to AppHelper.getAppName.
     */
    int themeColor = -1;
    /**
     * Holds the last text given to setTrackTitle, even when no title view exists yet. It is saved
     * in the instance state and compared with the no_track string to decide whether the title may
     * be overwritten.
     */
    private String statusText;
    /**
     * Both pending fields use -1 for "nothing pending". pendingRingtoneType receives the track
     * index, not a sound type: setRingtoneWithPermission and requestWriteSettingsPermission store
     * their trackIndex argument here, and the permission callbacks pass it back to setRingtone as
     * the track.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * True only between cacheConnection's connect and disconnect callbacks.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Background reconciliation of cache states, started when the cache service connects and
     * cancelled in onStop.
     */
    private Audioplayer_1607200979_b8b0280e1d.CacheSyncTask cacheTask;
    private CacheSession adLoader;
    private Toast toast = null;
    /**
     * Placeholder colors; onCreate calls applyThemeColors, which replaces both from the toolbar
     * theme before the controls are shown.
     */
    private int accentColor = 0xDFFFFFFF;
    private int iconColor = 0xDFFFFFFF;
    /**
     * URI of the last live stream whose metadata fetch came back empty. isNewStatus compares
     * against it so a repeat request for the same stream skips the network fetch. It is saved
     * under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * serviceBound is set by the connection callback, while serviceBinding is set as soon as
     * bindService is called. Both are checked together so a bind already in flight is neither
     * repeated in onStart nor skipped when unbinding in onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate both the context menu entries that are added and the handling of their
     * selection; all of them start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Phase of the elapsed-time blink; titleBlinker's tick shows the view when this is true and
     * then flips it.
     */
    private boolean titleVisibleToggle = false;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so work
     * posted from metadata callbacks runs where dialogs and toasts may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Whether the track arrays need expanding by the playlist manager. It decides whether onStop
     * saves the playlist, whether onRestart reloads it, and it is kept across instance state.
     */
    private boolean playlistExpandable;
    /**
     * Set while the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainedForConfig;
    /**
     * Whether the options menu keeps the refresh item; only expandable playlists get one.
     */
    private boolean refreshNeeded;
    /**
     * Records that the refresh spinner was requested before the menu item existed, so
     * onCreateOptionsMenu starts it once the item is inflated.
     */
    private boolean startProgressWhenReady;
    /**
     * Null whenever the refresh item has been removed from the menu or the menu has not been
     * built, which makes the start and stop animation calls no-ops.
     */
    private MenuItem refreshMenuItem;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private Playlist playlist;

    /**
     * The track-info fields below hold what dialog 2 shows. They are written to the saved instance
     * state so the dialog can be rebuilt with the same content and scroll offset after a
     * configuration change.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched, non-null while progress dialog 3 is pending. It is saved
     * as a parcelable so a restarted activity reopens the fetch.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask metadataTask;

    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when none. It is read only
     * on a fresh start and is consumed by whichever comes first of the service connection or
     * refreshList.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, track 0 is played once both the service and the playlist are ready; the flag is
     * cleared after it fires so it plays only once.
     */
    private boolean refreshPending;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton, pauseButton;
    /**
     * Links this screen to the bound AudioService and reconciles the two playlists when the
     * binding completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Besides storing the service, this decides which Playlist object the screen and service
        // share. An empty service queue receives this screen's playlist. A service already holding
        // the same list makes the screen adopt the service's copy, so current-index changes made
        // by the service show in the list. A service on a different list is left alone.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder only holds a reference to the service, which can yield null, so every use
            // below checks audioService first.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            // A service reconnected while paused on this playlist resumes the blinking elapsed
            // time, matching what the Paused broadcast does.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist p = audioService.getPlaylist();
                    if (p == null || p.size() == 0) {
                        // The service doesn't have a queue yet. Push ours to it.
                        audioService.setPlaylist(playlist);
                        // Each time this screen hands a playlist to the service, the retry counter
                        // is reset and auto-resume is switched off, the same pair of steps used
                        // throughout the file.
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                    } else {
                        if (playlist.isSamePlaylist(p)) {
                            // The service already holds this playlist, so use its copy.
                            playlist = p;
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);

                            // The adapter must draw from the same Playlist instance the service
                            // advances, or the highlighted row would stay on the old copy.
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(p);
                            }
                        }
                    }
                    // An explicit autoplay index wins over a pending refresh. Both are reset here
                    // so neither fires again from refreshList.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        refreshPending = false;
                    } else if (refreshPending) {
                        playTrack(0);
                        refreshPending = false;
                    }
                }
            }

            // Repaints both mode indicators; getShuffleMode and getRepeatMode read the stored
            // preference first and fall back to the playlist or service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; the audioService reference stays set until onDestroy
        // releases it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Connects to AudioCacheService, points it at this screen's cache file and then starts a
     * CacheSyncTask against it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The shared audio_cache.dat is merged in first and this screen's own cache file is
            // selected afterwards; the sync task is started only after both calls, so it reads
            // cache entries through the file that was just selected.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1607200979_b8b0280e1d_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1607200979_b8b0280e1d.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            adLoader = null;
        }
    };
    /**
     * Each tick flips the elapsed-time view between visible and invisible. It runs while playback
     * is paused; stopTitleBlink stops it and forces the view visible.
     */
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisibleToggle ? View.VISIBLE : View.INVISIBLE);
                titleVisibleToggle = !titleVisibleToggle;
            }
        }
    });
    /**
     * Refreshes the seek bar and elapsed time once a second while the service reports playing. A
     * position of -1 shows "0:00". The runnable reposts itself only while playing, so the chain
     * ends on pause or stop, and updatePlaybackUi starts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // onStop nulls progressBar, so a tick that runs after the screen stops returns without
            // reposting.
            if (audioService != null) {
                if (progressBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        progressBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Share is forced into the toolbar when enabled and removed otherwise. The refresh item
     * survives only when refreshNeeded is true, and if the spinner was requested before this menu
     * existed, it is started now that refreshMenuItem is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Loads the content ad into contentAdLayout after the base class finishes its own delayed
     * work.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any outstanding metadata fetch and clears pendingItem, so no info dialog is driven
     * after destruction, then drops the service reference before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * The repeat items take effect only when a playlist exists and are otherwise left to super.
     * Refresh saves the scroll position and restarts expansion through the playlist manager. Stop
     * sends the service its stop action. The shuffle cases do not set handled, so their result
     * comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            case R.id.refresh: {
                handled = true;
                saveListPosition();
                loadExpandedPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
            }
            break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
            }
            break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
            }
            break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share: {
                // Share text is built from the most specific source available. Example:
                // now-playing text "Song" and an item with URI u give listening_to("Song")
                // followed by a space and u. With no service track, the playlist's current item is
                // described instead. An empty result falls back to listening_to with the app name.
                String msg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String broadcastText = audioService.getNowPlayingText();
                    // The service's "no track" text is skipped so it never ends up in a shared
                    // message.
                    if (broadcastText != null && broadcastText.length() > 0 && broadcastText
                            .equals(getString(R.string.no_track)) == false) {
                        msg = getString(R.string.listening_to, broadcastText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.hasUrl()) {
                            if (msg.length() > 0) {
                                msg += " ";
                            }
                            msg += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    // An index of -1 means the playlist has no current track, and the message then
                    // stays empty for the app-name fallback.
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        msg = describeTrack(playlist.getCurrentItem());
                    }
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppHelper.getAppName(this, themeColor));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                startActivity(intent);
            }
            handled = true;
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Marks the shuffle and repeat submenu entries that match the current modes each time the menu
     * opens. Both modes come from the stored preference before any playlist or service value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id
                        .shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // repeat_mode_off is the starting value, so an unlisted mode leaves "off" checked.
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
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

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607200979_b8b0280e1d_activity_title);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The base class asks this to decide if the parent screen can be navigated to, using the
     * shared helper and the "material" style name.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    /**
     * Returning from the system write-settings screen either resumes the stored ringtone request,
     * when permission is now granted and both pending values are set, or discards it. Other
     * request codes pass straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SET_SYSTEM_RINGTONE_SETTING:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                        setRingtoneWithPermission(pendingRequestCode, pendingRingtoneType);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The three ringtone codes continue the stored request when the first result is 0, which is
     * PackageManager.PERMISSION_GRANTED. pendingRingtoneType holds the track index and the second
     * argument is the sound type (1, 2 or 4). The pending values are cleared for every request
     * code, including those handed to super.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case RINGTONE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setRingtone(pendingRingtoneType, 1);
                break;
            case NOTIFICATION_SOUND_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setRingtone(pendingRingtoneType, 2);
                break;
            case ALARM_SOUND_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setRingtone(pendingRingtoneType, 4);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Saves the list scroll position, the player state and the current track each time the screen
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainedForConfig = false;
    }

    /**
     * For expandable playlists, the manager's last status decides what to reload when the user
     * comes back. After an expansion the expansion is run again; after a save the saved file is
     * loaded with the one-day age limit. Other statuses reload nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1607200979_b8b0280e1d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                loadExpandedPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadSavedPlaylist(DEFAULT_MAX_AGE);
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
     * Marks that this instance is being retained across a configuration change; onPause clears the
     * mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Besides the track-info fields, the refresh and expandability flags and the status text are
     * saved. The dialog's scroll offset is only read while the info dialog is showing and its view
     * exists, and is otherwise left unsaved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService and AudioCacheService once and registers the three local receivers. Each
     * receiver field is null-checked so a second onStart without onStop does not register twice.
     * updatePlaybackUi then paints controls from whatever service state is already known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        if (serviceBound == false && serviceBinding == false) {
            // The flag is set before bindService so a second onStart or playTrack before the
            // connection callback does not bind again.
            serviceBinding = true; // Prevent bindService from being called more than once.

            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this,
                    AudioService.class);
            // The bind intent carries player type 0, the same value the play requests send.
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            // The cache service is bound under the same guard, so onStop can unbind both
            // connections together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // LocalBroadcastManager delivers only within this app process; the actions below are the
        // ones AudioServiceReceiver switches on.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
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
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * The playlist is saved only when the manager is not already saving or expanding, to avoid
     * racing its own write. The cache task is cancelled before the cache service is unbound, since
     * the task reads that service. Cached views are dropped so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1607200979_b8b0280e1d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // serviceBinding counts as bound here because bindService has registered the connection
        // even if onServiceConnected has not yet run.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            unbindService(cacheConnection);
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

        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * -1 means no saved toolbar color, and the music-control background is then left as is. The
     * accent is applied either way, and an accent of -1 makes applyThemeColors derive it from the
     * toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int savedToolBarColor, int savedAccentColor) {
        if (savedToolBarColor != -1) {
            toolbarColor = savedToolBarColor;
            LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicLayout != null)
                musicLayout.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(savedAccentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Wires the controls, restores saved UI state and obtains a playlist in one of three ways: ask
     * the manager to load a saved expandable playlist, build one directly from the resource
     * arrays, or, when the manager is already busy, wait for its broadcast. broadcastManager is
     * fetched first because onStart, which always follows, registers receivers through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607200979_b8b0280e1d_activity_title);

        // The stub is swapped for the music-controls layout; with the inflated id set to NO_ID the
        // inflated root keeps the id from its own layout, which onToolbarSwatchReady looks up.
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.music_controls);
            musicStub.setInflatedId(View.NO_ID);
            if (musicStub.inflate() == null) {
                musicStub.setVisibility(View.GONE);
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
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions,
        // which saves layout passes when notifyDataSetChanged runs.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppHelper.getThemeColor(this);
        }

        // restoringTrackInfo becomes true when the info dialog was open or a fetch was underway
        // when the state was saved. It later forces a fresh load of the saved playlist.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent i = getIntent();
        // The intent is read only on a fresh start; after a rotation autoPlayTrack stays -1, so
        // the track is not started a second time.
        if (i != null && savedInstanceState == null) {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = i.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // If the manager is already loading or expanding, no second request is sent, because its
        // PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast will deliver the playlist.
        if (!Audioplayer_1607200979_b8b0280e1d_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607200979_b8b0280e1d_track_types, R.array.Audioplayer_1607200979_b8b0280e1d_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Example: on a plain start the maximum age is 86,400,000 ms, so a saved file
                // within a day can be used; while restoring track info it is 0, which is passed as
                // the age limit instead.
                loadSavedPlaylist(!showingTrackInfo && !restoringTrackInfo ? DEFAULT_MAX_AGE : 0);
            } else {
                // Non-expandable arrays are built straight into a playlist here. The same id is
                // given by loadExpandedPlaylist, and the stored repeat and shuffle modes are
                // applied before the list is shown.
                Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
                pb.id = "Audioplayer_1607200979_b8b0280e1d/playlist_8";
                pb = pb.fromResources(this, R.array.Audioplayer_1607200979_b8b0280e1d_track_files, R.array.Audioplayer_1607200979_b8b0280e1d_track_titles, R.array.Audioplayer_1607200979_b8b0280e1d_track_descriptions, R.array.Audioplayer_1607200979_b8b0280e1d_track_types);
                pb.source = Playlist.PlaylistSource.AUTOMATIC;
                pb.shuffleMode = getShuffleMode();
                pb.repeatMode = getRepeatMode();
                pb.ownerClassName = this.getClass().getName();
                playlist = pb.build();
                refreshList();
            }
        } else {
            // On a fresh start the expandability is computed now; after a rotation the saved flags
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607200979_b8b0280e1d_track_types, R.array.Audioplayer_1607200979_b8b0280e1d_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Restores the spinner when an expansion is still running from before a configuration
            // change.
            if (Audioplayer_1607200979_b8b0280e1d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the volume keys adjust the music stream on this screen, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the accent from the toolbar theme.
        applyThemeColors(-1);

    }

    /**
     * Dialog 2 shows track info, and both OK and cancel clear showingTrackInfo so it is not
     * reopened after a restart. Dialog 3 is the indeterminate progress shown while info is
     * fetched; cancelling it stops the task and clears pendingItem.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                dialog = builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            }
            break;

            case 3: {
                ProgressDialog progDialog = new ProgressDialog(this);
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            // removeDialog discards the cached progress dialog so the next
                            // showDialog(3) builds a fresh one.
                            removeDialog(3);
                        }
                    }
                });
                dialog = progDialog;
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2 each optional field has a heading, a divider line and a text view, all shown
     * when the value is non-empty and all hidden otherwise. For dialog 3 this is where the fetch
     * starts, with the method chosen by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                    ? trackInfoTitle
                                    : getString(R.string.track_has_no_title));
                        }

                        View line1 = trackInfoView.findViewById(R.id.artist_heading);
                        View line2 = trackInfoView.findViewById(R.id.artist_line);
                        TextView textView2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (line1 != null)
                                line1.setVisibility(View.VISIBLE);
                            if (line2 != null)
                                line2.setVisibility(View.VISIBLE);
                            if (textView2 != null) {
                                textView2.setText(trackInfoArtist);
                                textView2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (line1 != null)
                                line1.setVisibility(View.GONE);
                            if (line2 != null)
                                line2.setVisibility(View.GONE);
                            if (textView2 != null)
                                textView2.setVisibility(View.GONE);
                        }
                        line1 = trackInfoView.findViewById(R.id.album_heading);
                        line2 = trackInfoView.findViewById(R.id.album_line);
                        textView2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (line1 != null)
                                line1.setVisibility(View.VISIBLE);
                            if (line2 != null)
                                line2.setVisibility(View.VISIBLE);
                            if (textView2 != null) {
                                textView2.setText(trackInfoAlbum);
                                textView2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (line1 != null)
                                line1.setVisibility(View.GONE);
                            if (line2 != null)
                                line2.setVisibility(View.GONE);
                            if (textView2 != null)
                                textView2.setVisibility(View.GONE);
                        }

                        line1 = (View)trackInfoView.findViewById(R.id.year_heading);
                        line2 = (View)trackInfoView.findViewById(R.id.year_line);
                        textView2 = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (line1 != null)
                                line1.setVisibility(View.VISIBLE);
                            if (line2 != null)
                                line2.setVisibility(View.VISIBLE);
                            if (textView2 != null) {
                                textView2.setText(trackInfoYear);
                                textView2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (line1 != null)
                                line1.setVisibility(View.GONE);
                            if (line2 != null)
                                line2.setVisibility(View.GONE);
                            if (textView2 != null)
                                textView2.setVisibility(View.GONE);
                        }

                        line1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line2 = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView2 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (line1 != null)
                                line1.setVisibility(View.VISIBLE);
                            if (line2 != null)
                                line2.setVisibility(View.VISIBLE);
                            if (textView2 != null) {
                                textView2.setText(trackInfoShoutcast);
                                textView2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (line1 != null)
                                line1.setVisibility(View.GONE);
                            if (line2 != null)
                                line2.setVisibility(View.GONE);
                            if (textView2 != null)
                                textView2.setVisibility(View.GONE);
                        }

                        line1 = (View)trackInfoView.findViewById(R.id.description_heading);
                        line2 = (View)trackInfoView.findViewById(R.id.description_line);
                        textView2 = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (line1 != null)
                                line1.setVisibility(View.VISIBLE);
                            if (line2 != null)
                                line2.setVisibility(View.VISIBLE);
                            if (textView2 != null) {
                                textView2.setText(trackInfoDescription);
                                textView2.setVisibility(View.VISIBLE);
                                // Scrolling is posted so it runs after the text is laid out,
                                // restoring the offset saved before a configuration change.
                                final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scroll != null) {
                                    scroll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scroll.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (line1 != null)
                                line1.setVisibility(View.GONE);
                            if (line2 != null)
                                line2.setVisibility(View.GONE);
                            if (textView2 != null)
                                textView2.setVisibility(View.GONE);
                        }
                    }

                }
                break;

            // Live streams go through StreamInfoTask unless their URI matches lastBadHtml, in
            // which case empty metadata is shown at once. Asset items read a file descriptor from
            // the app's assets through AssetInfoTask. All other items are fetched by URL through
            // UrlInfoTask. Each task's listener receives the item so the result can be matched to
            // it.
            case 3: {
                AudioItem ae = pendingItem;
                if (ae != null) {
                    if (ae.type.isLiveStream()) {
                        if (isNewStatus(ae.uri)) {
                            pendingItem = ae;
                            Audioplayer_1607200979_b8b0280e1d$16 listener = new Audioplayer_1607200979_b8b0280e1d$16(this, ae);
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            metadataTask = streamTask;
                            streamTask.execute(ae.uri);
                        } else {
                            showTrackInfo(ae, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = ae;
                        Audioplayer_1607200979_b8b0280e1d$17 listener = new Audioplayer_1607200979_b8b0280e1d$17(this, ae);
                        if (ae.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            metadataTask = assetTask;
                            try {
                                String name = ae.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: playlist folder "music" and URI "a.mp3" open
                                // "music/a.mp3"; a null or empty folder opens "a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    name = folder + "/" + name;
                                }
                                assetTask.execute(getAssets().openFd(name));
                            } catch(IOException ioe) {
                                ioe.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    // The toast and removeDialog are posted rather than run
                                    // inline, so the dialog is removed after the current
                                    // showDialog call has finished preparing it.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Audioplayer_1607200979_b8b0280e1d.this, R
                                                    .string.unable_to_get_track_info, Toast
                                                    .LENGTH_LONG).show();
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask urlTask = new UrlInfoTask(listener);
                            metadataTask = urlTask;
                            urlTask.execute(ae.uri);
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Audioplayer_1607200979_b8b0280e1d.this, R.string
                                    .unable_to_get_track_info, Toast.LENGTH_LONG).show();
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Negative positions are ignored; any other position replaces the service's queue with this
     * playlist and plays that track.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Play always hands this screen's playlist to the service and starts at its current index, or
     * at 0 without a playlist. Previous and next go through the service only while it holds this
     * playlist; otherwise only the local current index moves and the list is redrawn. Repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and shuffle toggles between its two
     * modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null
                            ? playlist.getCurrentIndex()
                            : 0);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();

                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;
            case R.id.prev:
                if (isCurrentPlaylistPlaying()) {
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
                break;
            case R.id.next:
                if (isCurrentPlaylistPlaying()) {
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
                break;
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode cst = getShuffleMode();
                if (cst == Playlist.ShuffleMode.SEQUENTIAL) {
                    cst = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(cst,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    cst = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(cst,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            break;

            case R.id.indicator_repeat: {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                }
            }
            break;
        }
    }

    /**
     * The item id of each entry carries the row position and the group id selects the action: 6 is
     * track info, 1 ringtone (offered only on phones with telephony), 2 notification sound, 3
     * alarm sound and 4 share. Invalid positions and a missing playlist produce no entries.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null) {
            return;
        }

        if (!playlist.isValidIndex(position)) {
            return;
        }

        AudioItem ae = playlist.getItem(position);
        if (ae != null) {
            menu.setHeaderTitle(ae.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled) {
            if(hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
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

    /**
     * The position comes back as the item id, and -1 is passed to super. For groups 1 to 3 the
     * sound is set at once when write-settings access exists; otherwise that access is requested
     * first. Group 4 shares the described track, 6 opens the info dialog, and groups 11 to 19
     * drive downloads, playback and the cache for the row's track.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(RINGTONE_REQUEST_CODE, position);
                    } else {
                        requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(NOTIFICATION_SOUND_REQUEST_CODE, position);
                    } else {
                        requestWriteSettingsPermission(NOTIFICATION_SOUND_REQUEST_CODE, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(ALARM_SOUND_REQUEST_CODE, position);
                    } else {
                        requestWriteSettingsPermission(ALARM_SOUND_REQUEST_CODE, position);
                    }
                }
                break;
            case 4: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem ae = playlist.getItem(position);
                        if (ae != null) {
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            String s = describeTrack(ae);
                            if (s.length() == 0) {
                                s = getString(R.string.listening_to, AppHelper.getAppName(this, themeColor));
                            }
                            shareIntent.putExtra(Intent.EXTRA_TEXT, s);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
            break;
            case 6: {
                if (playlist != null) {
                    AudioItem ae = playlist.getItem(position);
                    if (ae != null) {
                        pendingItem = ae;
                        showDialog(3);
                    }
                }
            }
            break;
            default:
                boolean didIt = false;
                switch (item.getGroupId()) {
                    // Download-then-play: a play intent for this track, a pending load intent for
                    // the saved playlist file and the playlist manager's prefix are wrapped in a
                    // PendingIntent. The download request goes straight to the bound cache
                    // service, or as a DOWNLOAD intent when it is not bound. Only downloadable,
                    // non-live items qualify.
                    case 11: {
                        if (playlist != null) {
                            AudioItem ae = playlist.getItem(position);
                            if (ae != null && ae.isDownloadable() && !ae.type.isLiveStream()) {
                                // PendingIntents that differ only in extras match one another, so
                                // the request code from RequestCodes.next() is what keeps this one
                                // apart from other track requests.
                                int code = RequestCodes.next();
                                Playlist fPlaylist = playlist;
                                String trackTitle = ae.title;
                                Intent trackIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
                                        null, this, AudioService.class);
                                trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
                                trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                                if (fPlaylist != null) {
                                    trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID",
                                            fPlaylist.id);
                                }
                                trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1607200979_b8b0280e1d_PlaylistManager.getPrefix());
                                if (trackTitle != null && !trackTitle.isEmpty()) {
                                    trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", trackTitle);
                                }
                                Intent loadIntent = Audioplayer_1607200979_b8b0280e1d_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1607200979_b8b0280e1d_playlist.json");
                                trackIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent queueIntent = PendingIntent.getService(this, code, trackIntent, 0);
                                if (queueIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(ae.uri, false, true, queueIntent);
                                    } else {
                                        Intent rIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", ae.uri);
                                        rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                        rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
                                                queueIntent);
                                        startService(rIntent);
                                    }
                                    didIt = true;
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                    // Queues a download without playback, directly when the cache service is bound
                    // and through a DOWNLOAD intent with autoplay false otherwise.
                    case 12: {
                        if (playlist != null) {
                            AudioItem ae = playlist.getItem(position);
                            if (ae != null && ae.isDownloadable() && !ae.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent rIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", ae.uri);
                                    rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                                    startService(rIntent);
                                } else {
                                    audioCacheService.queueDownload(ae.uri);
                                }
                            }
                        }
                    }
                    break;
                    case 13: {
                        if (playlist != null && audioCacheService != null) {
                            AudioItem ae = playlist.getItem(position);
                            if (ae != null) {
                                audioCacheService.cancelDownload(ae.uri);
                            }
                        }
                    }
                    break;
                    case 14:
                    case 15:
                        position = item.getItemId();
                        playTrack(position);
                        didIt = true;
                        break;
                    // Pause and stop apply only when the service holds this playlist and the row
                    // is its current track; other rows are ignored.
                    case 16:
                        if (audioService != null && playlist != null) {
                            boolean listening = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (listening && playlist.isCurrentIndex(position)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);

                                startService(new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null) {
                            boolean listening = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (listening && playlist.isCurrentIndex(position)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);

                                startService(new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                        break;
                    // Restart from the beginning: the playing track is also seeked to 0 in the
                    // service. For any other row only the cache's saved position is reset, and the
                    // list is redrawn only when something changed.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean changed = false;
                            boolean listening = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (listening && playlist.isCurrentIndex(position)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(position), 0);
                                    changed = true;
                                }
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Deletes the cached file for the row, directly through the bound service or
                    // with a DELETE intent otherwise.
                    case 19: {
                        if (playlist != null) {
                            AudioItem ae = playlist.getItem(position);
                            if (ae != null) {
                                if (audioCacheService == null) {
                                    Intent rIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    rIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", ae.uri);
                                    startService(rIntent);
                                } else {
                                    audioCacheService.deleteCachedFile(ae.uri);
                                }
                            }
                        }
                    }
                    break;
                    default:
                        return super.onContextItemSelected(item);
                }

                if (didIt) {
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
        }

        return true;
    }

    /**
     * Always yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or an absent card returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Moves the playlist's current index and then starts playback only when the adapter has an
     * item at that index and the service is present; otherwise the call changes the index and
     * nothing else. trackTitleView is cleared so updatePlaybackUi looks the view up again and
     * rewrites the title from the service.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem ae = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            ae = (AudioItem) adapter.getItem(trackIndex);
        }
        if (ae != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", trackIndex);
                startService(intent);

                trackTitleView = null;
                // If the service is not bound yet, the play intent is reused to bind, and the
                // connection callback then refreshes the UI.
                if (serviceBound == false) {
                    serviceBinding = true; // Prevent bindService from being called more than once.
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file no older than maxAge milliseconds. The
     * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver.
     */
    private void loadSavedPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607200979_b8b0280e1d_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607200979_b8b0280e1d_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Brings each track's cache entry into line with the files on disk and with what the service
     * is playing, off the main thread. It returns whether any entry changed, and onPostExecute
     * redraws the list only in that case. It reads the activity's playlist and services through
     * the activity field, which must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Object> {

        Audioplayer_1607200979_b8b0280e1d activity;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            boolean changed = false;
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;

            // Without a playlist or a bound cache service there is nothing to reconcile, and false
            // is returned.
            if (playlist != null && activity.audioCacheService != null) {
                boolean keepManaged = CacheSettings.isCacheEnabled();
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();

                if (audioService != null) {
                    boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, every track is compared against
                    // AudioItem.empty(), so none of this playlist's tracks is marked as the
                    // current track.
                    AudioItem currentItem = (current ? audioService.getCurrentItem() : AudioItem.empty());

                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem ae = playlist.getItem(i);
                        if (ae != null) {
                            String key = ae.uri;
                            boolean isCurrentItem = ae.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem ci = activity.audioCacheService.getItem(key);
                                // An entry marked cached stays so only while caching is enabled
                                // and its file name resolves to an existing file; otherwise it is
                                // marked uncached.
                                if (ci.cached) {
                                    boolean removeItem = true;
                                    if (keepManaged) {
                                        if (activity.audioCacheService != null && ci.fileName != null && ci.fileName.length() > 0) {
                                            File f = new File(activity.audioCacheService.getCachedFilePath(ci.fileName));
                                            if (f.exists()) {
                                                removeItem = false;
                                            }
                                        }
                                    }
                                    if (removeItem) {
                                        activity.audioCacheService.setStatus(key, false);
                                        changed = true;
                                    }
                                } else {
                                    // An entry in DOWNLOADED state but not marked cached becomes
                                    // cached when caching is enabled and its file exists;
                                    // otherwise it is reset to NONE.
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean downloadItem = false;
                                        if (keepManaged) {
                                            if (activity.audioCacheService != null && ci.fileName != null && ci.fileName.length() > 0) {
                                                File f = new File(activity.audioCacheService.getCachedFilePath(ci.fileName));
                                                if (f.exists()) {
                                                    downloadItem = true;
                                                }
                                            }
                                        }
                                        if (downloadItem) {
                                            activity.audioCacheService.setStatus(key, true);
                                        } else {
                                            activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState cs = ci.state;
                                // With auto-download on, queued downloadable non-live tracks are
                                // queued with the service again. Otherwise, an entry left as
                                // PLAYING or STREAMING that is not the service's current track is
                                // set to STOPPED.
                                if (downloadQueued && cs == CacheItem.CacheState.QUEUED) {
                                    if (ae.isDownloadable() && !ae.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(ae.uri);
                                    }
                                } else {
                                    if (cs == CacheItem.CacheState.PLAYING || cs == CacheItem.CacheState.STREAMING) {
                                        if (!current || isCurrentItem == false) {
                                            activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while it plays
                            // and PAUSED while paused; a stopped service leaves the state from the
                            // steps above.
                            if (current && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else {
                                    if (audioService.isPaused()) {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // no service, just look for deleted/cancelled/downloaded files on disk
                    int count = playlist.size();
                    // Without the audio service, only the disk-based cached and DOWNLOADED rules
                    // apply; playback states are not touched.
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem ae = playlist.getItem(i);
                        if (ae != null) {
                            String key = ae.uri;
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem ci = activity.audioCacheService.getItem(key);
                                if (ci.cached) {
                                    boolean removeItem = true;
                                    if (keepManaged) {
                                        if (activity.audioCacheService != null && ci.fileName != null && ci.fileName.length() > 0) {
                                            File f = new File(activity.audioCacheService.getCachedFilePath(ci.fileName));
                                            if (f.exists()) {
                                                removeItem = false;
                                            }
                                        }
                                    }
                                    if (removeItem) {
                                        activity.audioCacheService.setStatus(key, false);
                                        changed = true;
                                    }
                                } else {
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean downloadItem = false;
                                        if (keepManaged) {
                                            if (activity.audioCacheService != null && ci.fileName != null && ci.fileName.length() > 0) {
                                                File f = new File(activity.audioCacheService.getCachedFilePath(ci.fileName));
                                                if (f.exists()) {
                                                    downloadItem = true;
                                                }
                                            }
                                        }
                                        if (downloadItem) {
                                            activity.audioCacheService.setStatus(key, true);
                                        } else {
                                            activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return changed;
        }

        /**
         * Runs on the main thread. The result is the boolean from doInBackground, and a cancelled
         * task skips the redraw.
         */
        @Override
        protected void onPostExecute(Object obj) {
            Boolean bool = (Boolean) obj;
            if (!isCancelled()) {
                if (bool && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Hands the manager an empty playlist carrying this screen's id, stored modes and owner class,
     * then asks it to expand the resource arrays and save the result to the JSON file. The spinner
     * starts now and stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void loadExpandedPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1607200979_b8b0280e1d_PlaylistManager.class);

        Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
        pb.id = "Audioplayer_1607200979_b8b0280e1d/playlist_8";
        pb.source = Playlist.PlaylistSource.AUTOMATIC;
        pb.shuffleMode = getShuffleMode();
        pb.repeatMode = getRepeatMode();
        pb.ownerClassName = getClass().getName();
        Audioplayer_1607200979_b8b0280e1d_PlaylistManager.setCurrentPlaylist(pb.build());

        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1607200979_b8b0280e1d_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1607200979_b8b0280e1d_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1607200979_b8b0280e1d_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1607200979_b8b0280e1d_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607200979_b8b0280e1d_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Attaches an adapter for the current playlist the first time and swaps the playlist into it
     * on later calls, then restores the scroll position. Autoplay runs only when the service is
     * ready and either stopped or paused on a different playlist, so a track the user is listening
     * to is not interrupted. autoPlayTrack is always consumed, while refreshPending is cleared
     * only when it was the case handled.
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
                    playlist,
                    R.layout.audio_list_row_audioplayer_1607200979_b8b0280e1d
            ));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            boolean listening = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && listening == false)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (refreshPending) {
            boolean listening = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && listening == false)) {
                playTrack(0);
            }
        } else {
            return;
        }
        refreshPending = false;
    }

    /**
     * Example: title "Song", artist "A", no album, year "1999" and a URL gives "Song (A, 1999) "
     * followed by the URI. A title with none of the three fields gives just "Song" plus any URL.
     * With no title only the URI is used. The result is always wrapped in the listening_to string,
     * even when empty.
     */
    private String describeTrack(AudioItem ae) {
        String s = "";
        String ss;
        if (ae != null) {
            s = ae.title;
            if (s != null && s.length() > 0) {
                boolean hasArtist = ae.artist != null && ae.artist.length() > 0;
                boolean hasAlbum = ae.album != null && ae.album.length() > 0;
                boolean hasYear = ae.year != null && ae.year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    s += " (";
                    if (hasArtist) {
                        s += ae.artist;
                        if (hasAlbum) {
                            s += ", " + ae.album;
                            if (hasYear) {
                                s += ", " + ae.year;
                            }
                        } else {
                            if (hasYear) {
                                s += ", " + ae.year;
                            }
                        }
                    } else {
                        if (hasAlbum) {
                            s += ae.album;
                            if (hasYear) {
                                s += ", " + ae.year;
                            }
                        } else {
                            if (hasYear) {
                                s += ae.year;
                            }
                        }
                    }
                    s += ")";
                }
                if (ae.hasUrl()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += ae.uri;
                }
            } else {
                s = "";
                ss = ae.uri;
                if (ss != null && ss.length() > 0) {
                    s = ae.uri;
                }
            }
        }
        String msg = getString(R.string.listening_to, s);
        return msg;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to 0 when none has been saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible (-1), together with the
     * playlist's player state and current track. commit writes synchronously before onPause
     * returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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
     * True when the service holds the same playlist as this screen, whether it is playing, paused
     * or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 write-settings access is granted at install time, so only API 23 and later
     * need the runtime check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * Returns true unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a missing
     * manager counts as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);
        return !(telMgr != null&&telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * If the refresh item exists its action view is expanded now; otherwise startProgressWhenReady
     * is set so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        boolean keep = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            keep = false;
        }
        startProgressWhenReady = keep;
    }

    /**
     * Also clears the deferred request, so a menu built after this does not start the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // Hands a freshly loaded playlist to the service, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds a list that no longer matches this screen's previous playlist but
        // is the same list as the new one, the new copy gets the track the service is really
        // playing. The service's index is used unless it is -1 or points at another item, in which
        // case the item is searched for, first as an item and then by URI. The player state is
        // copied in every case where the service had a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist sp = audioService.getPlaylist();
            if (sp != null) {
                Playlist.prepare();
                if (!sp.matches(playlist)) {
                    // A service playing some other list keeps it; the new playlist is not pushed
                    // from here.
                    if (!sp.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int curr = sp.getCurrentIndex();
                    if (curr == -1 || AudioItem.areSame(sp.getItem(curr),
                            audioService.getCurrentItem()) == false) {
                        AudioItem ae = audioService.getCurrentItem();
                        if (ae != null) {
                            curr = newPlaylist.indexOf(ae);
                            if (curr == -1) {
                                curr = newPlaylist.indexOfUri(ae.uri);
                            }
                        } else {
                            curr = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(curr)) {
                        newPlaylist.setCurrentIndex(curr);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Receives the playlist manager's results. Loaded and expanded playlists replace this screen's
     * playlist, keep the stored modes, are reconciled with and handed to the service, and are
     * redrawn. A failed load falls back to expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // pushPlaylist is decided before the playlist field is replaced, because it asks
                // whether the service was on the old playlist, or had none, before this broadcast
                // arrived.
                boolean pushPlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1607200979_b8b0280e1d_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A loaded playlist is saved back through the manager; an expanded one is not,
                    // because the expand request already asked the manager to save.
                    savePlaylist();

                    if (pushPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved file, so the arrays are expanded from scratch and the spinner
                // starts.
                loadExpandedPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean pushPlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1607200979_b8b0280e1d_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (pushPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra(
                        "com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name not in
                    // PlaylistStatus; only ERROR_EXPANDING changes anything here, by stopping the
                    // spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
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

    /**
     * Updates the controls from the audio service's broadcasts, but only while the service holds
     * this screen's playlist, so events for another list never repaint this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isCurrentPlaylistPlaying() == false) {
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, or valueOf throws.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the pause button early, resets progress to 0:00 and takes
                    // the title from the service; Paused starts the blink; Stopped resets progress
                    // and blanks the title unless it already shows no_track. The list is redrawn
                    // after every state change so row indicators follow.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;

                    case Stopped:
                        if (progressBar == null) {
                            progressBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                // Progress broadcasts are dropped while no seek bar is cached, for example after
                // onStop.
                if (progressBar == null) {
                    return;
                }
                int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                progressBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. When the service is stopped and the title is
                // something other than no_track, the title is blanked instead of showing stale
                // text.
                String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // A broadcast error message replaces the title; a missing message leaves the title
                // as it is.
                String errorMessage = intent.getStringExtra(
                        "com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Checks run in order, each ending with a toast: external storage must be mounted, the
     * playlist and the item at trackIndex must exist, the item must not be a live stream, and type
     * 1 (ringtone) needs telephony. The item, the playlist folder and the type are then passed to
     * SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int type) {

        if (isExternalStorageMounted() == false) {
            Toast.makeText(this, getString(R.string
                    .unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast
                    .LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem ae = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (ae != null) {
                if (ae.type.isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!hasTelephony() && type == 1) {
                Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_ringtone_on_wifi),
                        Toast.LENGTH_LONG).show();
                return;
            }


            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", ae);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the request so a permission callback can resume it. Without storage permission it
     * either shows the rationale dialog, whose "yes" requests permission, or requests it directly;
     * onRequestPermissionsResult then continues. With permission already granted the sound is set
     * at once: ringtone code gives type 1, notification code 2 and alarm code 4, and the pending
     * values are cleared.
     */
    private void setRingtoneWithPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = trackIndex;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            // Every dialog outcome other than "yes", including cancelling it, clears both pending
            // values so a later permission result does not act on them.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Audioplayer_1607200979_b8b0280e1d.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode
                                    );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingRingtoneType = -1;
                                    return;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingRingtoneType = -1;
                        }
                    }
                );
            } else {
                ActivityCompat.requestPermissions(
                        Audioplayer_1607200979_b8b0280e1d.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode
                );
            }
        } else {
            switch (requestCode) {
                case RINGTONE_REQUEST_CODE:
                    setRingtone(trackIndex, 1);
                    break;
                case NOTIFICATION_SOUND_REQUEST_CODE:
                    setRingtone(trackIndex, 2);
                    break;
                case ALARM_SOUND_REQUEST_CODE:
                    setRingtone(trackIndex, 4);
                    break;
            }

            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Asks the user, then opens the system write-settings page for this package; onActivityResult
     * resumes the request or drops it. A "no" or a cancel clears the pending values immediately.
     */
    @TargetApi(23)
    private void requestWriteSettingsPermission(final int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String permission = "android.settings.action" +
                                            ".MANAGE_WRITE_SETTINGS";
                                Intent intent = new Intent(permission);
                                intent.setData(Uri.parse("package:" +
                                        "com.ixlerel.dev467279.app682910"));
                                startActivityForResult(intent,
                                        SET_SYSTEM_RINGTONE_SETTING);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                }
        );
    }

    /**
     * The same click listener serves both buttons, and it tells them apart by the which argument.
     */
    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener
    ) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Looks the seek bar up again on every call. When the service holds this playlist, the bar is
     * enabled with its maximum set to the track duration, the times and title are filled in, and
     * polling starts if the service is playing. Otherwise every control is reset to the no-track
     * state. Nothing is updated when the layout has no seek bar.
     */
    private void updatePlaybackUi() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                progressBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    progressBar.setMax(audioService.getDuration());
                    // The title is only taken from the service when no title view is cached, no
                    // status text exists or the title shows no_track, so error text set from
                    // broadcasts is not overwritten on every refresh.
                    if (trackTitleView == null || statusText == null || statusText.equals
                            (getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String time = "0:00";
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        time = TimeFormatter.format(position);
                    } else {
                        progressBar.setProgress(0);
                    }
                    setCurrentTime(time);
                    time = "0:00";
                    int duration = audioService.getDuration();
                    // -1 means the duration is unknown, and the total time then shows "0:00".
                    if (duration != -1) {
                        time = TimeFormatter.format(duration);
                    }
                    setTotalTime(time);
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only while the service plays this
                        // playlist; programmatic setProgress calls from polling do not loop back
                        // into seekTo.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                String text = getString(R.string.no_track);
                setTrackTitle(text);
                stopTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The save intent carries only the file name, so the playlist itself is published to the
     * manager through setCurrentPlaylist before the request is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev467279.app682910.Audioplayer_1607200979_b8b0280e1d.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607200979_b8b0280e1d_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607200979_b8b0280e1d_playlist.json");
        Audioplayer_1607200979_b8b0280e1d_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Repeat and shuffle modes live in this named file, apart from the per-activity preferences
     * used for the list position and current track.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity",
                MODE_PRIVATE);
        return prefs;
    }

    /**
     * readSavedRepeatMode returns a value whenever preferences exist, defaulting to OFF, so the
     * playlist and service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();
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
     * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * As with repeat mode, the stored value, defaulting to SEQUENTIAL, wins whenever preferences
     * exist.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();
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

    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * True for any non-null URI other than the last stream that returned no metadata; a null URI
     * returns false.
     */
    private boolean isNewStatus(String newStatus) {
        return newStatus != null && newStatus.equals(lastBadHtml) == false;
    }

    /**
     * Called with the result of an info task. The dialog work is posted to the main-thread
     * handler. With real metadata the title gains the stream's song title after a blank line, and
     * a status block lists online state, listeners, peak, maximum and bitrate. Null or empty
     * metadata shows only the item's title and description and records the URI in lastBadHtml so
     * later requests skip the fetch.
     */
    void showTrackInfo(AudioItem ae, StreamMetadata sm) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String status = "";
                    if (sm != null && sm != StreamMetadata.empty()) {
                        String line = System.getProperty("line.separator");
                        trackInfoTitle = sm.getSongTitle().length() > 0
                                ? ae.title + line + line + sm.getSongTitle()
                                : ae.title;

                        status = getString(
                                sm.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline
                        );
                        status += line;
                        status += getString(R.string.metadata_current_listeners,
                                sm.currentListeners, sm.uniqueListeners);
                        status += line;
                        status += getString(R.string.metadata_peak_listeners,
                                sm.peakListeners);
                        status += line;
                        status += getString(R.string.metadata_max_listeners,
                                sm.maxListeners);
                        status += line;
                        status += getString(R.string.metadata_bitrate,
                                sm.bitrate);
                    } else {
                        trackInfoTitle = ae.title;
                    }
                    trackInfoShoutcast = status;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = ae.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    if (sm == null || sm == StreamMetadata.empty()) {
                        lastBadHtml = ae.uri;
                    }
                }
            });
        }
    }

    /**
     * A single Toast is reused, so quick mode changes replace the visible text instead of queueing
     * several toasts; empty or null messages are ignored.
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
     * SHUFFLE only recolors the current drawable with the accent color; every other mode resets
     * the plain shuffle icon and tints it with the icon color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            switch(mode) {
                case SHUFFLE:
                    btn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    btn.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_shuffle_black_24dp));
                    btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    btn.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_shuffle_black_24dp));
                    btn.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The screen's playlist is reshuffled when shuffle is switched on. The service's copy is
     * shuffled on its own only when this screen has no playlist or the service copy's order
     * differs from it. The mode is then stored so getShuffleMode returns it from now on.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String reason) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist sp = audioService != null ? audioService.getPlaylist() : null;
        if (sp != null) {
            sp.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || sp.hasSameOrder(playlist) == false) {
                    sp.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (reason != null && reason.length() > 0)
            showToast(reason);
    }

    /**
     * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the repeat icon, both in the accent
     * color. OFF and any other mode show the repeat icon in the plain icon color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch(mode) {
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_one_black_24dp));
                    iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    iv.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    iv.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Updates the service first, then this screen's playlist, the indicator and the stored
     * preference; the toast appears only for a non-empty reason, so menu choices, which pass null,
     * stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String reason) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (reason != null && reason.length() > 0)
            showToast(reason);
    }

    /**
     * Exactly one of the two buttons is visible: pause only while playing and the service holds
     * this playlist, play otherwise. Missing views are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean currentIsPlaying = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentIsPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (currentIsPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The accent comes from the argument or, for -1, from the primary color of the toolbar theme's
     * background. The icon color is a secondary color derived from that background and the accent,
     * and falls back to the accent when the theme has no toolbar style. Transport buttons and
     * texts take the accent, while the shuffle and repeat indicators take the icon color.
     */
    private void applyThemeColors(int accColor) {
        if (accColor != -1) {
            accentColor = accColor;
        } else {
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, themeResId));
            }
        }
        iconColor = accentColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            int backColorResId = ThemeUtils.getBackgroundColor(this, themeResId);
            iconColor = ThemeUtils.getSecondaryColor(backColorResId, accentColor);
        }

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }

        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
    }

    /**
     * Maps the sound type to its display name: 1 ringtone, 2 notification sound, 4 alarm sound;
     * any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int stringId = -1;
        switch (type) {
            case 1:
                stringId = R.string.ringtone;
                break;
            case 2:
                stringId = R.string.notification_sound;
                break;
            case 4:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * The view is looked up on first use and cached; nothing happens if the layout lacks it.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Forces the time view visible so stopping in the middle of a blink never leaves it hidden; if
     * the view has not been looked up yet, the blinker is left running.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text survives in saved state
     * and can be applied once the view is found.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
}
