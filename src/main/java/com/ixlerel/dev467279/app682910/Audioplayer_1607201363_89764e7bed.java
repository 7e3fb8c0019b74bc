/*
 * Runs an audio player screen that lists a playlist, drives a bound playback service and a bound
 * cache service, and reflects their state in transport controls. The playlist is built directly
 * from resource arrays when it needs no expansion. Otherwise a playlist manager service loads or
 * expands it and hands it back through a static slot plus a local broadcast that
 * PlaylistManagerReceiver handles. onStart binds both services and registers the three local
 * receivers, and onStop undoes all of that and may save the playlist. In between, the service
 * connections, the receivers and the user callbacks all share the playlist, audioService and
 * cacheService fields, and they reconcile the activity's playlist with the service's copy. Shuffle
 * and repeat modes are kept in shared preferences. The context menu sets ringtones through a
 * permission chain, fetches track info through async tasks shown in managed dialogs, and controls
 * caching.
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

/**
 * Receives clicks from the transport buttons and row clicks and row context-menu requests from
 * PlaylistAdapter. Nearly all state lives in instance fields touched on the main thread.
 * CacheSyncTask is the exception: it reads playlist, audioService and cacheService from a
 * background thread.
 */
@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored", "ConstantIfStatement", "StatementWithEmptyBody"})
public class Audioplayer_1607201363_89764e7bed extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener
{
    private static boolean firstRun = true;
    // 60 * 60 * 24 * 1000 = 86,400,000 ms, which fits in an int and is widened to long when passed
    // as the maximum age of a stored playlist to startPlaylistLoad.
    private static final int PLAYLIST_EXPIRATION = 60 * 60 * 24 * 1000; // 1 day
    // The same file name goes to LOAD, SAVE, EXPAND and createLoadIntent, so every playlist
    // manager request addresses the one stored playlist of this screen.
    private static final String PLAYLIST_FILENAME = "Audioplayer_1607201363_89764e7bed_playlist.json";
    // Ids for the managed-dialog API. onCreateDialog builds each dialog, onPrepareDialog fills it
    // or starts its work, and removeDialog discards it so the next showDialog rebuilds it.
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    // Values 1 to 3 are both the kind of sound being set and the request code passed to
    // ActivityCompat.requestPermissions, which is how onRequestPermissionsResult knows which sound
    // type to apply. -1 means no request is outstanding.
    private static final int PENDING_REQUEST_PERMISSION_NONE = -1;
    private static final int PENDING_REQUEST_PERMISSIONS_RINGTONE = 1;
    private static final int PENDING_REQUEST_PERMISSIONS_NOTIFICATION = 2;
    private static final int PENDING_REQUEST_PERMISSIONS_ALARM = 3;

    private static final int PENDING_REQUEST_PERMISSION_NONE_INDEX = -1;
    // Request code for the system write-settings screen. It is kept apart from 1 to 3 so that
    // onActivityResult does not confuse it with a permission request.
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // Type and playlist position of the sound-setting request currently in flight. They survive
    // the permission dialog or the settings-screen round trip and are reset to -1 after every
    // outcome.
    private int pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
    private int pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;

    private int toolbarColor;
    // Mirrors the last text given to setTrackTitle even when the view is missing. It is saved in
    // instance state and compared with the no_track string to decide whether the title may be
    // replaced or blanked.
    private String statusText;

    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager broadcastManager;

    // Created anew on each cache-service connection and cancelled in onStop, so at most one sync
    // is tied to a started activity.
    private Audioplayer_1607201363_89764e7bed.CacheSyncTask cacheSyncTask;
    // Inflated in onCreateDialog and kept so that onPrepareDialog can fill it and
    // onSaveInstanceState can read its scroll offset.
    private View trackInfoView;
    // Content of the track-info dialog. It is saved and restored with instance state so the dialog
    // can be rebuilt unchanged after recreation.
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    // Item whose info is being fetched. A non-null value means the progress dialog is outstanding.
    // It is saved as a parcelable so a recreated activity fetches again.
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    // Holds the uri of the last live stream whose metadata fetch produced nothing. hasNewHtml
    // compares against it so that the same stream is not queried again.
    volatile String lastBadHtml;

    // True when the track resources must be expanded by the playlist manager. It decides whether
    // onStop saves the playlist and whether onRestart reloads or re-expands it.
    private boolean playlistExpandable;
    // When true and no explicit track is pending, track 0 starts as soon as both the service and
    // the playlist are available.
    private boolean autoPlayPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    // refreshSpinning remembers that the refresh spinner should start once the menu item exists.
    // refreshAvailable decides whether the refresh item stays in the menu. Both are kept in
    // instance state.
    private boolean refreshSpinning;
    private boolean refreshAvailable;
    boolean showingTrackInfo;

    private Playlist playlist;

    private CacheSession cacheConnectionState;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    // Starts at -1 and is filled once in onCreate from AppHelper.getThemeColor. Its only later use
    // is as the argument to AppHelper.getAppName in the share fallback text.
    int lastPosition = -1;
    private int pendingPermissionUnused;
    private PlayerType playerType = PlayerType.STREAM;
    // A single Toast is reused, so each new message replaces the text of the same toast instead of
    // queueing another one.
    private Toast toast = null;
    // Both colours start equal and are recomputed by applyThemeColors. Active tints controls and
    // enabled mode indicators, and inactive tints disabled mode indicators.
    private int activeIconColor = 0xdfffffff;
    private int inactiveIconColor = 0xdfffffff;

    // serviceBound is set by the connection callback and serviceBinding is set when bindService is
    // issued. onStart checks both so that it never binds twice, and onStop clears both after
    // unbinding.
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    // Feature switches that gate which context-menu entries are offered and which selections are
    // acted on.
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkVisible = false;
    // Created on the main thread with the activity. Task callbacks post dialog work through it so
    // that the work runs on the main thread.
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;

    // Track index from the launching intent's "AutoPlayTrack" extra, or -1. Whichever of
    // onServiceConnected or refreshAdapter first has both a playlist and a service consumes it and
    // resets it to -1.
    private int autoPlayTrack = -1;

    private ServiceConnection streamConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder carries a reference to its service that may resolve to null. The code
            // below checks audioService before every use.
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;
            updateSeekBarAndUi();
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                startTitleBlink();
            // Reconciles playlists. If the service already holds a non-empty playlist that
            // isSamePlaylist reports as ours, the activity adopts the service's instance, so both
            // share one object with the service's index and state. If the service's playlist is
            // null or empty, ours is handed over. A different non-empty service playlist is left
            // alone.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }
                // An explicit track index wins over the generic auto-play flag. Both markers are
                // cleared once playback is requested, so a later reconnect does not replay them.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else
                {
                    if (autoPlayPending)
                    {
                        playTrackAt(0);
                        autoPlayPending = false;
                    }
                }
            }
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy or
            // the next connection.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;
            // The cache file named "audio_cache.dat" is merged first, then the service switches to
            // this screen's own cache file. The sync task starts afterwards so that it reads the
            // switched cache.
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.switchCacheFile("Audioplayer_1607201363_89764e7bed_cache.dat");
            // activity must be assigned before execute because doInBackground dereferences it
            // immediately on the worker thread.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1607201363_89764e7bed.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Clears the cache binding flag and the session field when the cache service drops its
            // connection.
            cacheConnectionState = null;
        }
    };

    // Each run flips the current-time text between visible and invisible. startTitleBlink runs it
    // while playback is paused, and stopTitleBlink ends it and forces the text visible again.
    private BlinkController blinkHandler = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Copies the service position to the seek bar and time text. A position of -1 shows "0:00". It
    // reposts itself every second only while the service reports playing, so the chain ends on
    // pause or stop and updateSeekBarAndUi restarts it.
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService == null) return;
            if (seekBar == null) return;
            int pos = audioService.getCurrentPosition();
            if (pos != -1)
            {
                seekBar.setProgress(pos);
                setCurrentTimeText(TimeFormatter.format(pos));
            }
            else
            {
                seekBar.setProgress(pos);
                setCurrentTimeText("0:00");
            }
            // repeat every second while playing
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    // Builds share text for an item. Title "Song" with album "A", no artist and year "1999" gives
    // "Song (A, 1999)", and the uri is appended after a space when hasUrl is true. An item with no
    // title falls back to its uri alone. A null item formats an empty title.
    private String getNowPlayingText(AudioItem item)
    {
        String title = "";
        if (item != null)
        {
            title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses appear only when at least one of album, artist or year is
                // non-empty. Album comes first, then artist, then year, joined by ", ".
                if (hasAlbum || hasArtist || hasYear)
                {
                    title += " (";
                    if (hasAlbum)
                    {
                        title += album;
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            title += artist;
                            if (hasYear)
                                title += ", " + year;
                        }
                        else if (hasYear)
                            title += year;
                    }
                    title += ")";
                }
                if (item.hasUrl())
                {
                    if (title.length() > 0)
                        title += " ";
                    title += item.uri;
                }
            }
            else
            {
                // An untitled item is described only by its uri, and even the uri is added only
                // when it is non-empty.
                title = "";
                String url = item.uri;
                if (url != null && url.length() > 0)
                    title = item.uri;
            }
        }
        return getString(R.string.listening_to, title);
    }

    // Records the pending request, then checks storage write permission. If the permission is
    // missing, it asks directly or shows a rationale first, passing type as the request code. If
    // the permission is held, it maps type to the RingtoneManager constant, applies it at once and
    // clears the pending values.
    private void requestAndSetRingtone(final int type, final int track)
    {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // The positive button requests the permission using pendingPermissionType, which
                // equals type here. The negative button, any other button and cancelling all drop
                // the pending request.
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    // Request the permission
                                    ActivityCompat.requestPermissions(Audioplayer_1607201363_89764e7bed.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                default:
                                    pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
                                    pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dlgInterface)
                        {
                            pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
                            pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
                        }
                    });
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else
        {
            // A type outside 1 to 3 applies nothing but still clears the pending values.
            switch (type)
            {
                case PENDING_REQUEST_PERMISSIONS_RINGTONE:
                    setRingtoneOrSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PENDING_REQUEST_PERMISSIONS_NOTIFICATION:
                    setRingtoneOrSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PENDING_REQUEST_PERMISSIONS_ALARM:
                    setRingtoneOrSound(track, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
            pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
        }
    }

    // Asks the playlist manager service to load the stored playlist if it is no older than
    // maxAgeMillis. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
    // and NOT_LOADED leads to an expansion.
    private void startPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.LOAD", null, this, Audioplayer_1607201363_89764e7bed_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    // May be called from task callbacks. It clears the pending fetch state at once and posts the
    // dialog work to the main thread. The result dialog shows the item title, plus the stream's
    // current song and server statistics when real metadata arrived.
    private void showTrackInfoDialog(final AudioItem item, final StreamMetadata metadata)
    {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Removes the progress dialog first so the two dialogs do not stack.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    final String LF = System.getProperty("line.separator");
                    String temp = "";
                    String shoutcastInfo;
                    // Checks identity against the shared empty instance. Real metadata fills the
                    // statistics block with online or offline status, listeners, peak, maximum and
                    // bitrate, one per line. The title becomes the item title, then a blank line,
                    // then the song title when that is non-empty.
                    if (metadata != null && metadata != StreamMetadata.empty())
                    {
                        temp = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + LF;
                        temp += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + LF;
                        temp += getString(R.string.metadata_peak_listeners, metadata.peakListeners) + LF;
                        temp += getString(R.string.metadata_max_listeners, metadata.maxListeners) + LF;
                        temp += getString(R.string.metadata_bitrate, metadata.bitrate);
                        shoutcastInfo = temp;
                        if (metadata.getSongTitle().length() > 0)
                            temp = item.title + LF + LF + metadata.getSongTitle();
                        else
                            temp = item.title;
                    }
                    else
                    {
                        shoutcastInfo = temp;
                        temp = item.title;
                    }
                    trackInfoTitle = temp;
                    trackInfoShoutcast = shoutcastInfo;
                    // Stream info carries no artist, album or year, so these are blanked and
                    // onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // The flag must be set before showDialog because onPrepareDialog returns early
                    // while it is false.
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    // A live stream that produced no metadata is remembered by uri. The next info
                    // request for the same uri skips the network fetch and shows the title-only
                    // dialog.
                    if (item.type.isLiveStream() && (metadata == null || metadata == StreamMetadata.empty()))
                        lastBadHtml = item.uri;
                }
            });
        }
    }

    // Applies the mode to the service and to the local playlist, which may be the same object,
    // then redraws the indicator. It persists the mode name under REPEAT_MODE with a synchronous
    // commit. Menu callers pass a null message, so no toast is shown for them.
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                //noinspection ResultOfMethodCallIgnored
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    // ONE_TRACK shows the repeat-one icon in the active colour, ALL_TRACKS shows the repeat icon
    // in the active colour, and OFF or any other value shows the repeat icon in the inactive
    // colour. A layout without the indicator is skipped.
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator == null) return;
        switch (repeatMode)
        {
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                indicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                indicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                break;
            case OFF:
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                break;
        }

    }

    // Reorders the local playlist when switching to SHUFFLE. The service's playlist is reordered
    // only when there is no local playlist or hasSameOrder reports a different order, so a list
    // already in the local order is not shuffled again. The mode is then persisted under
    // PLAYLIST_MODE.
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                //noinspection ResultOfMethodCallIgnored
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator == null) return;
        switch (shuffleMode)
        {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                // SHUFFLE keeps whatever drawable is current and changes only its tint.
                indicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    // The same listener serves OK and Cancel and tells them apart by the which argument. Back or
    // an outside touch reaches cancelListener instead.
    private void showConfirmDialog(String title, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(title).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    // Exactly one of play and pause is visible when both exist. Pause shows only when playing is
    // true and the service holds this screen's playlist. For example, playing=true with the
    // service on another playlist still shows play.
    private void updatePlayPauseButtons(boolean playing)
    {
        final boolean playingNow = playing && isCurrentPlaylistPlaying();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (playingNow)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (playingNow)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // A null uri counts as not new, so a live stream without a uri goes straight to the title-only
    // dialog.
    private boolean hasNewHtml(String html)
    {
        if (html != null)
            return !html.equals(lastBadHtml);
        return false;
    }

    // Keeps the pending request, then offers the system write-settings screen for this package.
    // onActivityResult resumes the flow through requestAndSetRingtone if the permission was
    // granted there. Any other choice or a cancel drops the request.
    private void requestWriteSettingsAndSet(final int type, final int track)
    {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case Dialog.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;
                        default:
                            pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
                            pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface dlgInterface)
                {
                    pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
                    pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
                }
            });
    }

    // Looks the view up on first use and caches it. A layout without the view is ignored.
    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    // -1 marks the call from onCreate, before a toolbar swatch exists. In that case the active
    // colour comes from the toolbar theme's background, and otherwise it is the swatch. The
    // inactive colour is derived from the same background and the active colour, and equals the
    // active colour when no toolbar theme is set.
    private void applyThemeColors(int swatchColor)
    {
        if (swatchColor == -1) // the early invocation
        {
            int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0)
            {
                activeIconColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarThemeRes));
            }
        }
        else
        {
            activeIconColor = swatchColor;
        }
        inactiveIconColor = activeIconColor;

        int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeRes != 0)
        {
            inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarThemeRes), activeIconColor);
        }

        ImageView button = (ImageView)findViewById(R.id.play);
        if (button != null)
            button.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView)findViewById(R.id.pause);
        if (button != null)
            button.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(activeIconColor);
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(activeIconColor);

        button = (ImageView)findViewById(R.id.prev);
        if (button != null)
            button.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView)findViewById(R.id.next);
        if (button != null)
            button.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);

        // Mode indicators start in the inactive tint. updateShuffleIndicator and
        // updateRepeatIndicator recolour them to match the stored modes.
        button = (ImageView)findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView)findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(activeIconColor);
    }

    // Checks in order: storage mounted, playlist present, valid index with an item, not a live
    // stream, and not a ringtone on a device without telephony. Each failure shows its own toast.
    // On success SetRingtoneService gets the item, the playlist folder and the type, and it
    // reports back through the broadcasts SetRingtoneReceiver listens for.
    private void setRingtoneOrSound(int track, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                boolean validIndex = playlist.isValidIndex(track);
                AudioItem item = null;
                if (validIndex)
                    item = playlist.getItem(track);
                if (item != null)
                {
                    if (item.type.isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                }
                else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    // Moves the playlist's current index, then reads the item through the adapter, so recyclerView
    // must exist. Without an item or a service only the index changes. Otherwise the playlist is
    // handed to the service and a play intent carrying the index is started.
    private void playTrackAt(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem)adapter.getItem(position);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBarAndUi fetch fresh
            // now-playing text, because that method refreshes the title when trackTitleView is
            // null.
            trackTitleView = null;
            // Binds if needed, since playback was started by intent. If already bound, the UI is
            // refreshed at once, and otherwise onServiceConnected refreshes it.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, streamConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBarAndUi();
            }
        }
    }

    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    // Evaluates to "audio_event".
    private static String getAnalyticsEventName()
    {
        String eventName = "Audio".toLowerCase() + "_event";
        return eventName;
    }

    // Only the three RingtoneManager types used on this screen have names. Any other value throws
    // IllegalArgumentException.
    private String getRingtoneTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    // statusText is stored before the view lookup, so it is saved with instance state even when
    // the layout has no title view.
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    // Builds an empty playlist carrying this screen's id, the current modes and the owner class,
    // and parks it in the manager's static slot. It then sends EXPAND with the resource array ids,
    // the file name and a request to save after expanding. The spinner runs until a
    // PLAYLIST_EXPANDED or ERROR broadcast arrives.
    private void startPlaylistExpand()
    {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607201363_89764e7bed_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1607201363_89764e7bed/playlist_11";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Playlist loaded = builder.build();
        Audioplayer_1607201363_89764e7bed_PlaylistManager.setLoadedPlaylist(loaded);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607201363_89764e7bed_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607201363_89764e7bed_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607201363_89764e7bed_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607201363_89764e7bed_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    // Creates the adapter on first use, passing this activity as context and as both listeners,
    // and afterwards only swaps the playlist. It restores the saved scroll row, then applies any
    // pending auto-play once both a playlist and a service exist.
    private void refreshAdapter()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607201363_89764e7bed));
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence reads as isStopped() || (isPaused() && !samePlaylist). A service
                // paused on this same playlist is therefore not restarted. The pending markers are
                // cleared whether or not playback started.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else
            {
                if (autoPlayPending)
                {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                        playTrackAt(0);
                    autoPlayPending = false;
                }
            }
        }
    }

    // A named preferences file shared through its fixed name, holding shuffle and repeat modes.
    // Scroll row and player state go to the activity's own getPreferences file instead.
    private SharedPreferences getPreferences2()
    {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
    }

    // The stored lookup defaults to OFF when the key is absent. The playlist and service fallbacks
    // are therefore reached only when getPreferences2 returns null.
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    // valueOf throws for a name that is not a RepeatMode constant. Values are only ever written
    // from name() in setRepeatMode.
    private Playlist.RepeatMode loadRepeatMode()
    {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return mode;
    }

    // Reads the stored shuffle mode, defaulting to SEQUENTIAL when the key is absent. valueOf
    // throws for a name that is not a constant, and values are only written from name() in
    // setShuffleMode.
    private Playlist.ShuffleMode loadShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return mode;
    }

    // Scrolls back to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
    private void restoreScrollPosition()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    // Records the first fully visible row. -1, for example when no row is completely visible,
    // becomes 0. The playlist's player state and current index are stored alongside it. Nothing is
    // written before the layout manager exists.
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) position = 0;
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // True whenever the service holds a playlist that isSamePlaylist reports as this one, whatever
    // its playback state. Many callers use it to decide whether controls should drive the service
    // or only the local list.
    private boolean isCurrentPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // From Android 6.0 changing system sound settings needs the separate write-settings grant.
    // Earlier versions need no such grant.
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        return true;
    }

    // A missing telephony manager is treated as having telephony. Only PHONE_TYPE_NONE counts as
    // no phone.
    private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Only MEDIA_MOUNTED passes, so read-only or absent storage is rejected.
    private static boolean isExternalStorageMounted()
    {
        String extStorState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorState);
    }

    // Expands the refresh action view when the menu item exists. Before the menu is built it only
    // records the wish in refreshSpinning, and onCreateOptionsMenu starts the spinner then.
    private void startRefreshSpinner()
    {
        refreshSpinning = false;
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        else
        {
            refreshSpinning = true;
        }
    }

    private void stopRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    // Looks the seek bar up again on every call because onStop drops it. If the service holds this
    // playlist, the bar is enabled, its range set to the duration, position and times filled, the
    // progress updater started while playing and a seek listener installed. Otherwise the controls
    // are reset to an idle state.
    private void updateSeekBarAndUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        String title;
        if (seekBar != null)
        {
            if (audioService != null && isCurrentPlaylistPlaying())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed only when it is missing or still shows the no_track
                    // text, so an error message set by the receiver is not overwritten here.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    {
                        title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    String text = "0:00";
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        text = TimeFormatter.format(pos);
                    }
                    else
                        seekBar.setProgress(0);
                    setCurrentTimeText(text);
                    pos = audioService.getDuration();
                    if (pos != -1)
                        text = TimeFormatter.format(pos);
                    else
                        text = "0:00";
                    setTotalTimeText(text);
                    // repeat every second while playing
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                    seekBar.setProgress(0);
                // User drags seek the service only while it holds this playlist, but the time text
                // always follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isCurrentPlaylistPlaying())
                                audioService.seekTo(progress);
                            String text = TimeFormatter.format(progress);
                            setCurrentTimeText(text);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // no service, no playlist, simply reset UI
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                title = getString(R.string.no_track);
                setTrackTitle(title);
                stopTitleBlink();
                // Redraws the rows so that per-row playback state is cleared. recyclerView must
                // already exist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    // Parks the current playlist in the manager's static slot, then asks the manager to write it
    // to the playlist file. The resulting PLAYLIST_SAVED broadcast needs no action here.
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.action.SAVE", null, this, Audioplayer_1607201363_89764e7bed_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1607201363_89764e7bed_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    private void startTitleBlink()
    {
        if (blinkHandler != null)
            blinkHandler.start();
    }

    // Stops only when the view is known, so the time text is always left visible after stopping.
    private void stopTitleBlink()
    {
        if (blinkHandler != null && currentTimeView != null)
        {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // hands the given playlist to the audio service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // When matches reports that the service playlist differs from the activity's, the new
        // playlist is handed over only if isSamePlaylist says it is the same list. Its index is
        // then aimed at the service's current item. The service's own state is copied over in
        // every case where it has a playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // If the service's index no longer points at its current item, the item is
                    // searched in the new list by identity and then by uri. For example, index 3
                    // holding X while Y plays, with Y at 5 in the new list, gives index 5. Not
                    // found leaves the index unchanged.
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    if (serviceIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            serviceIndex = newPlaylist.indexOf(item);
                            if (serviceIndex == -1)
                                serviceIndex = newPlaylist.indexOfUri(item.uri);
                        }
                        else
                            serviceIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(serviceIndex))
                        newPlaylist.setCurrentIndex(serviceIndex);
                }
                newPlaylist.playerState = audioService.getState();
            }
            // Every setPlaylist call in this class is followed by resetting retryCount to 0.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    // Requires a bound cache service, a non-empty name and an existing file at the cached path.
    // The background sync task calls it for each cached entry.
    private boolean cacheFileExists(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1607201363_89764e7bed_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return helper.isReachable(this, "material");
    }

    // After the settings screen, the ringtone flow continues only if the grant is now present and
    // a complete request is pending. Otherwise the request is dropped. The result always reaches
    // the superclass as well.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionType != PENDING_REQUEST_PERMISSION_NONE &&
                    pendingPermissionTrack != PENDING_REQUEST_PERMISSION_NONE_INDEX)
                    requestAndSetRingtone(pendingPermissionType, pendingPermissionTrack);
            }
            else
            {
                pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
                pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Play hands the whole playlist to the service and starts at its current index. Prev and next
    // drive the service when it holds this playlist, and otherwise only move the local index and
    // redraw the list without playing. Shuffle toggles between its two modes.
    @Override
    public void onClick(View v)
    {
        if (v == null) return;
        switch (v.getId())
        {
        case R.id.play:
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int startAt = 0;
                if (playlist != null) startAt = playlist.getCurrentIndex();
                play.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", startAt);
                play.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                startService(play);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
            break;
        case R.id.pause:
            if (audioService != null)
            {
                Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pause);
            }
            break;
        case R.id.stop:
            if (audioService != null)
            {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
            break;
        case R.id.prev:
            if (isCurrentPlaylistPlaying())
            {
                Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prev);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case R.id.next:
            if (isCurrentPlaylistPlaying())
            {
                Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(next);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case R.id.indicator_shuffle:
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            break;
        case R.id.indicator_repeat:
            // Each tap advances the repeat cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
            // a toast for the new mode.
            switch (getRepeatMode())
            {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
            break;
        }
    }

    // The menu item id carries the playlist position and the group id selects the action. Groups 1
    // to 4 and 6 come from onCreateItemContextMenu. An id of -1 or an unknown group goes to the
    // superclass.
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);

        boolean handled = true;
        AudioItem clickedItem;

        switch (item.getGroupId())
        {
            // For each sound type the write-settings grant is obtained first and storage
            // permission second. Both paths end in setRingtoneOrSound.
            case 1: // ringtone
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                        requestAndSetRingtone(PENDING_REQUEST_PERMISSIONS_RINGTONE, position);
                    else
                        requestWriteSettingsAndSet(PENDING_REQUEST_PERMISSIONS_RINGTONE, position);
                }
                break;
            case 2: // notification sound
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                        requestAndSetRingtone(PENDING_REQUEST_PERMISSIONS_NOTIFICATION, position);
                    else
                        requestWriteSettingsAndSet(PENDING_REQUEST_PERMISSIONS_NOTIFICATION, position);
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                        requestAndSetRingtone(PENDING_REQUEST_PERMISSIONS_ALARM, position);
                    else
                        requestWriteSettingsAndSet(PENDING_REQUEST_PERMISSIONS_ALARM, position);
                }
                break;
            case 4: // share
                if (shareEnabled)
                {
                    Intent sendIntent = null;
                    if (playlist != null)
                    {
                        clickedItem = playlist.getItem(position);
                        if (clickedItem != null)
                        {
                            // Shares the item's now-playing text as plain text. The app-name
                            // sentence is the fallback for an empty result.
                            String stuff = getNowPlayingText(clickedItem);
                            if (stuff.length() == 0)
                                stuff = getString(R.string.listening_to, AppHelper.getAppName(this, lastPosition));
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, stuff);
                        }
                        else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            case 6: // track info
                if (playlist != null)
                {
                    clickedItem = playlist.getItem(position);
                    if (clickedItem != null)
                    {
                        // pendingItem must be set before showDialog because onPrepareDialog reads
                        // it to start the fetch.
                        pendingItem = clickedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Downloads a non-live track and plays it when finished. The play PendingIntent
            // carries the index, playlist id, manager prefix, title and a nested PendingIntent
            // that reloads the playlist. Each PendingIntent gets its own RequestCodes.next() code.
            // The work goes straight to the bound cache service, or through a DOWNLOAD intent with
            // AUTOPLAY when unbound.
            case 11:
                if (playlist != null)
                {
                    clickedItem = playlist.getItem(position);
                    if (clickedItem != null && clickedItem.isDownloadable() && !clickedItem.type.isLiveStream())
                    {
                        int code = RequestCodes.next();
                        String title = clickedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                        if (playlist != null)
                            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", playlist.id);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607201363_89764e7bed_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
                        Intent loadIntent = Audioplayer_1607201363_89764e7bed_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, code, playIntent, 0);
                        if (playPendingIntent != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(clickedItem.uri, false, true, playPendingIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri = clickedItem.uri;
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", fromUri);
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Queues a download of a non-live track without auto-play, through the bound cache
            // service or an intent when unbound.
            case 12:
                if (playlist != null)
                {
                    clickedItem = playlist.getItem(position);
                    if (clickedItem != null && clickedItem.isDownloadable() && !clickedItem.type.isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.queueDownload(clickedItem.uri);
                        }
                        else
                        {
                            Intent enqueueIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            enqueueIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", clickedItem.uri);
                            enqueueIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
                            startService(enqueueIntent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service. Without one the selection does nothing.
            case 13:
                if (playlist != null && cacheService != null)
                {
                    clickedItem = playlist.getItem(position);
                    if (clickedItem != null)
                    {
                        cacheService.cancelDownload(clickedItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the service holds this playlist and the position is
            // valid. They affect whatever the service is playing, not necessarily the selected
            // row.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            // Rewinds to the start. When the service holds this playlist it seeks to 0 and resets
            // the cached position. Otherwise only the cached position is reset, which needs a
            // bound cache service. The list redraws only if something changed.
            case 18:
                boolean selectionChanged = false;
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position))
                    {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setPosition(playlist.getUri(position), 0);
                        selectionChanged = true;
                    }
                    else
                    {
                        if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getUri(position), 0);
                            selectionChanged = true;
                        }
                    }
                    if (selectionChanged)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the item's cached file directly when the cache service is bound, or through
            // a DELETE intent to it otherwise.
            case 19:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        if (cacheService == null)
                        {
                            Intent deleteIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item2.uri);
                            startService(deleteIntent);
                        }
                        else
                        {
                            cacheService.deleteCachedFile(item2.uri);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    // Builds the screen in a fixed order: toolbar title, inflated controls, button listeners,
    // list, restored instance state, auto-play request, then the playlist. The playlist is built
    // at once, loaded, or left to a manager operation already in progress.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        int titleResId = R.string.Audioplayer_1607201363_89764e7bed_activity_title;
        setToolbarTitle(titleResId);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout file instead of
            // being given a new one.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflatedView = musicControlsStub.inflate();
            if (inflatedView == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        // The layout must contain the list. recyclerView is dereferenced here and by several
        // methods without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the recyclerview
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (lastPosition == -1)
            lastPosition = AppHelper.getThemeColor(this);

        // Notes whether a track-info fetch was interrupted by recreation. Such a case, like an
        // open info dialog, forces a fresh playlist load.
        boolean awaitingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            awaitingTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent sourceIntent = getIntent();
        // The intent's auto-play request is honoured only on a fresh start, so recreation after
        // rotation does not start the track again.
        if (sourceIntent != null && savedInstanceState == null)
        {
            autoPlayTrack = sourceIntent.getIntExtra("AutoPlayTrack", -1);
            sourceIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle, a playlist that needs no expansion is built straight from the
        // resource arrays. An expandable one is loaded asynchronously.
        if (!Audioplayer_1607201363_89764e7bed_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201363_89764e7bed_track_types, R.array.Audioplayer_1607201363_89764e7bed_track_files);
            if (!playlistExpandable)
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1607201363_89764e7bed/playlist_11";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1607201363_89764e7bed_track_files, R.array.Audioplayer_1607201363_89764e7bed_track_titles, R.array.Audioplayer_1607201363_89764e7bed_track_descriptions, R.array.Audioplayer_1607201363_89764e7bed_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
            else
            {
                refreshAvailable = true;
                // A maximum age of 0 is passed while a track-info dialog is open or awaited, and
                // the one-day limit otherwise.
                startPlaylistLoad(!showingTrackInfo && !awaitingTrackInfo ? PLAYLIST_EXPIRATION : 0L);
            }
        }
        else
        {
            // While the manager is busy, only the flags are set. Its result arrives by broadcast
            // once onStart has registered the receiver, and an expansion in progress gets the
            // spinner.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201363_89764e7bed_track_types, R.array.Audioplayer_1607201363_89764e7bed_track_files);
                refreshAvailable = playlistExpandable;
            }
            if (Audioplayer_1607201363_89764e7bed_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
        // Uses the early colour derivation because the toolbar swatch is not ready yet.
        // onToolbarSwatchReady recolours later.
        applyThemeColors(-1);
    }

    // The info dialog keeps its inflated view in trackInfoView for onPrepareDialog, and both OK
    // and cancel clear showingTrackInfo. Cancelling the progress dialog cancels the running fetch
    // and discards the dialog, but only when a task exists.
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_SHOW_TRACK_INFO:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final android.support.v7.app.AlertDialog.Builder builder2 = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder2.setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (infoTask != null)
                        {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // Pins the share item to the toolbar with its icon, or removes it. The refresh item is kept
    // only when refreshAvailable, and a spinner requested earlier starts now that the item exists.
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if (refreshAvailable)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                startRefreshSpinner();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    // Cancels any info fetch and drops the service reference. Unbinding has already happened in
    // onStop.
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    // Repeat choices count as handled only when a playlist exists. Refresh saves the scroll row
    // before expanding so that refreshAdapter can restore it. Unhandled items reach the
    // superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;
        switch (item.getItemId())
        {
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                consumed = true;
            }
            break;
        case R.id.refresh:
        {
            saveScrollPosition();
            startPlaylistExpand();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            consumed = true;
            break;
        }
        case R.id.goto_current_track:
        {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            consumed = true;
            break;
        }
        case R.id.stop:
        {
            if (audioService != null)
            {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
            consumed = true;
            break;
        }
        // Prefers the service's now-playing text plus the item uri when it has a track. It falls
        // back to the local playlist's current item, then to the app-name sentence.
        case R.id.share:
        {
            String stuff = "";
            if (audioService != null && audioService.hasTrack())
            {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    stuff = getString(R.string.listening_to, title);
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.hasUrl())
                {
                    if (stuff.length() > 0)
                        stuff += " ";
                    stuff += audioItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                AudioItem item2 = playlist.getCurrentItem();
                stuff = getNowPlayingText(item2);
            }
            if (stuff.length() == 0)
                stuff = getString(R.string.listening_to, AppHelper.getAppName(this, lastPosition));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, stuff);
            startActivity(sendIntent);
            consumed = true;
            break;
        }
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    // Saves the list position and player state every time the screen leaves the foreground.
    @Override
    public void onPause()
    {
        super.onPause();
        saveScrollPosition();
        retainedInstance = false;
    }

    // For the info dialog, each optional section's heading, divider and text are shown or hidden
    // together by whether its field is non-empty. For the progress dialog, preparing it starts the
    // fetch that fits the pending item.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        String title;
        switch (id)
        {
            case DIALOG_SHOW_TRACK_INFO:
            {
                // A stale managed dialog restored while no info is meant to show is left unfilled.
                if (!showingTrackInfo || trackInfoView == null) return;
                boolean empty;
                View hdr;
                View line;

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // An empty or null title shows the track_has_no_title string instead.
                    empty = trackInfoTitle == null || trackInfoTitle.length() == 0;
                    title = empty ? getString(R.string.track_has_no_title) : trackInfoTitle;
                    textView.setText(title);
                }

                hdr = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (hdr != null) hdr.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (hdr != null) hdr.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                hdr = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (hdr != null) hdr.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (hdr != null) hdr.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                hdr = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (hdr != null) hdr.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (hdr != null) hdr.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                hdr = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (hdr != null) hdr.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (hdr != null) hdr.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                hdr = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (hdr != null) hdr.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so the saved offset applies after the text has been laid out.
                            // Scrolling before layout would have no effect.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (hdr != null) hdr.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                // Live streams use the metadata task unless their uri matches lastBadHtml, in
                // which case the title-only dialog shows directly. Other items use a tag-reading
                // task on an asset or a URL.
                if (pendingItem != null)
                {
                    final AudioItem item = pendingItem;
                    if (item.type.isLiveStream())
                    {
                        if (hasNewHtml(item.uri))
                        {
                            pendingItem = item;
                            // The stream task's result goes through showTrackInfoDialog, which
                            // posts the dialog work to the main thread.
                            final StreamInfoTask.LoadListener listener = new StreamInfoTask.LoadListener()
                            {
                                @Override
                                public void onLoaded(StreamMetadata metadata)
                                {
                                    showTrackInfoDialog(item, metadata);
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            infoTask = streamTask;
                            streamTask.execute(item.uri);
                        }
                        else
                            showTrackInfoDialog(item, StreamMetadata.empty());
                    }
                    else
                    {
                        pendingItem = item;
                        // Fills the dialog fields from the tags, falling back to the item's title
                        // when the tag title is empty. The stream-statistics section is blanked
                        // because tags carry none.
                        final TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
                        {
                            @Override
                            public void onTrackInfo(String title, String artist, String album, String year)
                            {
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                trackInfoArtist = artist;
                                trackInfoAlbum = album;
                                trackInfoYear = year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_SHOW_TRACK_INFO);
                            }
                        };
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            infoTask = assetTask;
                            try
                            {
                                // Asset paths are relative to the playlist folder when it is set.
                                // For example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
                                String path = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder))
                                    path = folder + "/" + path;
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                assetTask.execute(afd);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (mainHandler != null)
                                {
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showTrackInfoDialog(item, StreamMetadata.empty());
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            UrlInfoTask urlTask = new UrlInfoTask(listener);
                            infoTask = urlTask;
                            urlTask.execute(item.uri);
                        }
                    }
                }
                else
                {
                    // Without a pending item, for example after recreation once the fetch
                    // finished, the progress dialog is discarded.
                    if (mainHandler != null)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    // Checks the radio entries matching the stored modes. For example, SEQUENTIAL checks
    // shuffle_mode_off, and ONE_TRACK checks repeat_mode_single.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem, offItem, item;
        SubMenu submenu;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        int offItemId;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            submenu = item.getSubMenu();
            if (submenu != null)
            {
                shuffleMode = getShuffleMode();
                offItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                shuffleItem = submenu.findItem(offItemId);
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            submenu = item.getSubMenu();
            if (submenu != null)
            {
                repeatMode = getRepeatMode();
                offItemId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        offItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        offItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                offItem = submenu.findItem(offItemId);
                if (offItem != null)
                    offItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // The request code is the sound type recorded in requestAndSetRingtone. A grant applies it to
    // the stored track, and a denial or an empty result, which happens when the request is
    // interrupted, does nothing. The pending values are cleared afterwards in every branch.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PENDING_REQUEST_PERMISSIONS_RINGTONE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PENDING_REQUEST_PERMISSIONS_NOTIFICATION:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PENDING_REQUEST_PERMISSIONS_ALARM:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = PENDING_REQUEST_PERMISSION_NONE;
        pendingPermissionTrack = PENDING_REQUEST_PERMISSION_NONE_INDEX;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    // Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
    // expansion, SAVED triggers a load with the one-day limit, and any other status does nothing.
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1607201363_89764e7bed_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                startPlaylistExpand();
            else if (status == PlaylistStatus.SAVED)
                startPlaylistLoad(PLAYLIST_EXPIRATION);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Set only here, on the configuration-change path, and cleared again in onPause.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // Saves the pending info item so that a recreated activity repeats the fetch. The dialog's
    // scroll offset is read from the live view only while the info dialog is showing. Otherwise
    // the previous trackInfoScrollY is left unsaved and restores as 0.
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            // Save the scroll position of the track info dialog
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Binds the playback and cache services only when neither binding is done nor in progress.
    // Each of the three local receivers is registered only when absent. The UI is then refreshed
    // from whatever service state is already known.
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(startIntent, streamConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        updateSeekBarAndUi();
    }

    // Mirrors onStart. The playlist is saved only when expandable and the manager is not already
    // saving or expanding. Both services are unbound when either flag is set, and the cached title
    // view and seek bar are dropped so they are looked up afresh.
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1607201363_89764e7bed_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding)
        {
            unbindService(streamConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    // A status bar colour of -1 leaves the controls background unchanged. The swatch then
    // recolours the icons, and a swatch of -1 repeats the theme-based derivation.
    @Override
    protected void onToolbarSwatchReady(int statusBarColor, int swatchColor)
    {
        if (statusBarColor != -1)
        {
            toolbarColor = statusBarColor;
            LinearLayout audioControls = (LinearLayout)findViewById(R.id.music_controls);
            if (audioControls != null)
                audioControls.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(swatchColor);
    }

    // Negative positions are ignored. Any other position plays that row.
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
            return;
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // Menu item ids are the row position and group ids match the cases in onContextItemSelected.
    // Track info is offered only for an existing item, and the ringtone entry only on devices with
    // telephony.
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    // Registered in onStart for the ringtone service's two result actions. Its handler only
    // matches the action.
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action) || "com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action))
            {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    // Ignores every broadcast unless the service holds this screen's playlist. State changes reset
    // or refresh the controls and redraw the list. Position updates move the cached seek bar, text
    // changes update the title, and errors put the message in the title.
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying())
                return;
            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Stopped clears progress and time and shows play. It blanks the title unless
                    // the title already reads no_track.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Preparing:
                        if (audioService != null)
                        {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateSeekBarAndUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Paused shows the play button and blinks the time text until playback resumes
                    // or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action))
            {
                // Uses only the cached seek bar, which is null after onStop until
                // updateSeekBarAndUi looks it up again.
                if (seekBar != null)
                {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String temp = TimeFormatter.format(seekPos);
                    setCurrentTimeText(temp);
                }
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While the service is stopped and the title shows
                // something else, the title is blanked instead.
                if (title == null || title.length() == 0)
                    title = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    title = "";
                setTrackTitle(title);
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Applies playlist manager results. A loaded or expanded playlist replaces the local one,
    // takes the stored modes, is reconciled with the service and redrawn. A playlist that was not
    // loaded triggers expansion, and an expansion error stops the spinner.
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean usePlaylistFromService = false;
            if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the local playlist is replaced, so it compares the service's
                // playlist with the previous local one, and a service without a playlist also
                // qualifies.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    usePlaylistFromService = true;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1607201363_89764e7bed_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    // The loaded playlist is written back at once, with the stored modes and the
                    // reconciled index.
                    savePlaylist();
                    if (usePlaylistFromService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBarAndUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startTitleBlink();
                }
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                startPlaylistExpand();
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // As with a load, this is decided against the previous local playlist. No save
                // follows because the expand request asked the manager to save after expanding.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    usePlaylistFromService = true;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1607201363_89764e7bed_PlaylistManager.getLoadedPlaylist();
                boolean loaded = loadedPlaylist != null;
                if (loaded)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    if (usePlaylistFromService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshSpinner();
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201363_89764e7bed.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING needs handling, and it stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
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

    // Reconciles each playlist entry's cache record with the files on disk and, when the playback
    // service is known, with its playback state. It returns whether any record changed, and
    // onPostExecute redraws the list only in that case.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        Audioplayer_1607201363_89764e7bed activity;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean updated = false;
            final Playlist playlist = activity.playlist;
            if (playlist != null && activity.cacheService != null)
            {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                final AudioService service = activity.audioService;
                if (service != null)
                {
                    boolean samePlaylist = playlist.isSamePlaylist(service.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for its
                    // item, and isCurrentTrack is also paired with samePlaylist below.
                    AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int position = 0; position < size; ++position)
                    {
                        if (isCancelled())
                            break;
                        AudioItem item = playlist.getItem(position);
                        if (item == null)
                            continue;
                        String url = item.uri;
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        if (activity.cacheService.contains(url))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            // An entry flagged as cached loses the flag when caching is disabled
                            // or its file is gone.
                            if (cacheItem.cached)
                            {
                                if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName)))
                                {
                                    activity.cacheService.setStatus(url, false);
                                    updated = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName))
                                    activity.cacheService.setStatus(url, true);
                                else
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                updated = true;
                            }
                            // Reads the state from the cacheItem fetched above, which may predate
                            // the setStatus calls just made.
                            CacheItem.CacheState currentState = cacheItem.state;
                            // With auto-download on, queued entries are queued again, but only for
                            // downloadable, non-live items.
                            if (queueEnabled && currentState == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                    activity.cacheService.queueDownload(item.uri);
                            }
                            else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING)
                            {
                                if (!samePlaylist || !isCurrentTrack)
                                {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current track gets STREAMING or PLAYING while playing, or PAUSED
                        // while paused. A stopped service leaves its record unchanged.
                        if (samePlaylist && isCurrentTrack)
                        {
                            if (service.isPlaying())
                            {
                                if (service.isStreaming())
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                else
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                updated = true;
                            }
                            else if (service.isPaused())
                            {
                                activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the disk reconciliation runs, and no playback states
                    // are touched.
                    int size = playlist.size();
                    for (int position = 0; position < size; ++position)
                    {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(position);
                        if (item == null)
                            continue;
                        String url = item.uri;
                        if (activity.cacheService.contains(url))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            if (cacheItem.cached)
                            {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName))
                                    continue;
                                activity.cacheService.setStatus(url, false);
                            }
                            else
                            {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName))
                                    activity.cacheService.setStatus(url, true);
                                else
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                            }
                            updated = true;
                        }
                    }
                }
            }
            return updated;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * A cancelled task, or one whose activity has lost its list, does not touch the UI.
         */
        @Override
        protected final void onPostExecute(Boolean stateChanged)
        {
            if (!isCancelled() && stateChanged && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
