package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1607202435_534b3bae5bTest {

    @Test
    public void theHomeOpensTheScreenAndATappedTrackPlays() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        PlayFromHome.assertPlays(host, host.open(Audioplayer_1607202435_534b3bae5b.class).get(), "Listening Room",
                0, "Warm-up Tone");
    }

    /** This screen remembers a stream whose server gave no status, and does not ask it again. */
    @Test
    public void aStreamWhoseServerGaveNoStatusIsNotAskedAgain() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        final Audioplayer_1607202435_534b3bae5b screen = host.open(Audioplayer_1607202435_534b3bae5b.class).get();
        final AtomicInteger asked = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.incrementAndGet();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            final AudioItem stream = ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler))
                    .getAdapter()).getItem(2);
            stream.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            for (int time = 0; time < 2; time++) {
                PlayFromHome.trackInfo(host, screen, 2);
                for (int i = 0; i < 250 && !screen.showingTrackInfo; i++) {
                    Thread.sleep(20);
                    host.run();
                }
                final View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                assertEquals("Secret Agent", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
                assertEquals(stream.uri, screen.lastBadHtml);
                ShadowDialog.getLatestDialog().cancel();
                screen.removeDialog(2);
            }
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
    }
}
