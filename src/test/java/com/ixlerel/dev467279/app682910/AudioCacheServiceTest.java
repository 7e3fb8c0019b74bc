/*
 * Runs AudioCacheService under Robolectric against a real HTTP server on the loopback interface,
 * which serves AUDIO at /track.mp3 and 404 for any other path. setUp also registers a local
 * receiver that records each cache broadcast as a short name. Every test drives the service with
 * startCommand, then runs the IntentService it started by calling onHandleIntent on the test
 * thread. It then idles the main looper so that queued broadcasts reach the receiver. Assertions
 * follow only after both steps.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev467279.app682910.CacheItem.CacheState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The offline cache as the player screens drive it: DOWNLOAD and DELETE intents to AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.ixlerel.dev467279.app682910.";
    /**
     * 3 MiB plus 17 bytes leaves a remainder of 17 for any power-of-two buffer up to 1 MiB, so the
     * last read of a copy is partial.
     */
    private static final byte[] AUDIO = new byte[3 * 1024 * 1024 + 17];

    private HttpServer server;
    private String base;
    private Application app;
    private ServiceController<AudioCacheService> controller;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Byte i holds i mod 256, so a dropped, doubled or shifted chunk changes the content and
        // fails the byte-for-byte comparison.
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) i;
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/track.mp3");
                exchange.getResponseHeaders().set("Content-Type", found ? "audio/mpeg" : "text/html");
                // Length -1 tells the server there is no body, so a 404 sends headers only.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? AUDIO.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) out.write(AUDIO);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // These action names must match the service's broadcast actions exactly, or the receiver
        // gets nothing.
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "DELETED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring((P + "AudioCache.broadcast.").length());
                // A STATUS_CHANGE is recorded as its STATUS extra, for example "QUEUED", and any
                // other action as its suffix. The expected lists therefore mix states and events
                // in the order they were sent.
                broadcasts.add(action.equals("STATUS_CHANGE") ? intent.getStringExtra(P + "extra.STATUS") : action);
            }
        }, filter);
        // create() runs only onCreate; every send then delivers to this one instance.
        controller = Robolectric.buildService(AudioCacheService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    /** Sends an AudioCache action with FROM_URI to the service, as a screen's context menu does. */
    private void send(String action, String uri) {
        Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", uri);
        // Flags 0, start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the FileDownloader job the service started, then delivers its broadcasts. */
    private void runDownloader() {
        // Pops the next intent given to startService and checks that it targets FileDownloader.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent directly makes the download run to its end on the test thread
        // before the assertions.
        Robolectric.buildIntentService(FileDownloader.class, started).create().get().onHandleIntent(started);
        // Local broadcasts are dispatched through the main looper, so idling delivers those the
        // download queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadPutsTheTrackInTheCacheAndDeleteRemovesIt() throws Exception {
        String uri = base + "/track.mp3";
        send("DOWNLOAD", uri);
        runDownloader();

        AudioCacheService service = controller.get();
        File file = new File(service.getFilePath(uri));
        assertTrue(file.getPath().startsWith(service.getCacheDirPath()));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(uri));
        // The item's fileName, resolved through the cache folder, must name the same file that
        // getFilePath gave for the uri.
        assertEquals(file.getPath(), service.getCachedFilePath(service.getItem(uri).fileName));
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADING, DOWNLOADED, DOWNLOADED]", broadcasts.toString());

        // asked again, the cached track is not fetched, and the download notification goes
        send("DOWNLOAD", uri);
        // A second DOWNLOAD of a cached track ends foreground mode and does not start another
        // downloader.
        assertTrue(shadowOf(service).isForegroundStopped());

        broadcasts.clear();
        send("DELETE", uri);
        // Polls for the DELETED broadcast for at most 500 × 10 ms = 5 s, idling the main looper
        // each turn so broadcasts posted meanwhile get delivered.
        for (int i = 0; i < 500 && !broadcasts.contains("DELETED"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals("[READY, DELETED]", broadcasts.toString());
    }

    @Test
    public void aMissingTrackEndsInErrorWithNoFileLeft() {
        String uri = base + "/missing.mp3";
        send("DOWNLOAD", uri);
        runDownloader();

        AudioCacheService service = controller.get();
        assertEquals(CacheState.ERROR, service.getItem(uri).state);
        assertFalse(service.isCached(uri));
        // A 404 leaves no partial file at the path the track would have had.
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADING, ERROR, ERROR]", broadcasts.toString());
    }

    @Test
    public void theCacheIndexSurvivesSaveAndLoad() {
        AudioCacheService service = controller.get();
        String uri = base + "/track.mp3";
        // Sets position 42 and DOWNLOADED, then the cached flag, then a second uri that is only
        // QUEUED. The assertions after reload check each of these.
        service.setStatus(uri, 42, CacheState.DOWNLOADED);
        service.setStatus(uri, true);
        service.setStatus(base + "/other.mp3", CacheState.QUEUED);

        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class);
        save.putExtra(P + "extra.FILENAME", "index_cache.dat");
        controller.withIntent(save).startCommand(0, 2);
        Intent saver = shadowOf(app).getNextStartedService();
        // The saver is run the same way as the downloader, synchronously on the test thread.
        Robolectric.buildIntentService(AudioCacheSaver.class, saver).create().get().onHandleIntent(saver);

        AudioCacheMap saved = AudioCacheService.getCacheMap("index_cache.dat");
        // Clearing the static map for this name forces the loader to rebuild it from the saved
        // file, which assertNotSame confirms.
        AudioCacheService.putCacheMap("index_cache.dat", null);
        Intent load = new Intent(app, AudioCacheLoader.class);
        load.putExtra(P + "extra.FILENAME", "index_cache.dat");
        Robolectric.buildIntentService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);

        AudioCacheMap loaded = AudioCacheService.getCacheMap("index_cache.dat");
        assertNotNull(loaded);
        assertNotSame(saved, loaded);
        CacheItem item = loaded.getItem(uri);
        assertEquals(CacheState.DOWNLOADED, item.state);
        assertTrue(item.cached);
        assertEquals(42, item.position);
        assertEquals(CacheState.QUEUED, loaded.getStatus(base + "/other.mp3"));
        // The QUEUED entry was never marked cached, and reload keeps it that way.
        assertFalse(loaded.isCached(base + "/other.mp3"));
    }
}
