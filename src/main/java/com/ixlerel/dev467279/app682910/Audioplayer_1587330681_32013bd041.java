/*
 * Shows a fixed playlist of audio tracks with transport controls, and drives playback by binding
 * to AudioService while AudioCacheService keeps per-track download state. onCreate either builds
 * the playlist straight from resource arrays or asks the playlist manager service to load or
 * expand it; PlaylistManagerReceiver then swaps in the result, hands it to the audio service and
 * rebinds the list adapter. Both services are bound and three local broadcast receivers are
 * registered in onStart, and all of it is undone in onStop. Playback broadcasts update the seek
 * bar, time labels, title and play/pause buttons, but only while the service holds this activity's
 * playlist. Shuffle and repeat modes are stored in shared preferences and override whatever a
 * playlist carries. Context menu actions set ringtones through a chain of permission prompts,
 * manage cached downloads and open a track info dialog.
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
import android.support.v7.app.AlertDialog;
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
 * Receives the clicks of the control buttons and the adapter's row clicks and row context menus,
 * so every user action on the list or the controls enters through this class's own callbacks.
 */
public class Audioplayer_1587330681_32013bd041 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    private static boolean sAutoStart = true;
    /**
     * Shared by all instances; isParentReachable asks it whether a parent screen can be reached
     * for the "material" key.
     */
    private static AndromoActivity.ParentChecker sParentChecker = new AndromoActivity.ParentChecker();
    /**
     * True while the track info dialog (id 2) is meant to be on screen. It is saved with the
     * instance state so the dialog comes back after recreation, and it is cleared by the dialog's
     * OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * These texts feed the sections of the track info dialog in onPrepareDialog; any section whose
     * text is null or empty is hidden along with its heading and divider.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) shows. It is cleared when
     * a result arrives or the lookup is cancelled, and it is saved under "GettingTrackInfo" so an
     * interrupted lookup restarts after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running lookup, kept so the progress dialog's cancel handler and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the live scroll
     * view, onPrepareDialog reapplies it, and it is reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * Uri of the last live stream whose metadata lookup returned null. It is written from the
     * lookup callback, hence volatile, and makes later requests for the same uri skip the lookup
     * and show empty metadata.
     */
    volatile String lastBadHtml;
    /**
     * -1 means not resolved yet; onCreate fills it from the app theme, and it is passed to
     * AppHelper.getAppName when share text falls back to the app name.
     */
    int accentColor = -1;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int toolbarColor;
    private Toast toast = null;
    /**
     * Starting tint for the shuffle and repeat indicators; applyThemeColors replaces it once
     * toolbar colours are known.
     */
    private int inactiveColor = -536870913;
    private ImageButton pauseButton;
    private ImageButton playButton;
    /**
     * Connection to the playback service. Its connect callback reconciles this activity's playlist
     * with the one the service already holds before anything is played.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service is read from its reference,
            // which can yield null, so every use below checks audioService first.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            if (audioService != null) {
                // When the service is paused on this playlist, the blinking of the current time is
                // stopped right after the UI refresh, which may have started it.
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused && timeBlinker != null) {
                        timeBlinker.stop();
                    }
                }
            }

            // A service with no playlist or an empty one is given this one. If it already holds
            // the same playlist, its instance is adopted so the current index and player state
            // come from the service, and the adapter is pointed at it. A different playlist in the
            // service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // autoPlayTrack comes from the launching intent and is consumed here once, reset
                // to -1 so a later reconnect does not start the track again; shouldRefreshList
                // instead starts track 0.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    shouldRefreshList = false;
                } else if (shouldRefreshList) {
                    playTrack(0);
                    shouldRefreshList = false;
                }
            }

            // The indicators are redrawn now that the service exists, since getShuffleMode and
            // getRepeatMode fall back to it when no preference is available.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the audioService reference stays set until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. Once bound it merges entries from the shared cache file
     * into this activity's own cache file, switches to that file, and starts PlaylistCacheTask to
     * reconcile the list's cache states.
     */
    private ServiceConnection mCacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            isCacheBound = true;

            // The merge runs before the switch, and the cache task is started only after both
            // calls.
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.switchCacheFile("Audioplayer_1587330681_32013bd041_cache.dat");
            cacheTask = new PlaylistCacheTask();
            // The task reads everything through this field, so it must be set before execute.
            cacheTask.activity = Audioplayer_1587330681_32013bd041.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            isCacheBound = false;
            cacheHolder = null;
        }
    };
    private LocalBroadcastManager broadcastManager;
    private View trackInfoView;
    private boolean playlistExpandable;
    private CacheSession cacheHolder;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    private final Handler handler = new Handler();
    private boolean progressRunning;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private int activeColor = -536870913;
    private boolean serviceBound = false;
    private boolean retainingConfig;
    private boolean isCacheBound;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionVisible = true;
    private boolean timeBlinkVisible = false;
    private String statusText;
    private boolean shouldRefreshList;
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;
    private int rotation = -1;
    private int autoPlayTrack = -1;
    private boolean bindingInProgress = false;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private PlaylistCacheTask cacheTask;

    /**
     * Each run flips the current-time label between visible and invisible; timeBlinkVisible holds
     * the state the next run applies.
     */
    private BlinkController timeBlinker = new BlinkController(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Polls the service for the playback position and shows it. A position of -1 means none is
     * known, shown as "0:00". It reposts itself one second later only while the service reports
     * playing, so the loop ends on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Checked after the update, so the last position before a pause is still
                    // displayed.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text as "title (artist, album, year)", skipping empty parts and then appending
     * the uri when the item has a URL. For example, title "Song" with album "A" and year "1999"
     * gives "Song (A, 1999)". With no title only the uri is used, and the result always goes
     * through the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null && item.title != null && item.title.length() > 0) {
            String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // The parentheses appear only when at least one of artist, album or year is non-empty;
            // otherwise the bare title is used.
            if (hasArtist || hasAlbum || hasYear) {
                text = title + " (";
                if (hasArtist) {
                    text += artist;
                    if (hasAlbum) text += ", " + album;
                    if (hasYear) text += ", " + year;
                } else if (hasAlbum) {
                    text += album;
                    if (hasYear) text += ", " + year;
                } else if (hasYear) {
                    text += year;
                }
                text += ")";
            } else {
                text = title;
            }

            if (item.hasUrl()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.uri;
            }
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            text = item.uri;
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Called from the stream lookup callback. It clears the task and pending item at once, then
     * posts the dialog work to the handler, which was created with the activity and so runs it on
     * the main thread.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            // The progress dialog is removed before the info dialog is shown, so the two never
            // appear together.
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. For non-empty metadata the title becomes the item
     * title, two line breaks and the current song title when there is one. The status text lists
     * online or offline, current and unique listeners, peak, maximum and bitrate, one per line.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcastText;
        // Compared by reference with StreamMetadata.empty(), so only that exact instance counts as
        // empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + separator + separator + metadata.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        } else {
            // Without metadata the status section stays empty and is hidden by onPrepareDialog.
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared so stale tag values from an earlier file track do not
        // show for a stream.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True only for a non-null uri that is not the last uri whose lookup failed; a null uri gives
     * false.
     */
    private boolean differsFromLastBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Dispatches the control bar buttons by view id; every action that touches playback goes to
     * the service as an intent through startService.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;

        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // Play replaces whatever playlist the service holds with this one, resets its
                // retry count, then sends the play action with the current index, or 0 when there
                // is no playlist.
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                // The intent targets the bound service's own class with the action name it
                // supplies.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                startService(playIntent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (viewId == R.id.prev) {
            // With the service on this playlist, previous is sent to the service. Otherwise only
            // the local cursor moves and the list is redrawn, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                // Go to the previous track in the non-playing playlist
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                // Go to the next track in the non-playing playlist
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between the two modes; setShuffleMode applies, stores and announces
            // the change.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF with each click.
            Playlist.RepeatMode repeatMode = getRepeatMode();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding so the reloaded list can scroll back
                // to it.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.share:
                String nowPlaying = "";
                // The service branch applies whenever the service has a track, whichever playlist
                // it belongs to. The no_track placeholder is not treated as a title, and the
                // current item's uri is appended when it has a URL.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                }

                // Falls back to a line naming the app when no text was found.
                if (nowPlaying.length() == 0) {
                    // No track title available, use default text
                    nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                handled = true;
                break;

            // Menu selections apply the mode without a toast, since the message is null.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // The repeat entries count as handled only when a playlist exists, although
            // setRepeatMode would still update the service.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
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

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Negative positions, such as a click on a row no longer bound, are ignored; any other
     * position is played and counted as handled.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry carries the row position as its item id and the action as its group id;
     * onContextItemSelected reads both back. Nothing is added for an invalid position.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a telephony radio, as checked by hasTelephonyRadio.
            if (ringtoneMenuEnabled && hasTelephonyRadio()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles both this activity's entries and further group ids for download and playback
     * actions; the item id is the playlist index, and -1 goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // Ringtone
                if (!ringtoneMenuEnabled) {
                    break;
                }
                // The ringtone, notification and alarm entries first need permission to write
                // system settings. Without it the settings screen is shown, and the flow resumes
                // in onActivityResult; with it the storage permission is checked next.
                if (!canWriteSettings()) {
                    requestWriteSettingsPermission(1, index);
                    break;
                }
                checkPermissionThenSet(1, index);
                break;

            case 2: // Notification sound
                if (!notificationMenuEnabled) {
                    break;
                }
                if (!canWriteSettings()) {
                    requestWriteSettingsPermission(2, index);
                    break;
                }
                checkPermissionThenSet(2, index);
                break;

            case 3: // Alarm sound
                if (!alarmMenuEnabled) {
                    break;
                }
                if (!canWriteSettings()) {
                    requestWriteSettingsPermission(3, index);
                    break;
                }
                checkPermissionThenSet(3, index);
                break;

            case 4: // Share
                if (!shareMenuEnabled) {
                    break;
                }

                Intent shareIntent = null;

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        String nowPlaying = getNowPlayingText(audioItem);
                        if (nowPlaying.length() == 0) {
                            // No track title available, use default text
                            nowPlaying = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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

            // Download and play builds a play intent for this track and attaches a pending intent
            // that reloads the saved playlist. That play intent is wrapped in a pending intent the
            // cache service fires after the download. Live streams and non-downloadable items are
            // ignored without a message.
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each pending intent gets a fresh request code from RequestCodes.next, so
                        // the two created here do not match each other.
                        int requestCode = RequestCodes.next();
                        Intent autoPlayIntent = createPlayIntent(playlist, index, audioItem.title);
                        Intent autoLoadIntent = Audioplayer_1587330681_32013bd041_PlaylistManager.loadIntent(this, "Audioplayer_1587330681_32013bd041_playlist.json");
                        autoPlayIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), autoLoadIntent, 0));
                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
                        if (autoPlayPendingIntent != null) {
                            // A bound cache service is called directly; otherwise the download is
                            // requested by starting the cache service with the DOWNLOAD action and
                            // the same extras.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, autoPlayPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                                startService(downloadIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Queue download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Queues without autoplay; the fallback intent sets AUTOPLAY false and
                        // carries no pending intent.
                        if (cacheService != null) {
                            cacheService.queueDownload(audioItem.uri);
                        } else {
                            Intent downLoadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downLoadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                            downLoadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false); // Just queue it
                            startService(downLoadIntent);
                        }
                    }
                }
                break;

            case 13: // Cancel download
                // Cancelling needs the bound cache service; there is no intent fallback for it.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Deletion falls back to starting the cache service with the DELETE action when it is
            // not bound.
            case 19: // Delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent downLoadIntent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            downLoadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", audioItem.uri);
                            startService(downLoadIntent);
                        }
                    }
                }
                break;

            // Both group ids play the chosen row through playTrack.
            case 14:
            case 15: // Play
                playTrack(index);

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 16: // Pause
                // Pause and stop act only when the service holds this playlist and the index is
                // valid. The intents carry no index, so they affect whatever the service is
                // playing.
                boolean canPause = false;
                if (audioService != null && playlist != null) {
                    canPause = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index);
                }
                if (!canPause) {
                    break;
                }
                // Retry count and auto resume are reset before the pause so the service does not
                // resume by itself.
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
                break;

            case 17: // Stop
                boolean canStop = false;
                if (audioService != null && playlist != null) {
                    canStop = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index);
                }
                if (!canStop) {
                    break;
                }
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
                break;

            case 18: // Replay
                // Replay seeks the service to 0 when it holds this playlist. In either case it
                // stores position 0 in the cache service for the track's uri, then redraws the
                // list so rows show the reset position.
                if (audioService != null && playlist != null) {
                    boolean hasChanged = false;
                    boolean canPlay = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index);
                    if (canPlay) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                        }
                        hasChanged = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        hasChanged = true;
                    }
                    if (hasChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // The item is stashed and the progress dialog shown; onPrepareDialog for that dialog
            // starts the lookup for the stashed item.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group returns true, even when its branch did nothing, for example an
        // action that is switched off.
        return true;
    }

    /**
     * Tints the control bar. A text colour of -1 means it is derived from the toolbar theme's
     * background; if that attribute is missing, activeColor keeps its previous value. Buttons,
     * title and time labels get activeColor; the shuffle and repeat indicators get inactiveColor,
     * which their update methods later retint by mode.
     */
    private void applyThemeColors(int textColor) {
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
                activeColor = textColor;
            }
        } else {
            activeColor = textColor;
        }

        // inactiveColor starts equal to activeColor and becomes the theme's secondary colour only
        // when a toolbar theme resolves.
        inactiveColor = activeColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, toolbarTheme), activeColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(activeColor);
        }
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(activeColor);
        }
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; with no
     * TelephonyManager at all it returns true.
     */
    private boolean hasTelephonyRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Below API 23 there is no runtime grant for writing system settings, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected boolean isParentReachable() {
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
     * Always yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587330681_32013bd041_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Named preferences file that holds the shuffle and repeat modes. It is separate from
     * getPreferences, which stores the list position in a file private to this activity class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference wins. Because loadRepeatMode supplies OFF when nothing is stored, the
     * playlist and service fallbacks apply only if no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode rm = loadRepeatMode();

        if (rm == null) {
            if (playlist != null) {
                rm = playlist.repeatMode;
            } else if (audioService != null) {
                rm = audioService.getRepeatMode();
            } else {
                rm = Playlist.RepeatMode.OFF;
            }
        }

        return rm;
    }

    /**
     * As with repeat mode: the stored value, with SEQUENTIAL as default, decides, unless no
     * preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode sm = loadShuffleMode();

        if (sm == null) {
            if (playlist != null) {
                sm = playlist.shuffleMode;
            } else if (audioService != null) {
                sm = audioService.getShuffleMode();
            } else {
                sm = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return sm;
    }

    /**
     * Looks up the label once and keeps it; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For expandable playlists, returning to the activity refreshes ads and reloads the list by
     * the manager's status. EXPANDED expands again, and SAVED loads the saved file with a maximum
     * age of 86,400,000 ms, that is 24 hours.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus listStatus = Audioplayer_1587330681_32013bd041_PlaylistManager.readStatus(this);
            if (listStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (listStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saving here keeps the scroll position and current track even if the activity is not
     * restarted.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Undoes what onStart set up: saves an expandable playlist unless a save is already running,
     * cancels the cache task, unbinds both services, and unregisters the receivers.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1587330681_32013bd041_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both services are bound together in onStart, so they are unbound together; the flags are
        // reset so the next onStart binds again.
        if (serviceBound || bindingInProgress) {
            unbindService(mServiceConnection);
            unbindService(mCacheServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        // Receivers are nulled after unregistering so onStart's null checks register fresh ones.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing these forces a fresh lookup later. While seekBar is null, the progress poller
        // and the position broadcast leave it alone.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Binds the audio service with a START intent and the cache service, once. bindingInProgress
     * stays set until onStop so a second onStart or playTrack does not bind again before the
     * connection arrives. It also registers the local receivers and draws the initial playback
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Recheck player type
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent startIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
            bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), mCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered at most once between onStart and onStop, and it listens on
        // the in-process LocalBroadcastManager only.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the service connects this shows the disconnected state: disabled seek bar, zero
        // times and the no_track title.
        updatePlaybackUi();
    }

    /**
     * Stores track info dialog state, refresh state and the status text under keys that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is left out and onCreate defaults it to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // A refresh animation that could not start yet because the menu was not built is
        // remembered under this key.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says playing and
     * the service holds this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Second permission step for setting a sound. The group id and index are stored first because
     * the storage permission answer arrives later in onRequestPermissionsResult. The group id
     * doubles as the permission request code, 1 to 3.
     */
    private void checkPermissionThenSet(final int requestCode, final int index) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = index;
        // Without the storage permission, a rationale dialog is shown first when the platform asks
        // for one; otherwise the request goes out directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The listener runs later, so it reads the stored request code
                                // rather than the parameter.
                                ActivityCompat.requestPermissions(Audioplayer_1587330681_32013bd041.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // With permission granted the sound is set at once. Group 3 (alarm) is passed as type
            // 4, the value getRingtoneTypeName maps to the alarm label.
            switch (requestCode) {
                case 1:
                    setRingtoneOrSound(index, 1);
                    break;
                case 2:
                    setRingtoneOrSound(index, 2);
                    break;
                case 3:
                    setRingtoneOrSound(index, 4);
                    break;
                default:
                    break;
            }

            // Pending state is cleared once the request is served so a later result does not act
            // on it.
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with back or outside calls cancelListener.
     */
    private void showPermissionDialog(String explanation, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(explanation)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * First permission step: stores the target, then explains and, on OK, opens the system
     * write-settings screen for this package with result code 50. Declining or cancelling clears
     * the stored target.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int index) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = index;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
                        startActivityForResult(intent, 50);
                        break;

                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    /**
     * On return from the write-settings screen the grant is checked again. If granted and a target
     * is pending, it continues to the storage permission step; otherwise the target is dropped.
     * The base class is called for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    checkPermissionThenSet(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1, 2 and 3 are the sound groups from checkPermissionThenSet. An empty
     * grantResults array counts as denied, and the pending target is cleared after any result,
     * including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRingtoneType, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRingtoneType, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRingtoneType, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Checks in this order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and a telephony radio when the type is 1 (ringtone). Then it starts
     * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows
     * its own toast.
     */
    private void setRingtoneOrSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephonyRadio() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setRingtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Only types 1, 2 and 4 have labels; any other value throws IllegalArgumentException. The
     * callers here pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int typeTextResId;
        switch (ringtoneType) {
            case 1:
                typeTextResId = R.string.ringtone;
                break;
            case 2:
                typeTextResId = R.string.notification_sound;
                break;
            case 4:
                typeTextResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(typeTextResId);
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays and save it
     * afterwards. First it registers a bare playlist with id, source, modes and owner class as the
     * manager's current playlist. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast,
     * and either one stops the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587330681_32013bd041_PlaylistManager.class);

        // Retain or set the configuration in the current playlist
        Playlist.PlaylistBuilder bldr = new Playlist.PlaylistBuilder(this);
        // Same id string as the playlist built from resources in onCreate.
        bldr.id = "Audioplayer_1587330681_32013bd041/playlist_3";
        bldr.source = Playlist.PlaylistSource.AUTOMATIC;
        bldr.shuffleMode = getShuffleMode();
        bldr.repeatMode = getRepeatMode();
        bldr.ownerClassName = getClass().getName();
        Audioplayer_1587330681_32013bd041_PlaylistManager.setCurrentPlaylist(bldr.build());

        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587330681_32013bd041_track_files);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587330681_32013bd041_track_titles);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587330681_32013bd041_track_descriptions);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587330681_32013bd041_track_types);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587330681_32013bd041_playlist.json");
        // The expanded playlist is written to the JSON file named above so a later load can read
        // it.
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * SHUFFLE keeps the current icon and uses the active tint; every other mode resets the shuffle
     * icon and uses the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            int filterColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    filterColor = inactiveColor;
                    break;

                case SHUFFLE:
                    filterColor = activeColor;
                    break;

                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    filterColor = inactiveColor;
                    break;
            }
            indicatorShuffle.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist, reshuffling it when turning shuffle on, and to the
     * service's playlist. Then it redraws the indicator, stores the mode under "PLAYLIST_MODE" and
     * shows the message when there is one.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist apl = null;
        if (audioService != null) {
            apl = audioService.getPlaylist();
        }
        // With shuffle on, the service's playlist is reshuffled only when hasSameOrder reports an
        // order different from the local list, or when there is no local list.
        if (apl != null) {
            apl.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!apl.hasSameOrder(playlist)) {
                        apl.shuffle();
                    }
                } else {
                    apl.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after reads the new
                // value.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS use the active tint with different icons; OFF and anything else use
     * the plain icon with the inactive tint. The setColorFilter after the switch sets the final
     * tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            int filterColor;
            switch (repeatMode) {
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    filterColor = activeColor;
                    break;

                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    filterColor = activeColor;
                    break;

                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    filterColor = inactiveColor;
                    break;

                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    filterColor = inactiveColor;
                    break;
            }

            indicatorRepeat.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and the local playlist, redraws the indicator and stores it
     * under "REPEAT_MODE"; the toast appears only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A missing key gives SEQUENTIAL. A stored name that is not an enum constant makes
            // valueOf throw IllegalArgumentException.
            String playlistModeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(playlistModeString);
        }
        return null;
    }

    /**
     * Same scheme as loadShuffleMode, defaulting to OFF.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(repeatModeString);
        }
        return null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing is saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, plus the player state name and current index when there
     * is a playlist. -1, meaning no row is fully visible, is stored as 0.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleIndex == -1) {
                firstVisibleIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleIndex);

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
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
     */
    private boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            return (playlist.isSamePlaylist(audioService.getPlaylist()));
        }
        return false;
    }

    /**
     * Only stops the time blinking when the service is paused on this playlist; the buttons are
     * not touched.
     */
    private void showPauseIfPlaying() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (timeBlinker != null) {
                        timeBlinker.stop();
                    }
                }
            }
        }
    }

    // Brings the playlist of the audio service in line with a newly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        // The service's playlist is adjusted only when it does not match the current local one but
        // is the same playlist as the new one. A service with no playlist simply receives the new
        // one, with no state copied.
        if (audioService != null && newPlaylist != null) {
            Playlist sapl = audioService.getPlaylist();
            if (sapl != null) {
                Playlist.prepare();
                // When the service's playlist differs from the local one and belongs to another
                // playlist as well, the method returns and the service is left unchanged.
                if (!sapl.matches((Object) playlist)) {
                    if (!sapl.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when its item equals the service's
                    // current item. Otherwise the current item is looked up in the new list, first
                    // as an item, then by uri; for example, an item found at 5 yields index 5, and
                    // an item found nowhere yields -1, so the new playlist's index stays as it
                    // was.
                    int currentIndex = sapl.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(sapl.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem pickedItem = audioService.getCurrentItem();
                        if (pickedItem != null) {
                            currentIndex = newPlaylist.indexOf(pickedItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(pickedItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state so the rows show the correct
                // playing or paused status.
                newPlaylist.playerState = audioService.getState();
            }
            // Runs for every non-null new playlist once the service exists, including when the
            // service had none.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Before onCreateOptionsMenu has run there is no menu item, so progressRunning records the
     * request and the animation starts when the menu is built.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

    /**
     * Clearing progressRunning also stops a pending start from running when the menu is created
     * later.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * Redraws the control bar from the service. The seek bar is looked up again each time because
     * onStop clears it. With the service on this playlist it shows the track's position and
     * duration and enables seeking; otherwise it shows a disabled, zeroed bar with the no_track
     * title and a blinking time.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is rewritten only when no view is cached, no status exists, or the
                    // status is the placeholder, so an error or now-playing text already shown is
                    // kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 means no known position and is shown as 0 and "0:00"; the total time uses
                    // the same rule.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    // Starts the one-second poller; it stops itself once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The seek listener is attached again on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, so the poller's own setProgress calls do
                        // not feed back into the service. The time label follows the drag even
                        // when the service is on another playlist.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(formatTime(progress));
                            }
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Another playlist, no connection, disable seekbar, no track yet
                seekBar.setEnabled(false);
                // The play button is shown and pause hidden in this state.
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                // Blinking starts only if the current-time label was already found, which
                // setCurrentTimeText just did.
                startBlinking();

                // The list is redrawn so rows drop any playing state shown for this playlist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Null or empty text becomes the no_track placeholder. When the service is stopped and a real
     * status is already shown, the new text is replaced by an empty title.
     */
    private void updateNowPlayingText(String text) {
        if (text != null && text.length() != 0) {
            if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
            }
        } else {
            text = getString(R.string.no_track);
        }
        setTrackTitle(text);
    }

    private void showErrorMessage(String message) {
        setTrackTitle(message);
    }

    /**
     * The playlist manager loads the saved JSON if it is younger than the given age; 0 is passed
     * when track info state is being restored. It answers with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long expirationIntervalMillisecs) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.action.LOAD", null, this, Audioplayer_1587330681_32013bd041_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587330681_32013bd041_playlist.json");
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationIntervalMillisecs);
        startService(intent);
    }

    /**
     * The manager reads the playlist from its static current slot, so the slot is set before the
     * save request is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.action.SAVE", null, this, Audioplayer_1587330681_32013bd041_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1587330681_32013bd041_playlist.json");
        Audioplayer_1587330681_32013bd041_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the label once and keeps it, as setCurrentTimeText does.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Does nothing until the current-time label has been found; it leaves the label visible as
     * blinking starts.
     */
    private void startBlinking() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an explicit PLAY intent for AudioService with the track index, player type 0, the
     * playlist id when a playlist is given, and the playlist manager's action prefix. The title is
     * added only when non-empty.
     */
    private Intent createPlayIntent(Playlist queue, int index, String title) {
        Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

        if (queue != null) {
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", queue.id);
        }
        intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587330681_32013bd041_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
        }
        return intent;
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog. Id 2 is the track info
     * dialog and id 3 the indeterminate progress shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            // Cancelling the progress dialog aborts the lookup and removes the dialog so the next
            // request builds a fresh one. With no running task, cancelling only dismisses it.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before every show of a managed dialog. For id 2 it fills the sections from the stored
     * fields; for id 3 it starts the lookup for the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing title shows the track_has_no_title text instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream status and description each show their heading,
                // divider and text only when the text is non-empty; otherwise all three are
                // hidden.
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
                        // The scroll is posted so it runs after the new text has been laid out;
                        // scrolling right away could be clipped to the old content height.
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The lookup depends on the item. Live streams query stream metadata unless the uri
            // failed before, bundled assets are read through an asset file descriptor, and
            // anything else is fetched by uri. Each result ends in showing dialog 2.
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // A stream whose uri last returned no metadata is shown at once with empty
                // metadata, without a new request.
                if (audioItem.type.isLiveStream()) {
                    if (differsFromLastBadHtml(audioItem.uri)) {
                        StreamInfoTask shoutcastTask = new StreamInfoTask(new StreamInfoTask.LoadListener() {

                            @Override
                            public void onLoaded(StreamMetadata metadata) {
                                // A null result records the uri as failed, so the next request for
                                // it skips the lookup.
                                if (metadata == null) {
                                    lastBadHtml = audioItem.uri;
                                }
                                showTrackInfo(audioItem, metadata);
                            }
                        });
                        // Kept so cancelling the progress dialog can stop the request.
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, StreamMetadata.empty());
                    return;
                }

                // Tag lookups can report from a background thread, so the result is posted to the
                // handler. An empty tag title falls back to the item's title, and the stream
                // status text is cleared.
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {

                    @Override
                    public void onTrackInfo(final String title, final String artist, final String album, final String year) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        handler.post(new Runnable() {

                            @Override
                            public final void run() {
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
                        });
                    }
                };
                // Assets are opened from the playlist folder when it is non-empty; for example,
                // folder "music" and uri "a.mp3" give "music/a.mp3".
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    setTrackInfo(audioItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                    return;
                }
                // Anything that is neither a stream nor an asset is looked up remotely by its uri.
                UrlInfoTask remoteTask = new UrlInfoTask(tagListener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, for example after a restore that carried none, the progress
            // dialog is simply removed.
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

    /**
     * The share item is shown as a toolbar action with its icon or removed entirely. The refresh
     * item is kept only when needRefreshAction is set, and a refresh animation waiting for the
     * menu is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionVisible) {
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Uses the base class's three-argument overload with the already inflated menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem smm = menu.findItem(R.id.shuffle_mode);
        if (smm != null) {
            SubMenu modes = smm.getSubMenu();
            if (modes != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkedItem = modes.findItem(id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem rmm = menu.findItem(R.id.repeat_mode);
        if (rmm != null) {
            SubMenu modes = rmm.getSubMenu();
            if (modes != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF is the default so any mode other than the two listed checks the off entry.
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
                MenuItem checkedItem = modes.findItem(id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Records that the framework is retaining state for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Loads the delayed ad into the content ad container after the base class handles it.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * -1 means no background colour from the swatch, so the control bar keeps its colour; the text
     * colour goes to applyThemeColors, which treats -1 the same way.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters: the broadcast manager must exist before onStart registers receivers, the
     * control stub must be inflated before its buttons are found, and recyclerView must exist
     * before refreshList. Restored state decides the load age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587330681_32013bd041_activity_title);

        // Inflate the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            // A stub that inflates nothing is hidden so no empty space remains.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The activity is the click listener for all control buttons; onClick tells them apart by
        // view id.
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

        // Configure mode and repeat indicators
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Find and configure list components
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows do not change the list's size, so RecyclerView can skip relayout of the whole list
        // on content changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The theme colour is resolved only once, while accentColor still holds -1.
        if (accentColor == -1) {
            accentColor = AppHelper.getThemeColor(this);
        }

        // True when the info dialog was showing or a lookup was pending; in that case the saved
        // playlist is loaded with maximum age 0 instead of one day.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup counts as restoring even if the dialog flag was false, so the
            // lookup resumes.
            if (pendingTrackInfoItem != null) {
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
            // The saved status is shown again at once, before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // AutoPlayTrack is read only on a fresh launch, so recreation after rotation does not
        // start the track again.
        Intent startIntent = getIntent();
        if (startIntent != null && savedInstanceState == null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        // Always false here, so the connection callback and refreshList start track 0 only through
        // autoPlayTrack.
        shouldRefreshList = false;
        // If the manager is already loading, perhaps for a previous instance, no second request is
        // made; its broadcast will deliver the playlist.
        if (!Audioplayer_1587330681_32013bd041_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587330681_32013bd041_track_types, R.array.Audioplayer_1587330681_32013bd041_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Expandable playlists come from the manager and arrive through
                // PlaylistManagerReceiver; the refresh action is enabled for them.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Create playlist from internal resources
                Playlist.PlaylistBuilder bldr = new Playlist.PlaylistBuilder(this);
                // Non-expandable playlists are built synchronously from the resource arrays with
                // the stored modes and shown at once.
                bldr.id = "Audioplayer_1587330681_32013bd041/playlist_3";
                bldr = bldr.fromResources(this,
                        R.array.Audioplayer_1587330681_32013bd041_track_files,
                        R.array.Audioplayer_1587330681_32013bd041_track_titles,
                        R.array.Audioplayer_1587330681_32013bd041_track_descriptions,
                        R.array.Audioplayer_1587330681_32013bd041_track_types);
                bldr.source = Playlist.PlaylistSource.AUTOMATIC;
                bldr.shuffleMode = getShuffleMode();
                bldr.repeatMode = getRepeatMode();
                bldr.ownerClassName = getClass().getName();
                playlist = bldr.build();

                refreshList();
            }
        } else {
            // Avoid asking again what type of playlist this is during each rotation
            if (savedInstanceState == null) {
                // On a fresh launch expandability is still determined so the refresh action
                // matches; after recreation the restored values are used.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587330681_32013bd041_track_types, R.array.Audioplayer_1587330681_32013bd041_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Resumes the refresh animation while an expansion is still running.
            if (Audioplayer_1587330681_32013bd041_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Stores the display rotation at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // Initial tint from the theme; onToolbarSwatchReady may apply colours again later.
        applyThemeColors(-1);
    }

    /**
     * Binds the current playlist to the list, creating the adapter the first time with this
     * activity as context and both listeners, then restores the scroll position. With a service
     * present it may start autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        // Later calls only swap the playlist so the adapter and its listeners are kept.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1587330681_32013bd041));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. Autoplay starts when the service is stopped, or when
                // it is paused on a different playlist. Either way the autoplay index and the
                // refresh flag are consumed here.
                if (audioService.isStopped() || audioService.isPaused() && !isSame) {
                    // This is a new playlist, better start over
                    playTrack(autoPlayTrack);
                }
                // For example, if the service is paused on this same playlist, nothing is played,
                // but the index is still cleared.
                autoPlayTrack = -1;
                shouldRefreshList = false;
            } else if (shouldRefreshList) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSame) {
                    // This is a new playlist, better start over
                    playTrack(0);
                }
                shouldRefreshList = false;
            }
        }
    }

    /**
     * Cancels a running info lookup and drops the service reference before the base class tears
     * down.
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
     * One Toast is reused, so quick mode changes replace the text instead of queuing several
     * messages.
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
     * Sets the local current index, then reads the item through the adapter, so nothing plays
     * before an adapter exists or for an index without an item. With a service it hands over this
     * playlist, sends PLAY with the index, and binds or refreshes the UI.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        // The index stays changed on the local playlist even when playback is not started.
        if (audioItem == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
            startService(playIntent);

            // Cleared so the next setTrackTitle looks the title view up again.
            trackTitleView = null;
            // If the service is not bound, the play intent is reused to bind, and
            // onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(playIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * statusText always holds the last text set, even when no view is found; the placeholder
     * checks and the saved state rely on it.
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

    /**
     * Background pass that makes the cache service's per-track states agree with the files on disk
     * and with what the audio service is playing. It returns whether any state changed, and
     * onPostExecute redraws the list only then and only if not cancelled. onStop cancels it, and
     * the loops stop between items.
     */
    final class PlaylistCacheTask extends AsyncTask {

        /**
         * Set before execute; everything, including the services, is read through this reference.
         */
        Audioplayer_1587330681_32013bd041 activity;

        @Override
        protected final void onPostExecute(Object res) {
            Boolean hasChanged = (Boolean) res;
            if (!isCancelled() && hasChanged && activity.recyclerView != null) {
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
        protected final Object doInBackground(Object[] params) {
            boolean hasChanged = false;
            final Playlist playlist = activity.playlist;
            final AudioService audioService = activity.audioService;

            // Nothing is checked without both a playlist and a bound cache service, which yields
            // false.
            if (playlist != null && activity.cacheService != null) {
                boolean isCaching = CacheSettings.isCacheEnabled();
                boolean isAutoCache = CacheSettings.isAutoDownloadEnabled();

                if (audioService != null) {
                    // When the service holds another playlist, AudioItem.empty() serves as the
                    // playing item, so the rows are compared with that instead of a real track.
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int numItems = playlist.size();

                    for (int i = 0; i < numItems; i++) {
                        if (isCancelled()) break;

                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        boolean isSameTrack = audioItem.isSameAs(playingItem);

                        // A row marked cached whose file is gone, or whose caching is off, is
                        // marked not cached. The file must exist at the cached path under a
                        // non-empty name.
                        if (activity.cacheService.contains(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.cached) {
                                boolean isCached = isCaching && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists();
                                if (!isCached) {
                                    activity.cacheService.setStatus(uri, false);
                                    hasChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A DOWNLOADED row becomes cached if its file exists, otherwise
                                // NONE; either way it counts as a change.
                                boolean isCached = isCaching && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists();
                                if (isCached) {
                                    activity.cacheService.setStatus(uri, true);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                hasChanged = true;
                            }

                            // With auto-download on, queued rows that are downloadable and not
                            // live streams are queued again in the cache service.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            if (isAutoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.queueDownload(audioItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                // A row still marked playing or streaming that is not the
                                // service's current track is set to STOPPED.
                                if (!isSamePlaylist || !isSameTrack) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    hasChanged = true;
                                }
                            }
                        }

                        // The service's current track gets STREAMING, PLAYING or PAUSED from the
                        // service; a stopped service leaves it as it is.
                        if (isSamePlaylist && isSameTrack) {
                            // currentItem is playing
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                hasChanged = true;

                            } else if (audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                hasChanged = true;
                            }
                        }
                    }
                } else {
                    // No audio service, only check the cached files
                    int numItems = playlist.size();

                    // Without an audio service only the file checks run. Rows whose state needs no
                    // update skip the change flag through continue.
                    for (int i = 0; i < numItems; i++) {
                        if (isCancelled()) break;
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String uri = audioItem.uri;
                        if (activity.cacheService.contains(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.cached) {
                                boolean isChecked = isCaching && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists();
                                if (!isChecked) {
                                    activity.cacheService.setStatus(uri, false);
                                } else {
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean isChecked = isCaching && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists();
                                if (isChecked) {
                                    activity.cacheService.setStatus(uri, true);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            hasChanged = true;
                        }
                    }
                }
            }
            // Boxed to Boolean for onPostExecute, which reads it back as a Boolean.
            return hasChanged;
        }

    }

    /**
     * Applies playback broadcasts from the audio service to the control bar, but drops all of them
     * while the service holds another playlist or is not connected.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
                // The state extra carries a PlaybackState constant name.
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
                switch (playerState) {

                    // Preparing shows the now-playing title and the pause button, zeroes the
                    // position and blinks the time until playback starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // Playing refreshes the whole bar, which also starts the position poller, then
                    // stops blinking and leaves the time visible.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (timeBlinker != null) {
                            timeBlinker.stop();
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows play and stops blinking; the poller has already stopped because
                    // it reposts only while playing.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (timeBlinker != null) {
                            timeBlinker.stop();
                        }
                        break;

                    // The seek bar may have been cleared in onStop, so it is looked up again. A
                    // real status text is blanked, while the placeholder stays.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        startBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // The list is redrawn after any state change so rows show the new status.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while the seek bar is not attached.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                }
            } else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // updateNowPlayingText turns an empty text into the placeholder and blanks it for
                // a stopped service.
                String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
                updateNowPlayingText(text);
            } else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
                // Error messages replace the title text.
                String error = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
                if (error != null) {
                    showErrorMessage(error);
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone-set and error actions of SetRingtoneService.
     */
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
     * Handles playlist manager results. A loaded or expanded playlist replaces the local one with
     * the stored modes, is synced to the service and rebound to the list, and is re-handed to the
     * service when it was in sync. A playlist that could not be loaded is expanded from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced, because it compares the service
                // with the old one. It is true only with a connected service that has no playlist
                // or holds the same one.
                boolean isInSync = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isInSync = false;
                }

                // Modes come from preferences so a loaded playlist does not bring back different
                // shuffle or repeat settings.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands the result over through its static current slot, not in the
                // broadcast.
                Playlist aplaylist = Audioplayer_1587330681_32013bd041_PlaylistManager.getCurrentPlaylist();
                if (aplaylist != null) {
                    playlist = aplaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist is saved again through the manager, which takes it from
                    // the static slot set just before.
                    savePlaylist();

                    // Only a service that was following this playlist receives the new instance;
                    // one on another playlist is left alone.
                    if (isInSync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    // Refreshes the control bar, then stops the time blinking if the service is
                    // paused on this playlist.
                    updatePlaybackUi();

                    showPauseIfPlaying();
                }
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays;
                // PLAYLIST_EXPANDED follows.
                expandPlaylist();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same replacement steps as for a loaded playlist, without saving again, since the
                // expand request already asked the manager to save.
                boolean isInSync = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isInSync = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist aplaylist = Audioplayer_1587330681_32013bd041_PlaylistManager.getCurrentPlaylist();
                if (aplaylist != null) {
                    playlist = aplaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isInSync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                // The refresh animation stops even when the manager returned no playlist.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev467279.app682910.Audioplayer_1587330681_32013bd041.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR_EXPANDING status is acted on, by stopping the refresh animation;
                // other statuses are ignored.
                String statusString = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
}
