package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The jobs of the first player screen, through the real home, screen, services and adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587326575_e2e6dc8639Test {

    /**
     * A new host is made for each test in setUp, so its audio and cache services carry no state
     * from one test to the next.
     */
    private ScreenHost host;
    private ActivityController<Audioplayer_1587326575_e2e6dc8639> controller;
    private Audioplayer_1587326575_e2e6dc8639 screen;
    /**
     * Only serve() sets this, so in tests that never serve it stays null and tearDown has nothing
     * to stop.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = new ScreenHost();
        // The host must exist before open(), because open() asks it for the controller.
        open();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Replaces both controller and screen, so after a restart every helper reads the newly opened
     * screen instead of the destroyed one.
     */
    private void open() throws Exception {
        controller = host.open(Audioplayer_1587326575_e2e6dc8639.class);
        screen = controller.get();
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private View row(int position) {
        return ScreenHost.row(list(), position);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Running the host after the click lets the work the click queued finish before the caller
     * asserts.
     */
    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) throws Exception {
        // The Robolectric shadow sends the item through the activity's options-menu handling, as a
        // toolbar tap would.
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    /** Long-presses a row and picks the context-menu item of the group; false when the menu has none. */
    private boolean contextItem(int position, int group) throws Exception {
        // The builder starts empty and the row fills it, so only the items the screen offers for
        // that row are searched.
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        // The first item in the group is selected. If none is found, nothing is selected and the
        // method returns false, which tests use to assert that an option is not offered.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                assertTrue(screen.onContextItemSelected(menu.getItem(i)));
                host.run();
                return true;
            }
        }
        return false;
    }

    /** Serves body with the content type at every path of 127.0.0.1; returns the base URL. */
    private String serve(final String contentType, final byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each request gets the same body, whatever its path or method. An empty body
                // would make sendResponseHeaders use chunked encoding, because 0 means an unknown
                // length there.
                exchange.getResponseHeaders().add("Content-Type", contentType);
                exchange.sendResponseHeaders(200, body.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The URL has no trailing slash, so callers append a path such as "/live" or "/test.mp3".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void theHomeOpensTheScreenWithItsTracksAndUpGoesBack() throws Exception {
        assertEquals("Tones and Radio", screen.getSupportActionBar().getTitle().toString());
        // Four rows are expected, row 3 being the live stream. No track is current until one is
        // tapped.
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("Tone A", text(row(0), R.id.row_title));
        assertEquals("A live Shoutcast stream", text(row(3), R.id.row_description));
        assertEquals("No track", text(R.id.track_title));

        // Up goes back by starting HomeActivity and finishing this screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsFollowIt() throws Exception {
        row(0).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals("Tone A", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // Tone A lasts five seconds, shown in m:ss as 0:05.
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.row_current).getVisibility());

        // Advancing the main looper's clock by 2100 ms lets the screen's timed updates run, so the
        // elapsed label reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The current-track marker moves to row 1, and row 0 becomes INVISIBLE rather than GONE.
        click(R.id.next);
        assertEquals("Tone B", text(R.id.track_title));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.row_current).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.row_current).getVisibility());
        click(R.id.prev);
        assertEquals("Tone A", text(R.id.track_title));

        // Stop ends playback and also clears the current track, so the title falls back to "No
        // track".
        menu(R.id.stop);
        assertFalse(host.audio.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("No track", text(R.id.track_title));
    }

    /** The toolbar's menu, as the base's Toolbar holds it. */
    private Menu toolbarMenu() {
        // Follows first children down from the content view. If no Toolbar lies on that chain, the
        // loop fails with a ClassCastException or a NullPointerException.
        View view = screen.findViewById(android.R.id.content);
        while (!(view instanceof Toolbar)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((Toolbar) view).getMenu();
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreKeptAcrossARestart() throws Exception {
        // The modes are set on the host's audio service and playlist, which outlive the screen.
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.audio.getPlaylist().shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());

        // The screen is fully destroyed, but the host stays, so the checked menu items after
        // open() must come from the modes the service kept.
        controller.pause().stop().destroy();
        open();
        assertTrue(toolbarMenu().findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(toolbarMenu().findItem(R.id.repeat_mode_all).isChecked());
        // the indicator goes on from the kept mode: ALL_TRACKS, then OFF
        click(R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.OFF, host.audio.getRepeatMode());
    }

    /** Waits for the track info dialog: the screen fetches the info in the background. */
    private View trackInfo() throws Exception {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // time so the background result can reach the screen.
        for (int i = 0; i < 250 && !screen.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        assertTrue(screen.showingTrackInfo);
        // The decor view of the latest dialog holds the views of the dialog's layout.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void trackInfoShowsAnAssetsTextAndALiveStreamsServerStatus() throws Exception {
        // Picking group 6 on row 0 is followed by the wait for the info dialog.
        assertTrue(contextItem(0, 6));
        View info = trackInfo();
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("A short bundled tone", text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal reach the screen, which clears showingTrackInfo.
        ScreenHost.idle();
        assertFalse(screen.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it (the platform prepares it
        // on every show), so the next show gets a new one.
        screen.removeDialog(2);

        // the live stream's server, on 127.0.0.1, through the item the screen's list holds
        final AudioItem stream = ((PlaylistAdapter) list().getAdapter()).getItem(3);
        // The item the adapter holds is changed in place, so the next info request reaches the
        // local server. The expected text below places 12, 9, 40, 100 and 128 from this line into
        // listeners, unique, peak, max and bitrate, and the last field becomes the song.
        stream.uri = serve("text/html", "<html><body>12,1,40,100,9,128,Artist - Song</body></html>".getBytes("UTF-8"))
                + "/live";
        assertTrue(contextItem(3, 6));
        info = trackInfo();
        // Lines are joined with the platform separator, so the expected text matches on any
        // operating system.
        final String sep = System.getProperty("line.separator");
        assertEquals("Example FM" + sep + sep + "Artist - Song", text(info, R.id.title_text));
        assertEquals("Online" + sep + "Listeners: 12 (9 unique)" + sep + "Peak listeners: 40" + sep
                + "Max listeners: 100" + sep + "Bitrate: 128 kbit/s", text(info, R.id.shoutcast_text));
    }

    @Test
    public void aTrackBecomesTheRingtoneAfterThePermissionGrant() throws Exception {
        // Storage must report mounted for the ringtone path to go on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(contextItem(0, 1));
        // The screen asked for the write permission with request code 1, and nothing has been set
        // yet.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Robolectric does not call the result callback itself, so the test grants the permission
        // and delivers the result directly.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareSendsTheTracksTextOrTheAppsName() throws Exception {
        // The shared text joins the track's title and URI, and the share menu item falls back to
        // the app's name.
        assertTrue(contextItem(2, 4));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Test Recording https://archive.org/download/testmp3testfile/mpthreetest.mp3",
                send.getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.share);
        assertEquals("Listening to Audio Player",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTrackIsDownloadedToTheCacheAndDeleted() throws Exception {
        final AudioItem track = ((PlaylistAdapter) list().getAdapter()).getItem(2);
        // 2048 zero bytes are served as audio/mpeg, and the length check below shows that the
        // whole body reached the cached file.
        track.uri = serve("audio/mpeg", new byte[2048]) + "/test.mp3";
        // The row reads "Offline" straight after host.run(), so the download has finished within
        // that run.
        assertTrue(contextItem(2, 12));
        assertEquals("Offline", text(row(2), R.id.row_state));
        final File file = new File(host.cache.getFilePath(track.uri));
        assertEquals(2048, file.length());

        // Once the track is cached, group 12 is no longer offered and group 19 is.
        assertFalse(contextItem(2, 12));
        assertTrue(contextItem(2, 19));
        // The delete task runs off the main thread and reports back through the main looper.
        for (int i = 0; i < 100 && (file.exists() || !"".equals(text(row(2), R.id.row_state))); i++) {
            Thread.sleep(50);
            ScreenHost.idle();
        }
        assertFalse(file.exists());
        assertEquals("", text(row(2), R.id.row_state));
        // After the delete, the download option comes back.
        assertTrue(contextItem(2, 12));
    }

    @Test
    public void aCachedTrackWhoseFileIsGoneIsOfferedOfflineAgainWhenTheScreenOpensAgain() throws Exception {
        final AudioItem track = ((PlaylistAdapter) list().getAdapter()).getItem(2);
        track.uri = serve("audio/mpeg", new byte[2048]) + "/test.mp3";
        assertTrue(contextItem(2, 12));
        assertEquals("Offline", text(row(2), R.id.row_state));
        // The file is removed behind the cache's back, so its record still says the track is
        // cached.
        assertTrue(new File(host.cache.getFilePath(track.uri)).delete());

        // Reopening runs the screen's cache sync, which should find that the file is missing.
        controller.pause().stop().destroy();
        open();
        // the reopened screen takes the service's playlist, which holds the served track
        assertSame(track, ((PlaylistAdapter) list().getAdapter()).getItem(2));
        // The screen's cache sync runs off the main thread and redraws the list through the main looper.
        for (int i = 0; i < 100 && !"".equals(text(row(2), R.id.row_state)); i++) {
            Thread.sleep(50);
            ScreenHost.idle();
        }
        assertEquals("", text(row(2), R.id.row_state));
        // The row now offers a download again and no delete.
        assertFalse(contextItem(2, 19));
        assertTrue(contextItem(2, 12));
    }

    @Test
    public void aPlaylistNotLoadedIsExpandedSavedAndReloadedByItsManager() throws Exception {
        // The screen's arrays hold no "playlist" entry, so it offers no refresh item. The manager's
        // LOAD of a missing file answers NOT_LOADED: the screen has its list expanded and saved,
        // takes the expanded list, and takes the saved one on the next LOAD.
        final PlaylistAdapter adapter = (PlaylistAdapter) list().getAdapter();
        final Intent load = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.createLoadIntent(host.app,
                "Audioplayer_1587326575_e2e6dc8639_playlist.json");
        host.app.startService(load);
        host.run();
        final Playlist expanded = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getCurrentPlaylist();
        // The same object, not just an equal one, reaches both the manager and the adapter.
        assertSame(expanded.getItem(0), adapter.getItem(0));
        assertTrue(screen.getFileStreamPath("Audioplayer_1587326575_e2e6dc8639_playlist.json").exists());

        // The second LOAD finds the saved file, so it yields a new Playlist object. The adapter
        // and the audio service must both switch to it.
        host.app.startService(load);
        host.run();
        final Playlist loaded = Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getCurrentPlaylist();
        assertFalse(loaded == expanded);
        assertSame(loaded.getItem(3), adapter.getItem(3));
        assertEquals("Example FM", adapter.getItem(3).title);
        assertSame(loaded, host.audio.getPlaylist());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1587326575_e2e6dc8639_PlaylistManager.getStatus(screen));
    }

    @Test
    public void harmlessMistakesAnswerWithAToast() throws Exception {
        // With nothing playing there is no track to scroll to.
        menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted up front, so the ringtone item goes straight to the check for
        // a live stream instead of asking for permission.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(contextItem(3, 1));
        assertEquals("A live stream cannot be set as ringtone", ShadowToast.getTextOfLatestToast());
        // Nothing was set as the ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }
}
