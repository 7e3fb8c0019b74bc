/*
 * Drives AudioService through Robolectric's MediaPlayer shadow. setUp registers 5000 ms of media
 * with no preparation delay for an asset and for a URL. It gets the service instance through the
 * ServiceBinder returned by onBind and records the STATE_CHANGED and ERROR broadcasts. send calls
 * onStartCommand on that instance and idles the main looper. play advances the looper clock, so
 * the shadow plays tracks through to completion and the service reacts to each track's end.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AudioService as the screens drive it: a hand-over, then PLAY/PAUSE/NEXT/PREVIOUS intents, through the MediaPlayer shadow. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The shadow answers for this URL from registered media info; the test starts no server for
     * it.
     */
    private static final String URL = "http://127.0.0.1:8089/music/b.mp3";
    /**
     * Track length in ms. MediaInfo(LENGTH, 0) also sets a preparation delay of 0, so preparing
     * completes on the next idle.
     */
    private static final int LENGTH = 5000;

    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private final List<String> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Puts a 64-byte music/a.wav among the app's assets; the playlists built below use the
        // same folder "music".
        TestAssets.add(app, "music/a.wav", new byte[64]);
        // the shadow names a file data source by its offset, so that the test can name the asset's
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        // The transform must be in place before this toDataSource call, so that the key "asset@"
        // plus the asset's offset is the same one the service's player produces from the same
        // descriptor.
        final AssetFileDescriptor afd = app.getAssets().openFd("music/a.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength()), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        afd.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        final IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioService.BROADCAST_ERROR.equals(intent.getAction())) {
                    errors.add(intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
                } else {
                    states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
                }
            }
        }, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        // The binder holds the service weakly; the controller keeps it strongly, so get() returns
        // the live instance.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(new Intent("com.ixlerel.dev467279.app682910.audio.action.START")))
                .serviceRef.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Titles are "Track " plus the file name, and the third array is left all null.
     */
    private static Playlist playlist(final String id, final String[] files, final String[] types) {
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(id, "Tracks");
        builder.folder = "music";
        final String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + files[i];
        }
        return builder.addTracks(files, titles, new String[files.length], types).build();
    }

    private void send(final String action, final int index) {
        final Intent intent = new Intent(action, null, app, AudioService.class);
        if (index >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        }
        // The intent goes straight to the bound instance's onStartCommand, bypassing the
        // controller.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(final Duration time) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due,
        // including the shadow's end-of-track callback.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playsAnAssetThenAUrlAndMovesWithShuffleAndRepeat() {
        final Playlist list = playlist("p1", new String[]{"a.wav", URL}, new String[]{"asset", "url"});
        service.setPlaylist(list);
        service.retryCount = 0;
        service.setAutoResume(false);
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertSame(list.getItem(0), service.getCurrentItem());
        assertFalse(service.isStreaming());
        assertEquals(LENGTH, service.getDuration());
        assertEquals("Track a.wav", service.getNowPlayingText());

        // the asset ends and the URL track follows
        play(Duration.ofMillis(LENGTH));
        assertSame(list.getItem(1), service.getCurrentItem());
        assertTrue(service.isStreaming());
        // the notification's Pause control, then PLAY on the same track resumes it
        final Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Pause", shown.actions[0].title.toString());
        // Firing the saved intent of the notification's first action is the same as tapping its
        // Pause control.
        service.onStartCommand(shadowOf(shown.actions[0].actionIntent).getSavedIntent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());

        // repeat all: NEXT past the last track starts over (in a new order), PREVIOUS before the first goes to the last
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getNextAction(), -1);
        // With repeat ALL_TRACKS, NEXT past the last of two tracks wraps to index 0.
        assertEquals(0, list.getCurrentIndex());
        assertSame(list.getItem(0), service.getCurrentItem());
        send(service.getPreviousAction(), -1);
        assertEquals(1, list.getCurrentIndex());
        assertSame(list.getItem(1), service.getCurrentItem());
        // repeat one plays the ended track again; repeat off ends the playlist after the last track
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // ONE_TRACK replays index 1 once it ends, so the index does not advance.
        play(Duration.ofMillis(LENGTH));
        assertEquals(1, list.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        play(Duration.ofMillis(LENGTH));
        assertTrue(service.isStopped());
        assertNull(service.getCurrentItem());
        assertEquals(-1, service.getCurrentPosition());
        // Each started track adds Preparing then Playing: asset, URL, NEXT, PREVIOUS and the
        // repeat make five pairs. Pause adds Paused and resume adds only Playing, and the OFF
        // ending adds Stopped: 13 entries in all.
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing", "Paused", "Playing",
                "Preparing", "Playing", "Preparing", "Playing", "Preparing", "Playing", "Stopped"), states);
    }

    @Test
    public void aFailingTrackIsRetriedThenReportedAsAnError() {
        final String bad = "http://127.0.0.1:8089/missing.mp3";
        // The shadow makes setting this data source throw, so every attempt on the track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
        service.setPlaylist(playlist("p2", new String[]{bad}, new String[]{"url"}));
        send(service.getPlayAction(), 0);
        // One retry is already counted straight after the first failure.
        assertEquals(1, service.retryCount);
        // Advancing by the retry delay times the retry count lets every scheduled retry run. Each
        // Preparing in the expected list is one attempt.
        play(Duration.ofMillis(AudioService.RETRY_DELAY_MILLIS * AudioService.MAX_RETRIES));
        assertTrue(service.isStopped());
        assertEquals(Arrays.asList("Preparing", "Preparing", "Preparing", "Stopped"), states);
        // The error comes once, after the retries are spent, and carries the track's title.
        assertEquals(Arrays.asList("Unable to play Track " + bad), errors);
    }

    @Test
    public void aPlayForAnotherPlaylistLoadsItAndPlaysTheTrackOnceLoaded() {
        service.setPlaylist(playlist("p1", new String[]{"a.wav"}, new String[]{"asset"}));
        // the cache's autoplay intent: the track at index 1 of playlist p3, titled, with the intent that loads p3
        final Intent load = new Intent("load", null, app, AudioService.class);
        // The extras name playlist p3, index 1, a title and a PendingIntent that loads p3, while
        // p1 is the one in the service.
        final Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, "p3")
                .putExtra(AudioService.EXTRA_TITLE, "Track " + URL)
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT,
                        PendingIntent.getService(app, 1, load, PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(intent, 0, 1);
        // For a playlist it does not hold, the service starts the load intent and stays stopped
        // until the playlist arrives.
        assertEquals("load", shadowOf(app).getNextStartedService().getAction());
        assertTrue(service.isStopped());

        // the saved list comes in another order: the titled track plays
        final Playlist loaded = playlist("p3", new String[]{URL, "a.wav"}, new String[]{"url", "asset"});
        AudioService.onPlaylistLoaded(loaded);
        // The static callback's work runs on the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, service.getPlaylist());
        assertTrue(service.isPlaying());
        assertSame(loaded.getItem(0), service.getCurrentItem());

        // a reloaded copy of the same playlist is taken over, on the track that plays
        final Playlist reloaded = playlist("p3", new String[]{"a.wav", URL}, new String[]{"asset", "url"});
        AudioService.onPlaylistExpanded(reloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(reloaded, service.getPlaylist());
        // The tracks are swapped in the reload, so the playing URL track sits at index 1 and
        // playback continues on it.
        assertEquals(1, reloaded.getCurrentIndex());
        assertTrue(service.isPlaying());
    }
}
