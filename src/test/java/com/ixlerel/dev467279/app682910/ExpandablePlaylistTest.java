/*
 * Tests a player screen whose playlist manager fetches a remote M3U. A local HttpServer acts as an
 * HTTP proxy, and the JVM's default ProxySelector sends every http URI to it, so the public feed
 * URL is answered locally. For each request the proxy records its URI and whether the refresh
 * item's action view was expanded at that moment, which lets tests check that the spinner ran
 * during the fetch. Lifecycle callbacks store the created activity in screen so the proxy thread
 * can read it. tearDown destroys the screen and the cache service, restores the selector and stops
 * the proxy.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 8 on screen 1607200979, whose arrays hold one "playlist" entry: opened from the home, the
 * screen has its PlaylistManager expand the playlist (the refresh spinner turns while it works),
 * shows the expanded tracks and saves them; refresh expands again; a restart reloads the saved
 * file. The public playlist URL is routed by a ProxySelector to a proxy on 127.0.0.1, which
 * answers with an M3U of two streams.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandablePlaylistTest {

    /**
     * Requests through an HTTP proxy carry the absolute URI, so the proxy sees this exact string
     * as the request URI.
     */
    private static final String FEED = "http://www.radioparadise.com/m3u/mp3-128.m3u";
    /**
     * Two entries, whose titles become the last two track names, in this order.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1,Main Mix\nhttp://stream.radioparadise.com/mp3-128\n"
            + "#EXTINF:-1,Mellow Mix\nhttp://stream.radioparadise.com/mellow-128\n";

    /**
     * The default selector is JVM-wide, so it is saved here and restored in tearDown for later
     * tests.
     */
    private ProxySelector savedSelector;
    private HttpServer proxy;
    /** Each request the proxy got, and whether the screen's refresh spinner turned meanwhile. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Runs in step with requests: entry i holds the spinner state during request i. Both lists are
     * synchronized because the proxy's handler thread writes to them.
     */
    private final List<Boolean> spinning = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * The main thread writes this and the proxy's handler thread reads it, hence volatile.
     */
    private volatile Activity screen;
    private ScreenHost host;
    private ActivityController<Audioplayer_1607200979_b8b0280e1d> controller;

    @Before
    public void setUp() throws Exception {
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                // Reads the toolbar from the proxy's thread, so the screen must already have been
                // created when a request arrives.
                spinning.add(refreshItem().isActionViewExpanded());
                // The same M3U is returned whatever was asked for.
                final byte[] body = M3U.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "audio/x-mpegurl");
                exchange.sendResponseHeaders(200, body.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        proxy.start();
        savedSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only http goes through the proxy. Every other scheme connects directly.
                return Collections.singletonList("http".equals(uri.getScheme())
                        ? new Proxy(Proxy.Type.HTTP, proxy.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        host = new ScreenHost();
        // The host creates the activity, so this callback is how the test gets hold of it.
        host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                screen = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @After
    public void tearDown() {
        // The screen and the cache service leave LocalBroadcastManager, whose one instance
        // outlives the test.
        controller.pause().stop().destroy();
        host.cache.onDestroy();
        ProxySelector.setDefault(savedSelector);
        proxy.stop(0);
    }

    /** The refresh item of the screen's toolbar menu. */
    private MenuItem refreshItem() {
        // Uses the same first-child walk down to the Toolbar, with the same failure if there is
        // none.
        View view = screen.findViewById(android.R.id.content);
        while (!(view instanceof Toolbar)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((Toolbar) view).getMenu().findItem(R.id.refresh);
    }

    /**
     * Builds each row through ScreenHost.row and reads its title, in adapter order.
     */
    private List<String> titles() {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        final List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) ScreenHost.row(list, i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private PlaylistStatus status() {
        return Audioplayer_1607200979_b8b0280e1d_PlaylistManager.readStatus(host.app);
    }

    @Test
    public void theFirstOpenExpandsAndSavesThePlaylistAndRefreshExpandsItAgain() throws Exception {
        controller = host.open(Audioplayer_1607200979_b8b0280e1d.class);
        // Opening alone makes exactly one fetch of the feed, with the spinner on during it and off
        // afterwards.
        assertEquals(Arrays.asList(FEED), requests);
        assertEquals(Arrays.asList(true), spinning);
        assertFalse(refreshItem().isActionViewExpanded());
        assertTrue(refreshItem().getActionView() instanceof ProgressBar);
        // The screen's own four entries come first, then the two streams in M3U order.
        assertEquals(Arrays.asList("Saturday Chime", "Sunday Chime", "Weekend Recording", "Weekend FM",
                "Main Mix", "Mellow Mix"), titles());
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(host.app.getFileStreamPath("Audioplayer_1607200979_b8b0280e1d_playlist.json").exists());

        // The spinner turns on at once, before host.run() lets the second fetch finish.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertTrue(refreshItem().isActionViewExpanded());
        host.run();
        assertEquals(Arrays.asList(FEED, FEED), requests);
        assertEquals(Arrays.asList(true, true), spinning);
        assertFalse(refreshItem().isActionViewExpanded());
        assertEquals(PlaylistStatus.SAVED, status());
        // Row 5 is the last stream, Mellow Mix, so a tap plays it through the host's audio
        // service.
        ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), 5).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals("Mellow Mix", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void aRestartReloadsTheSavedPlaylistWithoutFetching() throws Exception {
        controller = host.open(Audioplayer_1607200979_b8b0280e1d.class);
        // Records the manager's status each time a load is broadcast.
        final List<PlaylistStatus> loaded = new ArrayList<PlaylistStatus>();
        final IntentFilter filter = new IntentFilter(
                Audioplayer_1607200979_b8b0280e1d_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.add(status());
            }
        }, filter);

        // Stop and then restart reuse the same activity, so only the reload path runs, not a new
        // creation.
        controller.pause().stop();
        host.run();
        controller.restart().resume();
        host.run();
        // Exactly one load is broadcast, with status FRESH, and the request count is still 1, so
        // the saved file was used without a fetch.
        assertEquals(Arrays.asList(PlaylistStatus.FRESH), loaded);
        assertEquals(1, requests.size());
        assertEquals(Arrays.asList("Saturday Chime", "Sunday Chime", "Weekend Recording", "Weekend FM",
                "Main Mix", "Mellow Mix"), titles());
    }
}
