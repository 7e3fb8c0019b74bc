package com.ixlerel.dev467279.app682910;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a Playlist with a MediaPlayer: asset tracks from the APK's assets, the others by URL.
 * Screens bind to it and hand it their playlist (setPlaylist), then send it the PLAY, PAUSE,
 * STOP, NEXT and PREVIOUS actions with startService. It reports its state, the now-playing text,
 * seeks, track changes and errors in local broadcasts (category DEFAULT), and shows a foreground
 * notification with play/pause, next and stop while a track is loaded.
 */
public class AudioService extends Service {

    /** The player's state, sent by name in the STATE_CHANGED broadcast. */
    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    private static final String TAG = "AudioService";
    private static final String PREFIX = "com.ixlerel.dev467279.app682910.";

    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";

    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /** How often a failing track is prepared again before the service gives up on it. */
    static final int MAX_RETRIES = 2;
    static final long RETRY_DELAY_MILLIS = 1000;
    private static final String CHANNEL_ID = "audio_playback";

    /** The running service, for the PlaylistManagers' hooks; null when none runs. */
    private static volatile AudioService instance;

    /** The playback retries made for the current track after MediaPlayer errors. */
    public int retryCount;

    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private boolean prepared;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private String nowPlayingText;
    private boolean autoResume;
    /** A PLAY for a playlist the service does not hold waits here until that playlist is loaded. */
    private String pendingPlaylistId;
    private int pendingIndex;
    private String pendingTitle;

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            if (currentItem != null) {
                prepareTrack(currentItem);
            }
        }
    };

    /**
     * A PlaylistManager read a fresh playlist file: a running service takes it when it is the
     * playlist it plays (keeping the track that plays) or the one a PLAY waits for.
     */
    public static void onPlaylistLoaded(Playlist playlist) {
        takeOver(playlist);
    }

    /**
     * A PlaylistManager expanded a playlist (the argument is the expanded list): taken as
     * onPlaylistLoaded takes a list.
     */
    public static void onPlaylistExpanded(Playlist playlist) {
        takeOver(playlist);
    }

    /** The hooks run on the managers' worker threads: the running service takes the list on its own thread. */
    private static void takeOver(final Playlist playlist) {
        final AudioService service = instance;
        if (service != null && playlist != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.playlistReloaded(playlist);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            final int index = intent.getIntExtra(EXTRA_TRACK_INDEX,
                    playlist != null ? playlist.getCurrentIndex() : 0);
            final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // Not our playlist (e.g. a download finished for another screen's list): have its
                // PlaylistManager load it, and play when onPlaylistLoaded brings it.
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                pendingTitle = intent.getStringExtra(EXTRA_TITLE);
                autoResume = true;
                final PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                if (load != null) {
                    try {
                        load.send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.w(TAG, "Cannot load playlist " + playlistId, e);
                    }
                }
            } else {
                // a PLAY of the list at hand replaces one that waits for a load
                pendingPlaylistId = null;
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                startTrack();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.previous();
                startTrack();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler.removeCallbacks(retry);
        if (player != null) {
            player.release();
            player = null;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.id.audio_service_notification);
        super.onDestroy();
    }

    /** Plays the track at index (the first for none); the paused or playing current track goes on. */
    private void play(final int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        final int i = playlist.isValidIndex(index) ? index : 0;
        if (prepared && AudioItem.areSame(playlist.getItem(i), currentItem)) {
            playlist.setCurrentIndex(i);
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        playlist.setCurrentIndex(i);
        startTrack();
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            // the track stays paused once prepared
            setState(PlaybackState.Paused);
        }
    }

    /** Stops playback and drops the track; the service ends once no screen is bound. */
    private void stop() {
        handler.removeCallbacks(retry);
        pendingPlaylistId = null;
        if (player != null) {
            player.reset();
        }
        prepared = false;
        currentItem = null;
        nowPlayingText = null;
        setState(PlaybackState.Stopped);
        sendNowPlayingText();
        stopSelf();
    }

    /** Starts the playlist's current track; no current track stops playback. */
    private void startTrack() {
        final AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        if (item == null) {
            stop();
            return;
        }
        handler.removeCallbacks(retry);
        retryCount = 0;
        currentItem = item;
        nowPlayingText = item.title != null && item.title.length() > 0 ? item.title : item.uri;
        broadcastManager.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
        sendNowPlayingText();
        prepareTrack(item);
    }

    /** Opens the track in the player and prepares it; playback starts when it is prepared. */
    private void prepareTrack(final AudioItem item) {
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    prepared = true;
                    retryCount = 0;
                    if (state == PlaybackState.Preparing) {
                        mp.start();
                        setState(PlaybackState.Playing);
                    } else {
                        updateNotification();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    if (playlist == null) {
                        stop();
                        return;
                    }
                    playlist.next(Playlist.AdvanceReason.AUTOMATIC);
                    if (playlist.getCurrentIndex() == -1) {
                        stop();
                    } else {
                        startTrack();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    Log.w(TAG, "MediaPlayer error " + what + "/" + extra + " on " + currentItem.uri);
                    trackFailed();
                    return true;
                }
            });
        } else {
            player.reset();
        }
        setState(PlaybackState.Preparing);
        try {
            if (item.isAsset()) {
                final String folder = playlist != null ? playlist.folder : null;
                final AssetFileDescriptor afd = getAssets().openFd(
                        folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(item.uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot open " + item.uri, e);
            trackFailed();
        }
    }

    /**
     * The current track failed: it is prepared again after a pause, up to MAX_RETRIES times;
     * then playback stops and an ERROR broadcast carries the message.
     */
    private void trackFailed() {
        prepared = false;
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            handler.postDelayed(retry, RETRY_DELAY_MILLIS);
            return;
        }
        retryCount = 0;
        final AudioItem item = currentItem;
        stop();
        final Intent error = broadcast(BROADCAST_ERROR);
        error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_service_error_playing,
                item.title != null ? item.title : item.uri));
        broadcastManager.sendBroadcast(error);
    }

    /** Takes a reloaded copy of its playlist, or the awaited playlist of a pending PLAY. */
    private void playlistReloaded(final Playlist loaded) {
        if (loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            if (autoResume) {
                autoResume = false;
                playlist = loaded;
                int index = pendingIndex;
                final AudioItem item = loaded.getItem(index);
                if (pendingTitle != null && (item == null || !pendingTitle.equals(item.title))) {
                    // the saved list may be in another order than the screen's
                    for (int i = 0; i < loaded.size(); i++) {
                        if (pendingTitle.equals(loaded.getItem(i).title)) {
                            index = i;
                            break;
                        }
                    }
                }
                play(index);
            }
        } else if (playlist != null && playlist != loaded && playlist.isSamePlaylist(loaded)) {
            loaded.setCurrentIndex(currentItem != null ? loaded.indexOf(currentItem) : playlist.getCurrentIndex());
            playlist = loaded;
        }
    }

    private void setState(final PlaybackState newState) {
        state = newState;
        final Intent intent = broadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        broadcastManager.sendBroadcast(intent);
        updateNotification();
    }

    private void sendNowPlayingText() {
        final Intent intent = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcastManager.sendBroadcast(intent);
    }

    private static Intent broadcast(final String action) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** In the foreground while preparing or playing; a paused track keeps a removable notification. */
    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            // a paused track's notification is no longer the foreground one
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.id.audio_service_notification);
            return;
        }
        final boolean playing = state != PlaybackState.Paused;
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(nowPlayingText)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_service_pause),
                    actionIntent(ACTION_PAUSE));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.audio_service_play),
                    actionIntent(ACTION_PLAY));
        }
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_service_next),
                actionIntent(ACTION_NEXT));
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_service_stop),
                actionIntent(ACTION_STOP));
        final Notification notification = builder.build();
        if (playing) {
            startForeground(R.id.audio_service_notification, notification);
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .notify(R.id.audio_service_notification, notification);
        }
    }

    private PendingIntent actionIntent(final String action) {
        return PendingIntent.getService(this, action.hashCode(), new Intent(action, null, this, AudioService.class),
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /** The playlist the service plays, or null. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist; the track playing goes on until the next PLAY, NEXT or PREVIOUS. */
    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
    }

    /** Whether the service starts by itself the PLAY that waits for its playlist to load; screens turn it off. */
    public void setAutoResume(final boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True while a remote track (not an asset) is loaded. */
    public boolean isStreaming() {
        return state != PlaybackState.Stopped && currentItem != null && !currentItem.isAsset();
    }

    /** True when a track is prepared, so that its position and duration are known. */
    public boolean hasTrack() {
        return prepared;
    }

    /** The position in milliseconds, -1 without a prepared track. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The length in milliseconds, -1 without a prepared track. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(final int position) {
        if (prepared) {
            player.seekTo(position);
            final Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /** The title of the track loaded (its uri when it has none), or null. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The track loaded in the player, or null. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(final Playlist.RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
