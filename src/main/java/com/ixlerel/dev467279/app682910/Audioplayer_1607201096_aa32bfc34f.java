/*
 * Drives an audio player screen: it binds to AudioService for playback and to AudioCacheService
 * for cached copies, lists the playlist in a RecyclerView, and mirrors the service's state in the
 * seek bar, time labels, title and play/pause buttons. The playlist is either built at once from
 * resource arrays or, when expandable, loaded, expanded and saved through the PlaylistManager
 * service, whose results come back as local broadcasts handled by PlaylistManagerReceiver.
 * AudioServiceReceiver applies playback broadcasts only while the service holds this screen's
 * playlist. Context menu actions set ringtone, notification or alarm sounds after permission
 * checks, share a track, show a track info dialog or drive the cache. onStart binds the services
 * and registers the receivers, onStop undoes both, and shuffle and repeat choices persist in
 * shared preferences.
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

/**
 * Activity that acts as the click listener for its own control buttons and as the item click and
 * context menu listener for the PlaylistAdapter rows it creates in refreshList.
 */
public class Audioplayer_1607201096_aa32bfc34f extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ItemContextMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
     * with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Background colour of the music controls, taken from the toolbar swatch in
     * onToolbarSwatchReady when one is delivered.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; refreshPlayerUi
     * and AudioServiceReceiver compare it with the no_track string, and it is saved and restored
     * with the instance state.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when the cache service connects and cleared when it disconnects.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created anew on every cache service connection, because an AsyncTask can be executed only
     * once, and cancelled in onStop.
     */
    private Audioplayer_1607201096_aa32bfc34f.CacheSyncTask cacheSyncTask;
    /**
     * Inflated when dialog 2 is first created; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, reset to 0 for each new info result and restored
     * after recreation from the saved state.
     */
    int trackInfoScrollY;
    /**
     * Track info fields below are written by setStreamTrackInfo or by the tag reader callback,
     * read by onPrepareDialog, and saved and restored with the instance state so the dialog can be
     * rebuilt.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null while a fetch is in flight, saved with the
     * instance state so a recreated dialog 3 can start the fetch again, and cleared when a result
     * or cancel arrives.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last live stream whose metadata fetch failed or came back empty, so the next
     * request for the same stream skips the network; volatile because the task listeners write it
     * and other code reads it.
     */
    volatile String lastBadHtml;
    /**
     * Whether the resource playlist must be expanded through the PlaylistManager; restored from
     * the saved state and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is started once both the playlist and the service are available;
     * onServiceConnected and refreshList clear it after use.
     */
    private boolean playFirstOnConnect;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item whose action view is expanded while the playlist is expanding; null when
     * the menu has not been built or the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress request made before the menu existed, so onCreateOptionsMenu can replay
     * it once the refresh item is found.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * True while the track info dialog is meant to be visible; both its OK button and its cancel
     * clear it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means the theme colour has not been looked up yet; onCreate fills it from AppHelper.
     */
    int themeColor = -1;
    /**
     * Sound request code and track index remembered across permission prompts and the settings
     * screen; -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused by showToast, so a new message updates the shown one instead of
     * queuing another.
     */
    private Toast toast = null;
    /**
     * Tint colours for the controls; applyTheme computes them, primary for active controls and
     * secondary for inactive mode indicators.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is set in onServiceConnected; bindPending covers the time between bindService
     * and that callback so onStart does not bind twice.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Switches for the context menu actions; onCreateItemContextMenu offers, and
     * onContextItemSelected carries out, only the actions whose switch is set.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean showShareAction = true;
    /**
     * Current phase of the blinking time label, flipped on each blink tick.
     */
    private boolean labelVisible = false;
    /**
     * Created during construction on the main thread, so posted runnables run there; task
     * callbacks use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1; consumed by
     * onServiceConnected or refreshList, whichever first has both playlist and service.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection for AudioService; its callback adopts the service, reconciles playlists and
     * performs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder serviceBinder = (ServiceBinder) iBinder;
            // The service comes from the binder's serviceRef; the result is checked for null below
            // before it is used.
            Audioplayer_1607201096_aa32bfc34f.this.audioService = (AudioService) serviceBinder.serviceRef.get();
            Audioplayer_1607201096_aa32bfc34f.this.serviceBound = true;
            // The UI is refreshed before the playlist sync, so a track the service already plays
            // shows its title and position right away.
            Audioplayer_1607201096_aa32bfc34f.this.refreshPlayerUi();
            // A paused service holding this screen's playlist makes the time label blink, as the
            // Paused broadcast would.
            if (Audioplayer_1607201096_aa32bfc34f.this.audioService != null && Audioplayer_1607201096_aa32bfc34f.this.isPlayingCurrentPlaylist() && Audioplayer_1607201096_aa32bfc34f.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1607201096_aa32bfc34f.this.startBlink();
            }
            if (Audioplayer_1607201096_aa32bfc34f.this.playlist != null && Audioplayer_1607201096_aa32bfc34f.this.audioService != null) {
                Playlist playlist = Audioplayer_1607201096_aa32bfc34f.this.audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this screen's playlist;
                // auto-resume is switched off so it does not start playing by itself.
                if (playlist == null || playlist.size() == 0) {
                    Audioplayer_1607201096_aa32bfc34f.this.audioService.setPlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist);
                    Audioplayer_1607201096_aa32bfc34f.this.audioService.retryCount = 0;
                    Audioplayer_1607201096_aa32bfc34f.this.audioService.setAutoResume(false);
                } else if (Audioplayer_1607201096_aa32bfc34f.this.playlist.isSamePlaylist(playlist)) {
                    Audioplayer_1607201096_aa32bfc34f.this.playlist = playlist;
                    Audioplayer_1607201096_aa32bfc34f.this.audioService.retryCount = 0;
                    Audioplayer_1607201096_aa32bfc34f.this.audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) Audioplayer_1607201096_aa32bfc34f.this.recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
                // An explicit auto-play track takes priority over playing the first track; each
                // request is cleared once used so a later reconnect does not replay it.
                if (Audioplayer_1607201096_aa32bfc34f.this.autoPlayTrack >= 0) {
                    Audioplayer_1607201096_aa32bfc34f.this.playTrack(Audioplayer_1607201096_aa32bfc34f.this.autoPlayTrack);
                    Audioplayer_1607201096_aa32bfc34f.this.autoPlayTrack = -1;
                    Audioplayer_1607201096_aa32bfc34f.this.playFirstOnConnect = false;
                } else if (Audioplayer_1607201096_aa32bfc34f.this.playFirstOnConnect) {
                    Audioplayer_1607201096_aa32bfc34f.this.playTrack(0);
                    Audioplayer_1607201096_aa32bfc34f.this.playFirstOnConnect = false;
                }
            }
            Audioplayer_1607201096_aa32bfc34f.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the audioService reference stays, so playTrack can see it
            // while unbound and bind again.
            Audioplayer_1607201096_aa32bfc34f.this.serviceBound = false;
        }
    };
    /**
     * Connection for AudioCacheService; on connect it switches the cache file and starts a
     * CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder serviceBinder = (ServiceBinder) iBinder;
            Audioplayer_1607201096_aa32bfc34f.this.audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            Audioplayer_1607201096_aa32bfc34f.this.cacheBound = true;
            // The shared cache file is merged before switchCacheFile selects this screen's file,
            // and the sync task is started only after both calls.
            Audioplayer_1607201096_aa32bfc34f.this.audioCacheService.mergeCacheFile("audio_cache.dat");
            Audioplayer_1607201096_aa32bfc34f.this.audioCacheService.switchCacheFile("Audioplayer_1607201096_aa32bfc34f_cache.dat");
            Audioplayer_1607201096_aa32bfc34f.this.cacheSyncTask = new CacheSyncTask();
            Audioplayer_1607201096_aa32bfc34f.this.cacheSyncTask.activity = Audioplayer_1607201096_aa32bfc34f.this;
            Audioplayer_1607201096_aa32bfc34f.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audioplayer_1607201096_aa32bfc34f.this.cacheBound = false;
            // cacheSession is dropped with the connection; audioCacheService keeps its reference.
            Audioplayer_1607201096_aa32bfc34f.this.cacheSession = null;
        }
    };
    /**
     * Each tick toggles the current time label: starting with labelVisible false, the first tick
     * hides it and sets the flag, the next shows it again, and so on until resetBlink stops it.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1607201096_aa32bfc34f.this.currentTimeView != null) {
                Audioplayer_1607201096_aa32bfc34f.this.currentTimeView.setVisibility(Audioplayer_1607201096_aa32bfc34f.this.labelVisible ? View.VISIBLE : View.INVISIBLE);
                Audioplayer_1607201096_aa32bfc34f.this.labelVisible = !Audioplayer_1607201096_aa32bfc34f.this.labelVisible;
            }
        }
    });
    /**
     * Polls the service position every 1000 ms while it plays; once the service stops playing the
     * runnable is not posted again, and refreshPlayerUi starts it anew.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1607201096_aa32bfc34f.this.audioService == null || Audioplayer_1607201096_aa32bfc34f.this.progressBar == null) {
                return;
            }
            int position = Audioplayer_1607201096_aa32bfc34f.this.audioService.getCurrentPosition();
            // A position of -1 means the service has none, and the label then reads 0:00.
            if (position != -1) {
                Audioplayer_1607201096_aa32bfc34f.this.progressBar.setProgress(position);
                Audioplayer_1607201096_aa32bfc34f.this.setCurrentTime(TimeFormatter.format(position));
            } else {
                Audioplayer_1607201096_aa32bfc34f.this.progressBar.setProgress(position);
                Audioplayer_1607201096_aa32bfc34f.this.setCurrentTime("0:00");
            }
            if (Audioplayer_1607201096_aa32bfc34f.this.audioService.isPlaying()) {
                Audioplayer_1607201096_aa32bfc34f.this.progressBar.postDelayed(Audioplayer_1607201096_aa32bfc34f.this.progressRunnable, 1000L);
            }
        }
    };
    /**
     * Builds the share text for an item: title, then artist, album and year in parentheses, then
     * the URI when hasUrl is true; without a title the URI alone is used, and the result is
     * wrapped by the listening_to string.
     */
    private String nowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String str = audioItem.title;
            if (str != null && str.length() > 0) {
                String str2 = audioItem.artist;
                String str3 = audioItem.album;
                String str4 = audioItem.year;
                // Each flag is true only for a non-null, non-empty field, so empty strings are
                // left out with no stray commas.
                boolean z = str2 != null && str2.length() > 0;
                boolean z2 = str3 != null && str3.length() > 0;
                boolean z3 = str4 != null && str4.length() > 0;
                // Parentheses are added only when at least one of the three parts exists; for
                // title "Song", artist "A", no album and year "1999" the text becomes "Song (A,
                // 1999)".
                if (z || z2 || z3) {
                    String str5 = str + " (";
                    if (z) {
                        str5 = str5 + str2;
                        if (z2) {
                            str5 = str5 + ", " + str3;
                        }
                        if (z3) {
                            str5 = str5 + ", " + str4;
                        }
                    } else if (z2) {
                        str5 = str5 + str3;
                        if (z3) {
                            str5 = str5 + ", " + str4;
                        }
                    } else if (z3) {
                        str5 = str5 + str4;
                    }
                    str = str5 + ")";
                }
                // The URI follows after a single space, e.g. "Song (A, 1999)" then a space then
                // the URI.
                if (audioItem.hasUrl()) {
                    if (str.length() > 0) {
                        str = str + " ";
                    }
                    str = str + audioItem.uri;
                }
                text = str;
            } else {
                String str6 = audioItem.uri;
                if (str6 != null && str6.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }
    /**
     * Applies a sound once storage write permission is held; request codes 1, 2 and 3 stand for
     * ringtone, notification and alarm, and the same code is used for the permission request so
     * onRequestPermissionsResult can finish the job.
     */
    private void setSoundWithPermission(int i, int i2) {
        this.pendingRequestCode = i;
        this.pendingTrackIndex = i2;
        // A result other than 0 (PERMISSION_GRANTED) means storage permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the system advises a rationale, a confirm dialog explains it first; only its
            // positive button goes on to the real permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // which is -1 for the positive button and -2 for the negative one; every
                        // other outcome drops the pending request.
                        switch (which) {
                            case -1:
                                // The field is used rather than the parameter because this
                                // listener runs later, after the dialog is answered.
                                ActivityCompat.requestPermissions(Audioplayer_1607201096_aa32bfc34f.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode);
                                return;
                            case -2:
                                Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                                Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
                                return;
                            default:
                                Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                                Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                        Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a rationale to show, permission is requested directly; the result returns
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, i);
            return;
        }
        // Request code 3 maps to sound type 4, which soundTypeName names as the alarm sound; codes
        // 1 and 2 keep their value.
        switch (i) {
            case 1:
                setSound(i2, 1);
                break;
            case 2:
                setSound(i2, 2);
                break;
            case 3:
                setSound(i2, 4);
                break;
        }
        // The pending pair is cleared because the request was fully handled here.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }
    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing the maximum age in
     * milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long j) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.LOAD", null, this, Audioplayer_1607201096_aa32bfc34f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201096_aa32bfc34f_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", j);
        startService(intent);
    }
    /**
     * Called from an info task callback; the task and pending item are cleared first, so a save in
     * between no longer records the fetch, and the dialog work is posted to the main thread.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamMetadata trackResult) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, not just dismissed, before the info dialog
                    // is shown, so the next info request gets a new progress dialog.
                    Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
                    Audioplayer_1607201096_aa32bfc34f.this.setStreamTrackInfo(audioItem, trackResult);
                    // A new result always opens at the top of the dialog.
                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoScrollY = 0;
                    Audioplayer_1607201096_aa32bfc34f.this.showingTrackInfo = true;
                    Audioplayer_1607201096_aa32bfc34f.this.showDialog(2);
                    Audioplayer_1607201096_aa32bfc34f.this.differsFromLastBadHtml(audioItem.uri);
                }
            });
        }
    }
    /**
     * StreamMetadata.empty() is compared by identity as a shared marker for "no data". Artist, album
     * and year are cleared because a stream shows a status block instead.
     */
    private void setStreamTrackInfo(AudioItem audioItem, StreamMetadata trackResult) {
        String string;
        if (trackResult != null && trackResult != StreamMetadata.empty()) {
            String property = System.getProperty("line.separator");
            // With title "Radio" and song "Live Set", the dialog title becomes "Radio", a blank
            // line, then "Live Set", because the separator is added twice.
            this.trackInfoTitle = trackResult.getSongTitle().length() > 0 ? audioItem.title + property + property + trackResult.getSongTitle() : audioItem.title;
            // A non-zero status counts as online. Each listener figure goes on its own line,
            // separated by the platform line separator.
            string = getString(trackResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + property + getString(R.string.metadata_current_listeners, Integer.valueOf(trackResult.currentListeners), Integer.valueOf(trackResult.uniqueListeners))
                    + property + getString(R.string.metadata_peak_listeners, Integer.valueOf(trackResult.peakListeners))
                    + property + getString(R.string.metadata_max_listeners, Integer.valueOf(trackResult.maxListeners))
                    + property + getString(R.string.metadata_bitrate, Integer.valueOf(trackResult.bitrate));
        } else {
            this.trackInfoTitle = audioItem.title;
            string = "";
        }
        this.trackInfoShoutcast = string;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }
    /**
     * Tints the shuffle indicator: SEQUENTIAL and any other mode get the shuffle icon in the
     * secondary colour, SHUFFLE gets the primary colour; nothing happens when the view is missing.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                // SHUFFLE only recolours the button and keeps whatever drawable it already shows.
                case SHUFFLE:
                    imageButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }
    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, updates the
     * indicator, persists the choice, and shows the message when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String str) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        // The service's playlist gets the mode too, so playback follows the new order.
        Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service playlist is shuffled only when there is no local playlist or
                // hasSameOrder says its order differs from the one just shuffled locally;
                // otherwise the two would end in different orders.
                if (this.playlist != null ? !playlist.hasSameOrder(this.playlist) : true) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // Saved under PLAYLIST_MODE by enum name, which getSavedShuffleMode reads back with
        // valueOf; commit writes synchronously.
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        // Menu callers pass null, so menu changes stay silent while button taps show a toast.
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    /**
     * Sets the repeat indicator's icon and tint: ONE_TRACK uses the repeat-one icon, ALL_TRACKS
     * the plain repeat icon, both in the primary colour; OFF and unknown modes use the plain icon
     * in the secondary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }
    /**
     * Applies the repeat mode to the service through its setter and to the local playlist,
     * refreshes the indicator and persists the mode under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String str) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }
    /**
     * Both buttons share one click listener, which tells them apart by the which value; the cancel
     * listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(String str, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(str).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }
    /**
     * Shows the pause button only when the argument is true and the service holds this screen's
     * playlist; otherwise the play button shows, so another screen's playback never shows pause
     * here.
     */
    private void updatePlayPauseButtons(boolean z) {
        boolean z2 = z && isPlayingCurrentPlaylist();
        // Buttons are looked up lazily and cached, because they may be missing before the controls
        // stub is inflated.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(z2 ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(z2 ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Needs the bound cache service to turn a cached file name into a path; returns false when the
     * service is unbound or the name is null or empty.
     */
    private boolean cachedFileExists(String str) {
        return this.audioCacheService != null && str != null && str.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(str)).exists();
    }
    /**
     * True only for a non-null URI that differs from the last failed stream, so with lastBadHtml
     * null any non-null URI passes.
     */
    private boolean differsFromLastBadHtml(String str) {
        return (str == null || str.equals(this.lastBadHtml)) ? false : true;
    }
    /**
     * Remembers the request and asks the user to grant write-settings access; the positive button
     * opens the system screen for this package with request code 50, whose return lands in
     * onActivityResult.
     */
    private void requestWriteSettingsPermission(int i, int i2) {
        this.pendingRequestCode = i;
        this.pendingTrackIndex = i2;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                        Audioplayer_1607201096_aa32bfc34f.this.startActivityForResult(intent, 50);
                        return;
                    case -2:
                        Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                        Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
                        return;
                    default:
                        Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                        Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1607201096_aa32bfc34f.this.pendingRequestCode = -1;
                Audioplayer_1607201096_aa32bfc34f.this.pendingTrackIndex = -1;
            }
        });
    }
    // Hands the new playlist to the service, keeping the track that is currently loaded there.
    private void syncServicePlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service still holds the playlist being replaced, its current index is
                // left as it is; otherwise work goes on only for the same playlist, and an
                // unrelated service playlist is left untouched by returning early.
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the item the service
                    // is playing; else the item is looked up in the new playlist by identity, then
                    // by URI, e.g. an item at index 3 that moved to 5 after expansion gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one beyond the new playlist leaves the new playlist's own
                    // current index in place.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the list rows can show whether the current track
                // plays or is paused.
                playlist.playerState = this.audioService.getState();
            }
            // Reached also when the service had no playlist, which then simply takes the new one;
            // the retry count restarts for it.
            this.audioService.setPlaylist(playlist);
            this.audioService.retryCount = 0;
        }
    }
    /**
     * Ignores null or empty text; the Toast is created once with empty text and later only updated
     * and shown again.
     */
    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(str);
                this.toast.show();
            }
        }
    }
    /**
     * An argument of -1 derives the primary colour from the toolbar theme's background, any other
     * value is used as is; the secondary colour is then derived from background and primary, and
     * stays equal to primary when no toolbar theme is defined.
     */
    private void applyTheme(int themeColor) {
        // With no toolbar theme and -1, primaryColor keeps its previous value, the field default
        // on the first call.
        if (themeColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
            }
        } else {
            this.primaryColor = themeColor;
        }
        this.secondaryColor = this.primaryColor;
        int toolbarTheme2 = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme2 != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme2), this.primaryColor);
        }
        // Transport buttons and time or title texts take the primary colour; the shuffle and
        // repeat indicators below take the secondary colour until their mode indicators repaint
        // them.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView2 = (ImageView) findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        TextView textView2 = (TextView) findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.primaryColor);
        }
        ImageView imageView3 = (ImageView) findViewById(R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView4 = (ImageView) findViewById(R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView5 = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView6 = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView3 = (TextView) findViewById(R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.primaryColor);
        }
    }
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for a ringtone, that the device has telephony, and then hands
     * the item, its folder and the sound type to SetRingtoneService.
     */
    private void setSound(int i, int i2) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem b2 = this.playlist.isValidIndex(i) ? this.playlist.getItem(i) : null;
                if (b2 != null) {
                    if (b2.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(i2)), 1).show();
                        return;
                    } else if (!hasTelephony() && i2 == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    } else {
                        // The service does the file work in the background; its outcome is
                        // broadcast as RINGTONE_SET or ERROR.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", b2);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", i2);
                        startService(intent);
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    return;
                }
            }
            // Reached only when there is no playlist, since every other branch inside returns.
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(i2)), 1).show();
    }
    /**
     * The total time view is looked up lazily and cached; onStop does not clear it.
     */
    private void setTotalTime(String str) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(str);
        }
    }
    /**
     * Makes index i current locally, takes the item from the adapter, hands the playlist to the
     * service and sends a play intent with the track index; nothing is sent unless both the item
     * and the service reference exist.
     */
    private void playTrack(int i) {
        AudioItem audioItem = null;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(i);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            audioItem = (AudioItem) playlistAdapter.getItem(i);
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.retryCount = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes refreshPlayerUi rewrite the title with the
            // service's now-playing text instead of keeping the old one.
            this.titleView = null;
            // With a service reference but no live binding, the same play intent is used to bind
            // again; the UI refresh then comes from onServiceConnected.
            if (!this.serviceBound) {
                this.bindPending = true;
                bindService(intent, this.serviceConnection, 1);
                return;
            }
            refreshPlayerUi();
        }
    }
    /**
     * The current time view is looked up lazily and cached, as the blink controller also needs it.
     */
    private void setCurrentTime(String str) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(str);
        }
    }
    /**
     * Builds the analytics event name "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * Names a sound type for messages: 1 ringtone, 2 notification sound, 4 alarm sound; 3 and any
     * other value throw IllegalArgumentException, so callers must pass the mapped type, not the
     * request code.
     */
    private String soundTypeName(int i) {
        switch (i) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + i);
            case 4:
                return getString(R.string.alarm_sound);
        }
    }
    /**
     * statusText is updated even when the title view is missing, so saved state and later
     * comparisons see the newest text.
     */
    private void setTrackTitle(String str) {
        this.statusText = str;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(str);
        }
    }
    /**
     * Registers a fresh empty playlist with this screen's id, current modes and owner class as the
     * manager's current playlist, then asks the manager to expand the resource arrays and save the
     * result as JSON; progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607201096_aa32bfc34f_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Audioplayer_1607201096_aa32bfc34f/playlist_9";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.ownerClassName = getClass().getName();
        // The playlist is registered before startService, so it is in place by the time the expand
        // request is handled.
        Audioplayer_1607201096_aa32bfc34f_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607201096_aa32bfc34f_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607201096_aa32bfc34f_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607201096_aa32bfc34f_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607201096_aa32bfc34f_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201096_aa32bfc34f_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }
    /**
     * Creates the adapter on first use, otherwise swaps its playlist, restores the saved scroll
     * position, and then runs any pending auto-play.
     */
    private void refreshList() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1607201096_aa32bfc34f));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            restoreListPosition();
            if (this.playlist != null && this.audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    boolean a = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // Auto-play starts only when the service is stopped, or paused on a different
                    // playlist, so a paused track of this playlist is not restarted from the list.
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !a)) {
                        playTrack(this.autoPlayTrack);
                    }
                    // The auto-play index is cleared even when playback was not started, so it
                    // fires at most once.
                    this.autoPlayTrack = -1;
                } else if (this.playFirstOnConnect) {
                    boolean a2 = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !a2)) {
                        playTrack(0);
                    }
                } else {
                    // With nothing to auto-play the method returns here, leaving
                    // playFirstOnConnect as it is.
                    return;
                }
                this.playFirstOnConnect = false;
            }
        }
    }
    /**
     * Shared preferences file for the shuffle and repeat modes; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", 0);
    }
    /**
     * The saved preference wins; getSavedRepeatMode returns a value whenever the preferences
     * exist, defaulting to OFF, so the playlist, service and OFF fallbacks apply only when it
     * yields null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;
        Playlist.RepeatMode savedRepeatMode = getSavedRepeatMode();
        if (savedRepeatMode != null) {
            return savedRepeatMode;
        }
        if (this.playlist != null) {
            repeatMode = this.playlist.repeatMode;
        } else if (this.audioService != null) {
            repeatMode = this.audioService.getRepeatMode();
        } else {
            repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }
    /**
     * Same order as getRepeatMode: saved preference, then the local playlist, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        Playlist.ShuffleMode savedShuffleMode = getSavedShuffleMode();
        if (savedShuffleMode != null) {
            return savedShuffleMode;
        }
        if (this.playlist != null) {
            shuffleMode = this.playlist.shuffleMode;
        } else if (this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
        } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }
    /**
     * Enum.valueOf throws IllegalArgumentException on a stored name that is not a RepeatMode
     * constant; setRepeatMode writes the names with name(), so they match.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences audioPrefs = getAudioPrefs();
        return audioPrefs != null
                ? Playlist.RepeatMode.valueOf(audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                :
                null;
    }
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences audioPrefs = getAudioPrefs();
        return audioPrefs != null ? Playlist.ShuffleMode.valueOf(audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }
    /**
     * Scrolls to the first row saved by saveListPosition, or to row 0 when none was saved;
     * getPreferences is private to this activity.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int i = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(i);
            }
        }
    }
    /**
     * Stores the first fully visible row; -1, returned when no row is fully visible such as in an
     * empty list, is stored as 0 so restoreListPosition gets a usable position.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (findFirstCompletelyVisibleItemPosition == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    // Player state and current track are written with the position when a playlist
                    // exists.
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    /**
     * Zeroes the seek bar and the time label, finding the seek bar first if onStop dropped it.
     */
    private void resetProgress() {
        if (this.progressBar == null) {
            this.progressBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    /**
     * True when the service reference and the local playlist exist and isSamePlaylist matches
     * them; it does not look at whether playback is running.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (this.audioService == null ||
                this.playlist == null ||
                !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) ?
                false
                :
                true;
    }
    /**
     * From API 23 writing system settings needs a grant from the settings screen; on earlier
     * versions it is treated as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }
    /**
     * A missing TelephonyManager counts as a phone; otherwise the device counts as one unless its
     * phone type is 0, PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }
    private void startBlink() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }
    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    /**
     * Expands the refresh item's action view when the item exists; before the menu is built the
     * request is remembered in progressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.progressWhenReady = false;
            return;
        }
        this.progressWhenReady = true;
    }
    /**
     * Collapses the action view if present and drops any remembered request.
     */
    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressWhenReady = false;
    }
    /**
     * Rebuilds the player controls from the service: with this playlist in the service it enables
     * the seek bar, sets max, position, time labels and title and starts polling while playing;
     * otherwise it resets everything to the no-track state.
     */
    private void refreshPlayerUi() {
        // The seek bar is found again each time, since onStop drops the cached reference.
        this.progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.progressBar != null) {
            if (this.audioService != null && isPlayingCurrentPlaylist()) {
                this.progressBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // The bar's max is the track duration, so progress values and seek positions
                    // share one unit with getCurrentPosition.
                    this.progressBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when no title view is cached, no text has been
                    // set, or the text is no_track, so a title from a now-playing broadcast is
                    // kept.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    String currentTime;
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.progressBar.setProgress(position);
                        currentTime = TimeFormatter.format(position);
                    } else {
                        this.progressBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int duration = this.audioService.getDuration();
                    // A duration of -1 shows 0:00.
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.progressBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.progressBar.setProgress(0);
                }
                // A new listener is set on each refresh; only user drags seek, only while the
                // service holds this playlist, and the time label follows the drag either way.
                this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1607201096_aa32bfc34f.this.audioService != null) {
                            if (Audioplayer_1607201096_aa32bfc34f.this.isPlayingCurrentPlaylist()) {
                                Audioplayer_1607201096_aa32bfc34f.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1607201096_aa32bfc34f.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            // Reset path for no service or another playlist: the bar is disabled, times show 0:00,
            // the title reads no_track, blinking stops and the rows are redrawn.
            this.progressBar.setEnabled(false);
            this.progressBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Registers the current playlist with the manager, then asks it to write the JSON file;
     * completion arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.action.SAVE", null, this, Audioplayer_1607201096_aa32bfc34f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201096_aa32bfc34f_playlist.json");
        Audioplayer_1607201096_aa32bfc34f_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }
    /**
     * Repaints both indicators from the effective modes, which come from saved preferences first.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    /**
     * Stops blinking and forces the label visible, so it does not stay hidden after a blink tick;
     * nothing happens until the time view has been found.
     */
    private void resetBlink() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public final void onItemClick(int i) {
        // Negative positions, such as -1 for a row with no adapter position, are ignored.
        if (i < 0) {
            return;
        }
        playTrack(i);
        getEventName();
        getActivityTitleForAnalytics();
    }
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int i) {
        if (this.playlist != null && this.playlist.isValidIndex(i)) {
            AudioItem audioItem = this.playlist.getItem(i);
            // The track info entry is offered only for a real item; a missing item gets a generic
            // header.
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, i, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setSound.
            if (this.allowRingtone && hasTelephony()) {
                contextMenu.add(1, i, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.allowNotification) {
                contextMenu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.allowAlarm) {
                contextMenu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.allowShare) {
                contextMenu.add(4, i, 0, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607201096_aa32bfc34f_activity_title);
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
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Request code 50 is the return from the write-settings screen; the result code is not
     * consulted, canWriteSettings is asked again, and a pending request resumes through
     * setSoundWithPermission, which may still need storage permission.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    setSoundWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                // Without the grant the pending request is dropped.
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(i, i2, intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Routes control button taps by view id; transport actions go to the service as intents, while
     * prev and next move only the local cursor when the service holds another playlist.
     */
    @Override
    public void onClick(View view) {
        View v = view;
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this screen's playlist to the service and starts its current index,
                // or 0 without a playlist, with player type 0.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.retryCount = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent2);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent3);
                }
            } else if (id == R.id.prev) {
                // With this playlist in the service, prev goes to the service; otherwise only the
                // local cursor moves and the rows are redrawn to show it.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent4 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent4);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent5 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent5);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button
                // toggles between the two.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }
    /**
     * Decodes a context action: the group id names the action and the item id is the track index
     * given in onCreateItemContextMenu; unknown groups and item id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Sound actions need write-settings access first, then storage permission in
            // setSoundWithPermission; without write access the request waits for the settings
            // screen.
            case 1:
                if (this.allowRingtone) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.allowNotification) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.allowAlarm) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                // Shares the item's text as plain text; an empty text falls back to listening_to
                // with the app name.
                if (this.allowShare) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem b2 = this.playlist.getItem(itemId);
                        if (b2 != null) {
                            String str = nowPlayingText(b2);
                            if (str.length() == 0) {
                                str = getString(R.string.listening_to, AppHelper.getAppName(this, this.themeColor));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", str);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Track info: the item is stored and dialog 3 shown, whose onPrepareDialog starts the
            // fetch.
            case 6:
                if (this.playlist != null) {
                    AudioItem b = this.playlist.getItem(itemId);
                    if (b != null) {
                        this.pendingItem = b;
                        showDialog(3);
                    }
                }
                break;
            // Download and then play: a play intent for the track, with playlist id, manager
            // prefix, title and a pending intent that reloads the saved playlist, is wrapped in a
            // pending intent that the cache fires after the download.
            case 11:
                if (this.playlist != null) {
                    AudioItem b3 = this.playlist.getItem(itemId);
                    if (b3 != null && b3.isDownloadable() && !b3.type.isLiveStream()) {
                        // Distinct request codes keep the two pending intents apart, since pending
                        // intents whose intents differ only in extras would otherwise be treated
                        // as the same one.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = b3.title;
                        Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607201096_aa32bfc34f_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1607201096_aa32bfc34f_PlaylistManager.createLoadIntent(this, "Audioplayer_1607201096_aa32bfc34f_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service is called directly; without one the same
                            // download is sent as a DOWNLOAD intent that starts the service.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(b3.uri, false, true, autoplayIntent);
                            } else {
                                Intent intent3 = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", b3.uri);
                                intent3.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                intent3.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(intent3);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                        }
                    }
                }
                break;
            // Queues a download without auto-play; live streams and non-downloadable items are
            // skipped.
            case 12:
                if (this.playlist != null) {
                    AudioItem b4 = this.playlist.getItem(itemId);
                    if (b4 != null && b4.isDownloadable() && !b4.type.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.queueDownload(b4.uri);
                        } else {
                            Intent intent2 = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", b4.uri);
                            intent2.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; with none the action is ignored.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem b5 = this.playlist.getItem(itemId);
                    if (b5 != null) {
                        this.audioCacheService.cancelDownload(b5.uri);
                    }
                }
                break;
            // Both play actions start the track through playTrack.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the item is the current track of this playlist in the
            // service, so a menu on another row cannot pause the playing one.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.retryCount = 0;
                    this.audioService.setAutoResume(false);
                    Intent intent4 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent4);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.retryCount = 0;
                    this.audioService.setAutoResume(false);
                    Intent intent5 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent5);
                }
                break;
            // Rewind to start: the current track seeks the service to 0 and resets its cached
            // position; any other track only resets the cached position, which needs the cache
            // service; rows are redrawn only after a change.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean z = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.retryCount = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                        }
                        z = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                        z = true;
                    }
                    if (z) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file directly through a bound service, or by a DELETE intent
            // otherwise.
            case 19:
                if (this.playlist != null) {
                    AudioItem b6 = this.playlist.getItem(itemId);
                    if (b6 != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCachedFile(b6.uri);
                        } else {
                            Intent intent6 = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent6.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", b6.uri);
                            startService(intent6);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every handled group reports the item consumed.
        return true;
    }
    /**
     * Sets up controls, list and state in order: inflate the control stub, wire buttons, set up
     * the list, restore saved state, read the auto-play extra, obtain the playlist, then ads,
     * rotation and theme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1607201096_aa32bfc34f_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With no inflated id the inflated layout keeps the id declared in its own layout
            // file.
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.next);
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        ImageButton imageButton3 = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
        }
        ImageButton imageButton4 = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton4 != null) {
            imageButton4.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets RecyclerView skip re-measuring itself when rows change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = AppHelper.getThemeColor(this);
        }
        boolean handledSavedInstance = false;
        // handledSavedInstance becomes true when the info dialog was showing or an info fetch was
        // in flight.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            handledSavedInstance = this.showingTrackInfo;
            // Keys here must match those written in onSaveInstanceState, including "LastBad7Html".
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                handledSavedInstance = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreating the screen, for example
        // on rotation, does not start the track again.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.playFirstOnConnect = false;
        // When the manager is idle the playlist is obtained now; when it is already loading or
        // expanding, the result arrives by broadcast.
        if (!Audioplayer_1607201096_aa32bfc34f_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201096_aa32bfc34f_track_types, R.array.Audioplayer_1607201096_aa32bfc34f_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // The saved playlist may be at most 86,400,000 ms old (24 × 60 × 60 × 1000, one
                // day) on a plain start, and 0 is passed when restoring a dialog state.
                loadPlaylist(!this.showingTrackInfo && !handledSavedInstance ? 86400000L : 0L);
            } else {
                // A playlist that needs no expansion is built at once from the four resource
                // arrays and shown.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audioplayer_1607201096_aa32bfc34f/playlist_9";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this, R.array.Audioplayer_1607201096_aa32bfc34f_track_files, R.array.Audioplayer_1607201096_aa32bfc34f_track_titles, R.array.Audioplayer_1607201096_aa32bfc34f_track_descriptions, R.array.Audioplayer_1607201096_aa32bfc34f_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // Flags are recomputed only on a fresh start, since otherwise they came from the saved
            // state; an expansion in progress shows its progress.
            if (savedInstanceState == null) {
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201096_aa32bfc34f_track_types, R.array.Audioplayer_1607201096_aa32bfc34f_track_files);
            }
            if (Audioplayer_1607201096_aa32bfc34f_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control music volume on this
        // screen.
        setVolumeControlStream(3);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        applyTheme(-1);
    }
    /**
     * Dialog 2 is the track info dialog and dialog 3 the indeterminate progress dialog shown while
     * info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so a later save does not restore the
                // dialog.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1607201096_aa32bfc34f.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1607201096_aa32bfc34f.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog cancels the fetch and forgets the pending
                        // item, so its result will not open the info dialog.
                        if (Audioplayer_1607201096_aa32bfc34f.this.infoTask != null) {
                            Audioplayer_1607201096_aa32bfc34f.this.infoTask.cancel(true);
                            Audioplayer_1607201096_aa32bfc34f.this.infoTask = null;
                            Audioplayer_1607201096_aa32bfc34f.this.pendingItem = null;
                            Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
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
     * Share is shown as an action (2 is SHOW_AS_ACTION_ALWAYS) or removed; refresh is kept only
     * when refreshNeeded, and a progress request remembered earlier is replayed once its item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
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
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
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
     * A running info fetch is cancelled and the service reference dropped; unbinding already
     * happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }
    /**
     * z tells whether the item was consumed; unconsumed items, including the shuffle items, are
     * also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                z = true;
                break;
            // The list position is saved before expansion so the reloaded list can scroll back to
            // it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                z = true;
                break;
            // Repeat menu items need a playlist; without one they fall through to the superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            // Share text prefers the service's now-playing text plus the item URL, then the local
            // current item's text, then listening_to with the app name.
            case R.id.share:
                String extraText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        extraText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (extraText.length() > 0) {
                            extraText = extraText + " ";
                        }
                        extraText = extraText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    extraText = nowPlayingText(this.playlist.getCurrentItem());
                }
                if (extraText.length() == 0) {
                    extraText = getString(R.string.listening_to, AppHelper.getAppName(this, this.themeColor));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", extraText);
                startActivity(shareIntent);
                z = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                z = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                z = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                z = true;
                break;
            default:
                z = false;
                break;
        }
        return z || super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saving the list position here covers every way of leaving the screen.
        saveListPosition();
        this.retainingInstance = false;
    }
    /**
     * For dialog 2, fills the title and each section, hiding heading, divider and text when a
     * value is empty; for dialog 3, starts the fetch for pendingItem, which also runs when a
     * restored dialog 3 is prepared again.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows track_has_no_title.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(R.string.track_has_no_title);
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                View textView3 = this.trackInfoView.findViewById(R.id.artist_heading);
                View textView4 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, stream status and description sections follow one
                // pattern: all three views are hidden when the value is empty and shown with the
                // value otherwise.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                } else {
                    if (textView3 != null) {
                        textView3.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoArtist);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                View textView6 = this.trackInfoView.findViewById(R.id.album_heading);
                View textView7 = this.trackInfoView.findViewById(R.id.album_line);
                TextView textView8 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                    if (textView7 != null) {
                        textView7.setVisibility(View.GONE);
                    }
                    if (textView8 != null) {
                        textView8.setVisibility(View.GONE);
                    }
                } else {
                    if (textView6 != null) {
                        textView6.setVisibility(View.VISIBLE);
                    }
                    if (textView7 != null) {
                        textView7.setVisibility(View.VISIBLE);
                    }
                    if (textView8 != null) {
                        textView8.setText(this.trackInfoAlbum);
                        textView8.setVisibility(View.VISIBLE);
                    }
                }
                View textView9 = this.trackInfoView.findViewById(R.id.year_heading);
                View textView10 = this.trackInfoView.findViewById(R.id.year_line);
                TextView textView11 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (textView9 != null) {
                        textView9.setVisibility(View.GONE);
                    }
                    if (textView10 != null) {
                        textView10.setVisibility(View.GONE);
                    }
                    if (textView11 != null) {
                        textView11.setVisibility(View.GONE);
                    }
                } else {
                    if (textView9 != null) {
                        textView9.setVisibility(View.VISIBLE);
                    }
                    if (textView10 != null) {
                        textView10.setVisibility(View.VISIBLE);
                    }
                    if (textView11 != null) {
                        textView11.setText(this.trackInfoYear);
                        textView11.setVisibility(View.VISIBLE);
                    }
                }
                View textView12 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View textView13 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView14 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (textView12 != null) {
                        textView12.setVisibility(View.GONE);
                    }
                    if (textView13 != null) {
                        textView13.setVisibility(View.GONE);
                    }
                    if (textView14 != null) {
                        textView14.setVisibility(View.GONE);
                    }
                } else {
                    if (textView12 != null) {
                        textView12.setVisibility(View.VISIBLE);
                    }
                    if (textView13 != null) {
                        textView13.setVisibility(View.VISIBLE);
                    }
                    if (textView14 != null) {
                        textView14.setText(this.trackInfoShoutcast);
                        textView14.setVisibility(View.VISIBLE);
                    }
                }
                View textView15 = this.trackInfoView.findViewById(R.id.description_heading);
                View textView16 = this.trackInfoView.findViewById(R.id.description_line);
                TextView textView17 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (textView15 != null) {
                        textView15.setVisibility(View.GONE);
                    }
                    if (textView16 != null) {
                        textView16.setVisibility(View.GONE);
                    }
                    if (textView17 != null) {
                        textView17.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (textView15 != null) {
                    textView15.setVisibility(View.VISIBLE);
                }
                if (textView16 != null) {
                    textView16.setVisibility(View.VISIBLE);
                }
                if (textView17 != null) {
                    textView17.setText(this.trackInfoDescription);
                    textView17.setVisibility(View.VISIBLE);
                    // Restoring the scroll is posted so it runs after the dialog has laid out its
                    // content; it happens only when a description is shown.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audioplayer_1607201096_aa32bfc34f.this.trackInfoScrollY);
                            }
                        });
                        return;
                    }
                    return;
                }
                return;
            }
        } else if (id == 3 && this.pendingItem != null) {
            final AudioItem audioItem = this.pendingItem;
            // Live streams use StreamInfoTask unless the same URI failed last time, in which case
            // empty info is shown at once.
            if (audioItem.type.isLiveStream()) {
                if (differsFromLastBadHtml(audioItem.uri)) {
                    this.pendingItem = audioItem;
                    // onError records the URI as failed; onLoaded records it when the result is
                    // null or empty and clears it otherwise, then shows the info.
                    StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.LoadListener() {
                        @Override
                        public final void onError(String exc, int code) {
                            Audioplayer_1607201096_aa32bfc34f.this.lastBadHtml = audioItem.uri;
                        }
                        @Override
                        public final void onLoaded(StreamMetadata trackInfo) {
                            StreamMetadata result = trackInfo;
                            Audioplayer_1607201096_aa32bfc34f.this.lastBadHtml = (result == null || result == StreamMetadata.empty()) ? audioItem.uri : null;
                            Audioplayer_1607201096_aa32bfc34f.this.showTrackInfo(audioItem, result);
                        }
                    });
                    this.infoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{audioItem.uri});
                    return;
                }
                showTrackInfo(audioItem, StreamMetadata.empty());
            } else {
                // Local and remote files get their tags read: assets through AssetInfoTask on an
                // opened descriptor, anything else through UrlInfoTask on the URI.
                this.pendingItem = audioItem;
                TrackInfoTask.Listener infoWatcher = new TrackInfoTask.Listener() {
                    // Not called: the info tasks give a track they cannot read as empty tags.
                    public final void trackInfoError(Exception exc) {
                        Audioplayer_1607201096_aa32bfc34f.this.infoTask = null;
                        Audioplayer_1607201096_aa32bfc34f.this.pendingItem = null;
                        if (Audioplayer_1607201096_aa32bfc34f.this.handler != null) {
                            Audioplayer_1607201096_aa32bfc34f.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
                                    Audioplayer_1607201096_aa32bfc34f.this.showToast(Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.error_when_extracting_metadata));
                                }
                            });
                        }
                    }
                    @Override
                    public final void onTrackInfo(final String title, final String artist, final String album, final String year) {
                        Audioplayer_1607201096_aa32bfc34f.this.infoTask = null;
                        Audioplayer_1607201096_aa32bfc34f.this.pendingItem = null;
                        if (Audioplayer_1607201096_aa32bfc34f.this.handler != null) {
                            Audioplayer_1607201096_aa32bfc34f.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoTitle = title;
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoArtist = artist;
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoAlbum = album;
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoYear = year;
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoShoutcast = "";
                                    // A track without a title tag shows its URI as the title.
                                    if (!(Audioplayer_1607201096_aa32bfc34f.this.trackInfoTitle != null && Audioplayer_1607201096_aa32bfc34f.this.trackInfoTitle.length() > 0)) {
                                        Audioplayer_1607201096_aa32bfc34f.this.trackInfoTitle = audioItem.uri;
                                    }
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoDescription = audioItem.description;
                                    Audioplayer_1607201096_aa32bfc34f.this.trackInfoScrollY = 0;
                                    Audioplayer_1607201096_aa32bfc34f.this.showingTrackInfo = true;
                                    Audioplayer_1607201096_aa32bfc34f.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoWatcher);
                    this.infoTask = assetInfoTask;
                    try {
                        String assetPath = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // A non-empty playlist folder is prefixed to the asset path, so folder
                        // "audio" and URI "a.mp3" open "audio/a.mp3".
                        if (!(folder == null || "".equals(folder))) {
                            assetPath = folder + "/" + assetPath;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
                                    Audioplayer_1607201096_aa32bfc34f.this.showToast(Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.error_when_extracting_metadata));
                                }
                            });
                            return;
                        }
                        return;
                    }
                } else {
                    UrlInfoTask urlInfoTask = new UrlInfoTask(infoWatcher);
                    this.infoTask = urlInfoTask;
                    urlInfoTask.execute(new String[]{audioItem.uri});
                    return;
                }
            }
        } else if (id == 3 && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1607201096_aa32bfc34f.this.removeDialog(3);
                    Audioplayer_1607201096_aa32bfc34f.this.showToast(Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.error_when_extracting_metadata));
                }
            });
        }
    }
    /**
     * Checks the submenu entry that matches the effective shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem shuffleMenuItem2 = shuffleSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleMenuItem2 != null) {
                    shuffleMenuItem2.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                int i = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        i = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        i = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatMenuItem2 = repeatSubMenu.findItem(i);
                if (repeatMenuItem2 != null) {
                    repeatMenuItem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Maps request codes to sound types as setSoundWithPermission does (3 becomes 4); a grant is
     * result 0 in the first slot, and the pending pair is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSound(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSound(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSound(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }
    /**
     * For an expandable playlist, a manager status of EXPANDED triggers a fresh expansion and
     * SAVED a reload of a file up to one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1607201096_aa32bfc34f_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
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
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // flag.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Writes the keys onCreate reads back; the scroll position is taken from the live dialog view
     * only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }
    /**
     * Binds both services once per start, registers the three local receivers if not already
     * registered, and refreshes the controls from whatever the service holds.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindPending guards the window before onServiceConnected, so a quick stop and start does
        // not bind twice.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            // Flag 1 is BIND_AUTO_CREATE, so binding creates either service if it is not running.
            bindService(intent, this.serviceConnection, 1);
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                // LocalBroadcastManager delivers only broadcasts sent within this process.
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        refreshPlayerUi();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers, drops cached views and hides
     * refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1607201096_aa32bfc34f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // A completed or pending bind is unbound. bindPending is reset together with serviceBound.
        if (this.serviceBound || this.bindPending) {
            unbindService(this.serviceConnection);
            unbindService(this.cacheConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        this.titleView = null;
        this.progressBar = null;
        stopRefreshProgress();
    }
    /**
     * -1 means no swatch colour; otherwise it colours the controls background, and the title text
     * colour then becomes the primary tint through applyTheme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleTextColor) {
        if (swatchRgb != -1) {
            this.toolbarColor = swatchRgb;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyTheme(swatchTitleTextColor);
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
     * Handles PlaylistManager results: a loaded or expanded playlist replaces the local one and is
     * synced to the service, a missing saved playlist triggers expansion, and an ERROR_EXPANDING
     * status stops the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean z = true;
                // z is true when the service exists and has no playlist or already holds this
                // screen's playlist; then the new playlist is handed over directly as well.
                if (Audioplayer_1607201096_aa32bfc34f.this.audioService == null || Audioplayer_1607201096_aa32bfc34f.this.audioService.getPlaylist() != null
                        && !Audioplayer_1607201096_aa32bfc34f.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist)) {
                    z = false;
                }
                // Modes are read before the playlist is replaced, so the fallback to the old
                // playlist's modes still works and the new playlist inherits them.
                Playlist.RepeatMode repeatMode = Audioplayer_1607201096_aa32bfc34f.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1607201096_aa32bfc34f.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1607201096_aa32bfc34f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1607201096_aa32bfc34f.this.playlist = loadedPlaylist;
                    Audioplayer_1607201096_aa32bfc34f.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1607201096_aa32bfc34f.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1607201096_aa32bfc34f.this.syncServicePlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist);
                    Audioplayer_1607201096_aa32bfc34f.this.refreshList();
                    Audioplayer_1607201096_aa32bfc34f.this.updateModeIndicators();
                    // The loaded playlist is saved back at once.
                    Audioplayer_1607201096_aa32bfc34f.this.savePlaylist();
                    if (z) {
                        Audioplayer_1607201096_aa32bfc34f.this.audioService.setPlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist);
                        Audioplayer_1607201096_aa32bfc34f.this.audioService.retryCount = 0;
                    }
                    Audioplayer_1607201096_aa32bfc34f.this.refreshPlayerUi();
                    // A paused service on this playlist starts the blinking label.
                    if (Audioplayer_1607201096_aa32bfc34f.this.audioService != null && Audioplayer_1607201096_aa32bfc34f.this.isPlayingCurrentPlaylist() && Audioplayer_1607201096_aa32bfc34f.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1607201096_aa32bfc34f.this.startBlink();
                    }
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved playlist, it is built by expansion instead.
                Audioplayer_1607201096_aa32bfc34f.this.expandPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean z2 = true;
                if (Audioplayer_1607201096_aa32bfc34f.this.audioService == null || Audioplayer_1607201096_aa32bfc34f.this.audioService.getPlaylist() != null
                        && !Audioplayer_1607201096_aa32bfc34f.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist)) {
                    z2 = false;
                }
                Playlist.RepeatMode repeatMode2 = Audioplayer_1607201096_aa32bfc34f.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode2 = Audioplayer_1607201096_aa32bfc34f.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1607201096_aa32bfc34f_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1607201096_aa32bfc34f.this.playlist = expandedPlaylist;
                    Audioplayer_1607201096_aa32bfc34f.this.playlist.repeatMode = repeatMode2;
                    Audioplayer_1607201096_aa32bfc34f.this.playlist.shuffleMode = shuffleMode2;
                    Audioplayer_1607201096_aa32bfc34f.this.syncServicePlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist);
                    Audioplayer_1607201096_aa32bfc34f.this.refreshList();
                    Audioplayer_1607201096_aa32bfc34f.this.updateModeIndicators();
                    if (z2) {
                        Audioplayer_1607201096_aa32bfc34f.this.audioService.setPlaylist(Audioplayer_1607201096_aa32bfc34f.this.playlist);
                        Audioplayer_1607201096_aa32bfc34f.this.audioService.retryCount = 0;
                    }
                }
                // Progress stops even when the manager returned no playlist.
                Audioplayer_1607201096_aa32bfc34f.this.stopRefreshProgress();
            } else if (!"com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev467279.app682910.Audioplayer_1607201096_aa32bfc34f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // PlaylistStatus.valueOf throws for an unknown status name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(stringExtra);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            Audioplayer_1607201096_aa32bfc34f.this.stopRefreshProgress();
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
     * Applies playback broadcasts to the controls; every broadcast is ignored while the service
     * holds another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1607201096_aa32bfc34f.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the now-playing title and the pause button and zeroes
                    // position and time before playback starts.
                    case Preparing:
                        if (Audioplayer_1607201096_aa32bfc34f.this.audioService != null) {
                            Audioplayer_1607201096_aa32bfc34f.this.setTrackTitle(Audioplayer_1607201096_aa32bfc34f.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1607201096_aa32bfc34f.this.updatePlayPauseButtons(true);
                        Audioplayer_1607201096_aa32bfc34f.this.resetBlink();
                        if (Audioplayer_1607201096_aa32bfc34f.this.progressBar != null) {
                            Audioplayer_1607201096_aa32bfc34f.this.progressBar.setProgress(0);
                        }
                        Audioplayer_1607201096_aa32bfc34f.this.setCurrentTime("0:00");
                        break;
                    // Stopped resets position and buttons and blanks the title unless it already
                    // reads no_track.
                    case Stopped:
                        Audioplayer_1607201096_aa32bfc34f.this.resetProgress();
                        Audioplayer_1607201096_aa32bfc34f.this.updatePlayPauseButtons(false);
                        Audioplayer_1607201096_aa32bfc34f.this.resetBlink();
                        if (Audioplayer_1607201096_aa32bfc34f.this.statusText != null
                                && !Audioplayer_1607201096_aa32bfc34f.this.statusText.equals(Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.no_track))) {
                            Audioplayer_1607201096_aa32bfc34f.this.setTrackTitle("");
                        }
                        break;
                    // Playing runs a full refresh, which also restarts position polling.
                    case Playing:
                        Audioplayer_1607201096_aa32bfc34f.this.refreshPlayerUi();
                        Audioplayer_1607201096_aa32bfc34f.this.updatePlayPauseButtons(true);
                        Audioplayer_1607201096_aa32bfc34f.this.resetBlink();
                        break;
                    case Paused:
                        Audioplayer_1607201096_aa32bfc34f.this.updatePlayPauseButtons(false);
                        Audioplayer_1607201096_aa32bfc34f.this.startBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the playing row shows its state.
                RecyclerView.Adapter adapter = Audioplayer_1607201096_aa32bfc34f.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1607201096_aa32bfc34f.this.progressBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    Audioplayer_1607201096_aa32bfc34f.this.progressBar.setProgress(position);
                    Audioplayer_1607201096_aa32bfc34f.this.setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; when the service is stopped and a real title is
                // shown, the title is blanked instead.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audioplayer_1607201096_aa32bfc34f.this.audioService != null
                            && Audioplayer_1607201096_aa32bfc34f.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1607201096_aa32bfc34f.this.statusText != null
                            && !Audioplayer_1607201096_aa32bfc34f.this.statusText.equals(Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audioplayer_1607201096_aa32bfc34f.this.getString(R.string.no_track);
                }
                Audioplayer_1607201096_aa32bfc34f.this.setTrackTitle(nowPlaying);
                return;
            }
            // Only ERROR changes anything: its message replaces the title; TRACK_CHANGED has no
            // effect here.
            if (!"com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1607201096_aa32bfc34f.this.setTrackTitle(errorMessage);
                }
            }
        }
    }
    // Brings the cache state of every playlist item in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be set before execute, since doInBackground reads the activity's playlist and
         * services through it.
         */
        Audioplayer_1607201096_aa32bfc34f activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Playlist and service are read once, so the loop works on a fixed snapshot even if
            // the fields change meanwhile.
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean hasCacheChanged = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Outside the current playlist a placeholder item stands in for the current
                    // one.
                    AudioItem current = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(current);
                            // Only items the cache service knows are reconciled.
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // An item marked cached loses the mark when caching is off or
                                    // its file is gone.
                                    if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setStatus(uri, false);
                                        hasCacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setStatus(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    hasCacheChanged = true;
                                }
                                // cacheState comes from the CacheItem fetched before any setStatus
                                // above, so the QUEUED and PLAYING/STREAMING checks see the state
                                // as it was at the start of this pass, not the value just written.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable items are queued
                                // again; PLAYING or STREAMING entries for items the service is not
                                // playing are set to STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    hasCacheChanged = true;
                                }
                            }
                            // The service's current item gets STREAMING, PLAYING or PAUSED; in any
                            // other service state the item is skipped.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheItem.CacheState playState;
                                if (audioService.isPlaying()) {
                                    playState = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    playState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(uri, playState);
                                hasCacheChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run, and any change sets
                    // hasCacheChanged.
                    int size2 = playlist.size();
                    for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                        AudioItem item2 = playlist.getItem(i2);
                        if (item2 != null) {
                            String uri2 = item2.uri;
                            if (activity.audioCacheService.contains(uri2)) {
                                CacheItem cacheItem2 = activity.audioCacheService.getItem(uri2);
                                if (cacheItem2.cached) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem2.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(uri2, false);
                                } else {
                                    if (cacheItem2.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem2.fileName)) {
                                        activity.audioCacheService.setStatus(uri2, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri2, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasCacheChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return hasCacheChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Rows are redrawn only when something changed and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            Boolean hasCacheChanged = result;
            if (!isCancelled() && hasCacheChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
