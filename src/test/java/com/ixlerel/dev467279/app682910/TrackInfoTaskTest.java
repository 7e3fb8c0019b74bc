/*
 * Tests three background tasks that load track info. StreamInfoTask fetches a streaming server's
 * status page from a local HTTP server. AssetInfoTask and UrlInfoTask read tags through
 * MediaMetadataRetriever, whose Robolectric shadow is given metadata or a failure for each data
 * source beforehand. finish() waits for each task's background work, then idles the main looper so
 * the listener callbacks run before the assertions. Recorder keeps the stream listener's calls in
 * order, and the tag listeners collect their four values into a list.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    /** Records what a stream listener gets, in order. */
    static final class Recorder implements StreamInfoTask.LoadListener {
        /**
         * Each entry is either a StreamMetadata or null from onLoaded, or a "code:html" string
         * from onError.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onLoaded(StreamMetadata metadata) {
            calls.add(metadata);
        }

        @Override
        public void onError(String html, int code) {
            calls.add(code + ":" + html);
        }
    }

    /**
     * get waits at most 10 s for the background work and throws TimeoutException after that. The
     * result is then delivered through the main looper, which idle() drains.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamTaskReadsTheServersStatusPageAndReportsBadPages() throws Exception {
        // One-element arrays let the handler read the status and body the test changes between
        // requests, and report back the path it was asked for.
        final int[] status = {200};
        final String[] body = {"<html><body>12,1,40,100,9,128,Artist - Song, Live</body></html>"};
        final String[] path = new String[1];
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path[0] = exchange.getRequestURI().getPath();
                final byte[] bytes = body[0].getBytes("UTF-8");
                exchange.sendResponseHeaders(status[0], bytes.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        try {
            // Only the host and port of this stream URI matter. The check below shows that the
            // task asks for "/7.html", not for the stream's path.
            final String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live;stream.mp3";
            Recorder r = new Recorder();
            finish(new StreamInfoTask(r).execute(new String[]{uri}));
            assertEquals("/7.html", path[0]);
            // The six leading comma-separated numbers map in order to currentListeners, status,
            // peakListeners, maxListeners, uniqueListeners and bitrate. Everything after them,
            // commas included, becomes the song title.
            final StreamMetadata m = (StreamMetadata) r.calls.get(0);
            assertEquals(Arrays.asList(12, 1, 40, 100, 9, 128), Arrays.asList(m.currentListeners,
                    m.status, m.peakListeners, m.maxListeners, m.uniqueListeners, m.bitrate));
            assertEquals("Artist - Song, Live", m.getSongTitle());
            // A good page gives a single onLoaded call and no error.
            assertEquals(1, r.calls.size());

            // A page that is not a status line: its text and -3, then no metadata.
            body[0] = "<html><body>Stream offline</body></html>";
            r = new Recorder();
            finish(new StreamInfoTask(r).execute(new String[]{uri}));
            // The listener gets onError with -3 and the page's full text, then onLoaded(null).
            assertEquals(Arrays.asList("-3:" + body[0], null), r.calls);

            // An error status: the error page and -1.
            status[0] = 404;
            body[0] = "<html>not here</html>";
            r = new Recorder();
            finish(new StreamInfoTask(r).execute(new String[]{uri}));
            // A 404 also ends with onLoaded(null), after onError with -1 and the error page.
            assertEquals(Arrays.asList("-1:" + body[0], null), r.calls);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void assetTaskReadsTheTagsOfAnAsset() throws Exception {
        // A 64-byte file of zeros. The descriptor covers bytes 16 to 47 of it.
        final File file = File.createTempFile("track", ".mp3");
        final FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        final AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
        // The shadow's metadata reaches the task only if the retriever is opened on this same
        // descriptor with offset 16 and length 32.
        final DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 16, 32);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        final List<String> got = new ArrayList<>();
        // The listener receives title, artist, album and year in that order.
        finish(new AssetInfoTask(new TrackInfoTask.Listener() {
            @Override
            public void onTrackInfo(String title, String artist, String album, String year) {
                got.addAll(Arrays.asList(title, artist, album, year));
            }
        }).execute(new AssetFileDescriptor[]{afd}));
        assertEquals(Arrays.asList("Song", "Band", "Record", "1999"), got);
        file.delete();
    }

    @Test
    public void tagTaskGivesAStreamListenerEmptyMetadataAndAnUnreadableTrackNoTags() throws Exception {
        // As screen 1587326575 wires it: one stream listener for the tag tasks too.
        final String url = "http://127.0.0.1:1/gone.mp3";
        // The shadow throws for this URL, keyed with an empty header map, so reading its tags
        // fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new java.util.HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        final Recorder r = new Recorder();
        // A stream listener gets exactly one call. assertSame requires the one shared
        // StreamMetadata.empty() instance, not just an equal one.
        finish(new UrlInfoTask(r).execute(new String[]{url}));
        assertEquals(1, r.calls.size());
        assertSame(StreamMetadata.empty(), r.calls.get(0));

        final List<String> got = new ArrayList<>();
        // A tag listener gets the same failure as four nulls.
        finish(new UrlInfoTask(new TrackInfoTask.Listener() {
            @Override
            public void onTrackInfo(String title, String artist, String album, String year) {
                got.addAll(Arrays.asList(title, artist, album, year));
            }
        }).execute(new String[]{url}));
        assertEquals(Arrays.asList(null, null, null, null), got);
    }
}
