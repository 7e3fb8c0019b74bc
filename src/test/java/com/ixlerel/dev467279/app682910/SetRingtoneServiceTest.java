/*
 * Checks that SetRingtoneService, given an AudioItem, a folder and a sound type, saves the track
 * as a MediaStore entry, makes it the default sound of that type and reports the outcome by local
 * broadcast. setUp registers one receiver that records each broadcast action in results. set()
 * builds the service and calls onHandleIntent on the test thread, then idles the main looper so
 * the broadcasts queued there reach the receiver before any assertion. One test sets an asset and
 * a track served by a local HTTP server. The other checks that a missing asset gives only an
 * error.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SetRingtoneService as the screens start it: an AudioItem, the playlist folder and the sound type. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The same bytes are both the asset and the HTTP body, so assertSound can compare every stored
     * sound with this one array.
     */
    private static final byte[] SOUND = "RIFF-a-short-tone".getBytes();

    private Application app;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in each one.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both outcomes go to one receiver, so results keeps the order in which they arrived.
        final IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * folder may be null, as for the URL track below.
     */
    private void set(final AudioItem item, final String folder, final int type) {
        final Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, folder)
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
        // Calling onHandleIntent directly runs the work to its end before the idle below.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsAnAssetAsRingtoneAndAUrlAsNotificationSound() throws IOException {
        TestAssets.add(app, "music/ring.wav", SOUND);
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // to build the track URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered with 200 and SOUND, so the path in the URL only needs to end in a
        // sound file name.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The length is given up front, so the body is sent with a fixed length rather
                // than chunked.
                exchange.sendResponseHeaders(200, SOUND.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(SOUND);
                out.close();
            }
        });
        server.start();
        // The server stops in finally, so a failing set does not leave the port bound.
        try {
            set(new AudioItem("ring.wav", "Ring", null, AudioItem.TrackType.ASSET), "music",
                    RingtoneManager.TYPE_RINGTONE);
            set(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/sounds/ding.mp3", "Ding",
                    null, AudioItem.TrackType.URL), null, RingtoneManager.TYPE_NOTIFICATION);
        } finally {
            server.stop(0);
        }
        // Two set broadcasts and no error: one for each call to set.
        assertEquals(Arrays.asList(SetRingtoneService.BROADCAST_RINGTONE_SET,
                SetRingtoneService.BROADCAST_RINGTONE_SET), results);
        // Both defaults are read back from the system settings through RingtoneManager, not from
        // the broadcasts.
        final Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        final Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // The ringtone is expected under a relative path starting with "Ringtones", titled from
        // the AudioItem's second argument.
        assertSound(ringtone, MediaStore.Audio.AudioColumns.IS_RINGTONE, "Ringtones", "Ring");
        assertSound(notification, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "Notifications", "Ding");
    }

    /** The default sound is a MediaStore entry of its kind, in its folder, holding the track. */
    private void assertSound(final Uri uri, final String kind, final String folder, final String title)
            throws IOException {
        final ContentResolver resolver = app.getContentResolver();
        // The projection order gives the column indexes read below: 0 is the kind flag, 1 the
        // relative path, 2 the title.
        final Cursor c = resolver.query(uri, new String[]{kind, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.TITLE}, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            // The flag of the requested kind, such as IS_RINGTONE, must be 1.
            assertEquals(1, c.getInt(0));
            // Only the start is checked, so any text after the folder name still passes.
            assertTrue(c.getString(1).startsWith(folder));
            assertEquals(title, c.getString(2));
        } finally {
            c.close();
        }
        // The stored bytes are read back through the content URI and must equal SOUND exactly.
        final InputStream in = resolver.openInputStream(uri);
        try {
            assertArrayEquals(SOUND, ByteStreams.toByteArray(in));
        } finally {
            in.close();
        }
    }

    /**
     * No asset "missing.wav" is ever added, so the service cannot read the track.
     */
    @Test
    public void aTrackThatCannotBeReadIsAnError() {
        set(new AudioItem("missing.wav", "Missing", null, AudioItem.TrackType.ASSET), "music",
                RingtoneManager.TYPE_ALARM);
        // Exactly one error broadcast and no set broadcast.
        assertEquals(Arrays.asList(SetRingtoneService.BROADCAST_ERROR), results);
        // The alarm default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
