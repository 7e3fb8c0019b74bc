package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The player screens 1607201096, 1607201363, 1607201625 and 1607201861: each opens from the home
 * and plays a track of its playlist through the real AudioService; then the track-info paths
 * only these screens take.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreens1607201096To1861Test {

    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        host = new ScreenHost();
    }

    /** Opens the screen from the home and taps its second track, which the service then plays. */
    private <T extends AndromoActivity> T play(Class<T> screenClass, String title) throws Exception {
        final T screen = host.open(screenClass).get();
        ScreenHost.row(list(screen), 1).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals(title, host.audio.getCurrentItem().title);
        assertEquals(title, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        return screen;
    }

    private static RecyclerView list(AndromoActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    /** Picks "track info" (group 6) in the row's context menu and waits for the info dialog. */
    private Dialog trackInfo(AndromoActivity screen, int position) throws Exception {
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ScreenHost.row(list(screen), position).createContextMenu(menu);
        assertTrue(screen.onContextItemSelected(menu.findItem(position)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && !(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()); i++) {
            Thread.sleep(20);
            host.run();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String title(Dialog info) {
        return ((TextView) info.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void screen1607201096PlaysATrack() throws Exception {
        play(Audioplayer_1607201096_aa32bfc34f.class, "Second Tone");
    }

    @Test
    public void screen1607201363PlaysATrack() throws Exception {
        play(Audioplayer_1607201363_89764e7bed.class, "Night Tone");
    }

    @Test
    public void screen1607201625PlaysATrack() throws Exception {
        play(Audioplayer_1607201625_000128d992.class, "Sample B");
    }

    /** 1607201861 reads an asset's tags through its own listener class ($17). */
    @Test
    public void screen1607201861PlaysATrackAndShowsAnAssetsInfo() throws Exception {
        final Audioplayer_1607201861_d16968d156 screen = play(Audioplayer_1607201861_d16968d156.class, "Room Tone A");
        assertEquals("Room Tone B", title(trackInfo(screen, 0)));
        assertEquals("A short bundled tone", screen.trackInfoDescription);
        assertEquals(null, screen.pendingTrackItem);
    }

    /** 1607201096 remembers a stream whose status page failed and does not ask its server again. */
    @Test
    public void screen1607201096AsksAFailedStreamServerOnce() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            final Audioplayer_1607201096_aa32bfc34f screen = host.open(Audioplayer_1607201096_aa32bfc34f.class).get();
            final AudioItem stream = ((PlaylistAdapter) list(screen).getAdapter()).getItem(3);
            stream.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            Dialog info = trackInfo(screen, 3);
            assertEquals("Example FM Morning", title(info));
            assertEquals(stream.uri, screen.lastBadHtml);
            info.dismiss();
            info = trackInfo(screen, 3);
            assertEquals("Example FM Morning", title(info));
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
