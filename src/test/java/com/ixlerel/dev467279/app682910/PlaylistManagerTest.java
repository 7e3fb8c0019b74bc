/*
 * Robolectric tests of the playlist manager service. A loopback HttpServer answers one M3U body,
 * except 404 for /missing.m3u and a held answer for /slow.m3u. Each test calls onHandleIntent
 * directly, then reads the broadcasts the manager sent and the status it stored; received() turns
 * the broadcasts into a short string such as "PLAYLIST_NOT_LOADED(STALE)". An expansion saves the
 * playlist file that a later load reads back. One test cancels, from a second thread, an expansion
 * that is blocked inside its fetch.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives Audioplayer_1587326575_e2e6dc8639_PlaylistManager with the intents its screen sends
 * (startPlaylistLoad, expandPlaylist, CANCEL). The screen's track arrays are resources of the app;
 * the test hands the manager its own arrays through getResources() instead, so no test data
 * lands in the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix of the manager's action and broadcast names; received() strips it together with
     * "broadcast." to leave the bare name.
     */
    private static final String PM = "com.ixlerel.dev467279.app682910.Audioplayer_1587326575_e2e6dc8639.PlaylistManager.";
    /**
     * The extra names carry the plain PlaylistManager prefix, not the screen's.
     */
    private static final String EXTRA = "com.ixlerel.dev467279.app682910.PlaylistManager.extra.";
    private static final String FILE = "Audioplayer_1587326575_e2e6dc8639_playlist.json";
    /**
     * The id the expand intent gives the playlist; the load test expects it back from the file.
     */
    private static final String KEY = "Audioplayer_1587326575_e2e6dc8639/playlist_0";

    /** The manager, with the four track arrays answered by the test. */
    public static class ArraysManager extends Audioplayer_1587326575_e2e6dc8639_PlaylistManager {
        /**
         * Static because Robolectric builds the service; each expandIntent call sets it before the
         * manager reads it.
         */
        static String[][] arrays;

        @Override
        public Resources getResources() {
            final Resources r = super.getResources();
            // Built on the real assets and configuration, so every other resource lookup still
            // works.
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Resource id n answers arrays[n - 1]: the expand intent passes ids 1 to 4 for
                    // files, titles, descriptions and track types.
                    return arrays[id - 1];
                }
            };
        }
    }

    /**
     * Filled on the main thread by the receiver, and read and cleared by received().
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Context context;
    private HttpServer server;
    private String base;
    private CountDownLatch requested;
    private CountDownLatch release;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        final IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PM + "broadcast." + a);
        }
        // A filter matches only when it lists every category the intent names, so broadcasts that
        // carry the default category also match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Port 0 lets the system pick a free port; base reads the chosen port back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final String path = exchange.getRequestURI().getPath();
                if (path.equals("/slow.m3u")) {
                    // Tells the test that the slow request arrived, then holds the answer until
                    // release opens or ten seconds pass.
                    requested.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // answer at once
                    }
                }
                // One entry of 120 seconds with a relative path and one entry of length -1 with an
                // absolute URL; the load test expects the first resolved against base and the
                // second as a live stream.
                final byte[] body = "#EXTM3U\n#EXTINF:120,One\none.mp3\n#EXTINF:-1,Radio\nhttp://127.0.0.1/live\n".getBytes("UTF-8");
                // Only /missing.m3u fails, with 404; every other path gets the same body.
                exchange.sendResponseHeaders(path.equals("/missing.m3u") ? 404 : 200, body.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // requested opens when /slow.m3u is hit, and release lets that request answer.
        requested = new CountDownLatch(1);
        release = new CountDownLatch(1);
    }

    @After
    public void tearDown() {
        // Frees a handler still held on /slow.m3u before the server stops.
        release.countDown();
        server.stop(0);
    }

    /** The screen's expandPlaylist: an empty playlist with its key, then EXPAND with the array ids. */
    private Intent expandIntent(String playlistUrl) {
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.id = KEY;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // setCurrentPlaylist is static, so this empty playlist is what the service finds when it
        // handles the intent.
        Audioplayer_1587326575_e2e6dc8639_PlaylistManager.setCurrentPlaylist(builder.build());
        // Three entries: a bundled asset, the playlist at playlistUrl and a stream on base; the
        // descriptions are empty.
        ArraysManager.arrays = new String[][]{
                {"tone_a.wav", playlistUrl, base + "stream"},
                {"Tone A", "Feed", "Stream"},
                {"", "", ""},
                {"asset", "playlist", "stream"}};
        final Intent intent = new Intent(PM + "action.EXPAND", null, context, ArraysManager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", 1);
        intent.putExtra(EXTRA + "TITLES_RES_ID", 2);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // So that a successful expand ends with PLAYLIST_SAVED and the file on disk.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /** The screen's startPlaylistLoad. */
    private static Intent loadIntent(Context context, long maxAge) {
        final Intent intent = new Intent(PM + "action.LOAD", null, context, ArraysManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private String received() {
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        final StringBuilder s = new StringBuilder();
        for (Intent i : broadcasts) {
            // The name after PM and "broadcast.", with STATUS in parentheses when present, for
            // example "ERROR(ERROR_EXPANDING)".
            s.append(i.getAction().substring(PM.length() + "broadcast.".length()));
            if (i.hasExtra(EXTRA + "STATUS")) {
                s.append('(').append(i.getStringExtra(EXTRA + "STATUS")).append(')');
            }
            s.append(' ');
        }
        // Cleared, so each call reports only what arrived since the previous one.
        broadcasts.clear();
        return s.toString().trim();
    }

    private PlaylistStatus status() {
        return Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getStatus(new android.content.ContextWrapper(context));
    }

    @Test
    public void expandFetchesSavesAndLoadReadsTheFileBack() {
        final ArraysManager pm = Robolectric.buildService(ArraysManager.class).create().get();
        // Called directly on the test thread, so the manager's work is finished when the call
        // returns.
        pm.onHandleIntent(expandIntent(base + "list.m3u"));
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", received());
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(new File(context.getFilesDir(), FILE).isFile());

        // Clears the in-memory playlist, so the load must come from the file.
        Audioplayer_1587326575_e2e6dc8639_PlaylistManager.setCurrentPlaylist(null);
        // A maximum age of one day, so the file just written counts as fresh.
        pm.onHandleIntent(loadIntent(context, 86400000L));
        assertEquals("PLAYLIST_LOADED", received());
        assertEquals(PlaylistStatus.FRESH, status());
        final Playlist p = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getCurrentPlaylist();
        assertEquals(KEY, p.id);
        // Four items: the playlist entry was replaced by its two tracks, in place between the
        // asset and the stream.
        assertEquals(4, p.size());
        assertTrue(p.getItem(0).isAsset());
        // one.mp3 is resolved against the base of the playlist's URL.
        assertEquals(base + "one.mp3", p.getUri(1));
        assertEquals("One", p.getItem(1).title);
        assertTrue(p.getItem(2).type.isLiveStream());
        assertTrue(p.getItem(3).type.isLiveStream());
    }

    @Test
    public void loadTellsAStaleFileFromAMissingOrUnreadableOne() throws Exception {
        final ArraysManager pm = Robolectric.buildService(ArraysManager.class).create().get();
        pm.onHandleIntent(expandIntent(base + "list.m3u"));
        received();
        // Sleeps so the file is older than the 1 ms maximum age below, which the manager reports
        // as STALE.
        Thread.sleep(5);
        pm.onHandleIntent(loadIntent(context, 1L));
        assertEquals("PLAYLIST_NOT_LOADED(STALE)", received());
        assertTrue(new File(context.getFilesDir(), FILE).delete());
        pm.onHandleIntent(loadIntent(context, 0L));
        assertEquals("PLAYLIST_NOT_LOADED(NOT_FOUND)", received());
        assertEquals(PlaylistStatus.NOT_FOUND, status());

        // a file that is not a playlist: the load ends, so the screen loads again next time
        final OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        // With a maximum age of 0 the unreadable file is reported as ERROR_LOADING, not STALE, so
        // the status tells a bad file from an old one.
        pm.onHandleIntent(loadIntent(context, 0L));
        assertEquals("PLAYLIST_NOT_LOADED(ERROR_LOADING)", received());
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
    }

    @Test
    public void failedFetchIsAnErrorAndCancelStopsARunningExpansion() throws Exception {
        final ServiceController<ArraysManager> controller = Robolectric.buildService(ArraysManager.class).create();
        final ArraysManager pm = controller.get();
        pm.onHandleIntent(expandIntent(base + "missing.m3u"));
        // The 404 gives one ERROR broadcast, with no EXPANDED or SAVED, and nothing is written.
        assertEquals("ERROR(ERROR_EXPANDING)", received());
        assertFalse(new File(context.getFilesDir(), FILE).exists());

        final Intent expand = expandIntent(base + "slow.m3u");
        // A second thread, because onHandleIntent blocks in the held fetch and the cancel must be
        // sent meanwhile.
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                pm.onHandleIntent(expand);
            }
        });
        worker.start();
        // Waits until the fetch has reached the server, so the cancel below lands during the
        // expansion.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertEquals(PlaylistStatus.EXPANDING, status());
        // CANCEL goes through startCommand, as the system would deliver it, while the worker is
        // still inside onHandleIntent.
        controller.withIntent(new Intent(PM + "action.CANCEL", null, context, ArraysManager.class)).startCommand(0, 1);
        // The server is still holding its answer, so the worker must end through the cancel within
        // this wait.
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertEquals("ERROR(CANCELLED_EXPANDING)", received());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());

        // an expand that was waiting behind the cancelled one is cancelled too, and said once
        pm.onHandleIntent(expandIntent(base + "list.m3u"));
        assertEquals("ERROR(CANCELLED_EXPANDING)", received());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }
}
