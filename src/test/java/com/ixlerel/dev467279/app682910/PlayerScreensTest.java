/*
 * Robolectric tests that open each player screen through a ScreenHost, tap a row and check that
 * the host's AudioService plays the tapped track, then drive the track-info context menu on single
 * screens. AsyncTasks run inline on the calling thread through the overridden executor, and
 * host.run() is called after each action before anything is checked. Track tags come from
 * ShadowMediaMetadataRetriever, keyed by a DataSource built the way the screen's task builds its
 * own, and the info dialog is read back from ShadowDialog. Where one test makes two info requests,
 * it resets showingTrackInfo or cancels the dialog and removes dialog 2 in between, so that the
 * dialog can show again.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * The player screens after the first: each opens from the home, shows its title and plays a
 * tapped track through the real AudioService; then the track-info paths that only one screen takes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    /**
     * Opens the screens and holds the app and the AudioService that the checks read.
     */
    private ScreenHost host;
    /** The AsyncTasks run so far (the cache sync of each opened screen, the track-info fetches). */
    private int tasks;

    @Before
    public void setUp() throws Exception {
        // The track-info tasks run at once, counted; their results come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Counted before running, so each task handed to the executor counts, whether or
                // not it completes.
                tasks++;
                // Runs the background work on the calling thread, so a network fetch blocks the
                // test until it ends or fails.
                command.run();
            }
        });
        host = new ScreenHost();
    }

    private static RecyclerView list(AppCompatActivity screen) {
        // Every player screen keeps its track list under R.id.recycler.
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the screen from the home, checks its title, taps the row and checks the service plays it. */
    private void play(Class<? extends AppCompatActivity> screenClass, String title, int row, String track)
            throws Exception {
        final AppCompatActivity screen = host.open(screenClass).get();
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        // ScreenHost.row gives the row view at that position; a click on it is what starts
        // playback.
        ScreenHost.row(list(screen), row).performClick();
        // Runs what the click queued before the checks read the service.
        host.run();
        assertTrue(host.audio.isPlaying());
        // The service's current item and the screen's track_title must both name the track, so the
        // screen follows the service.
        assertEquals(track, host.audio.getCurrentItem().title);
        assertEquals(track, text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    /** Long-presses the row and picks "Track info" (group 6) of its context menu. */
    private void trackInfo(AppCompatActivity screen, int row) throws Exception {
        // A real menu builder, so that createContextMenu fills it exactly as a long-press would.
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ScreenHost.row(list(screen), row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Every item of that group is selected, and each one must be handled; items of other
            // groups are skipped.
            if (menu.getItem(i).getGroupId() == 6) {
                assertTrue(screen.onContextItemSelected(menu.getItem(i)));
            }
        }
        // Delivers the task results to the listeners before the caller checks the dialog or the
        // screen's fields.
        host.run();
    }

    /** The track info dialog, which shows. */
    private static View info() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the latest dialog was dismissed or never shown.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void screen1587328045PlaysATrack() throws Exception {
        // Each case passes the screen class, its expected title, the row tapped and the title the
        // service must then play.
        play(Audioplayer_1587328045_b44cabd3b6.class, "Morning Tones", 0, "Tone B");
    }

    @Test
    public void screen1587329617PlaysATrack() throws Exception {
        play(Audioplayer_1587329617_749bac6a2c.class, "Tone and Stream", 2, "Second Tone");
    }

    @Test
    public void screen1587330681PlaysATrack() throws Exception {
        play(Audioplayer_1587330681_32013bd041.class, "Station Mix", 1, "Station Tone");
    }

    @Test
    public void screen1587331035PlaysATrack() throws Exception {
        play(Audioplayer_1587331035_47b33164f1.class, "Morning Tones", 0, "Wake-up Tone");
    }

    @Test
    public void screen1589072750PlaysATrack() throws Exception {
        play(Audioplayer_1589072750_f75b0eb8a7.class, "Studio Sessions", 1, "Session Two");
    }

    @Test
    public void screen1607200766PlaysATrack() throws Exception {
        play(Audioplayer_1607200766_9116209fb5.class, "Evening Mix", 0, "Dusk");
    }

    @Test
    public void screen1607201096PlaysATrack() throws Exception {
        play(Audioplayer_1607201096_aa32bfc34f.class, "Morning Tones", 1, "Second Tone");
    }

    @Test
    public void screen1607201363PlaysATrack() throws Exception {
        play(Audioplayer_1607201363_89764e7bed.class, "Evening Radio", 1, "Night Tone");
    }

    @Test
    public void screen1607201625PlaysATrack() throws Exception {
        play(Audioplayer_1607201625_000128d992.class, "Sound Samples", 1, "Sample B");
    }

    @Test
    public void screen1607201861PlaysATrack() throws Exception {
        play(Audioplayer_1607201861_d16968d156.class, "Listening Room", 1, "Room Tone A");
    }

    @Test
    public void screen1607202057PlaysATrack() throws Exception {
        play(Audioplayer_1607202057_72d018d289.class, "Chimes", 1, "Chime B");
    }

    @Test
    public void screen1607202178PlaysATrack() throws Exception {
        play(Audioplayer_1607202178_83f4b3b9d1.class, "Station Mix", 0, "Station Jingle");
    }

    @Test
    public void screen1607202356PlaysATrack() throws Exception {
        play(Audioplayer_1607202356_7b52ecb0a4.class, "Test Tones", 1, "Tone B");
    }

    @Test
    public void screen1607202435PlaysATrack() throws Exception {
        play(Audioplayer_1607202435_534b3bae5b.class, "Listening Room", 0, "Warm-up Tone");
    }

    /** Its tag listener had the description from the task: the dialog shows the item's. */
    @Test
    public void screen1587328045ShowsATracksDescription() throws Exception {
        final Audioplayer_1587328045_b44cabd3b6 screen = host.open(Audioplayer_1587328045_b44cabd3b6.class).get();
        trackInfo(screen, 1);
        assertEquals("The first bundled tone", screen.trackInfoDescription);
    }

    /**
     * A stream whose status page cannot be read is stored in lastBadHtml: its next info opens with
     * no fetch. (1607201096 and 1607202435 keep the same rule.)
     */
    @Test
    public void screen1587330681StoresAFailedStatusPageAndDoesNotFetchItAgain() throws Exception {
        final Audioplayer_1587330681_32013bd041 screen = host.open(Audioplayer_1587330681_32013bd041.class).get();
        // Opening the screen ran its cache sync task; counting from zero, tasks now counts only
        // the info fetches below.
        tasks = 0;
        ((PlaylistAdapter) list(screen).getAdapter()).getItem(0).uri = "http://127.0.0.1:1/stream";
        // Nothing on port 1 of the local host gives a status page, so the StreamInfoTask fails and
        // the screen records the uri.
        trackInfo(screen, 0);
        // After the failed fetch the screen still takes the item's title for the dialog.
        assertEquals("Station Live", screen.trackInfoTitle);
        assertEquals("http://127.0.0.1:1/stream", screen.lastBadHtml);
        // Resets the showing flag and removes managed dialog 2, so that the second request starts
        // from a closed dialog.
        screen.showingTrackInfo = false;
        screen.removeDialog(2);
        trackInfo(screen, 0);
        // Still one: the second request found the uri in lastBadHtml and opened the info without a
        // new task.
        assertEquals(1, tasks);
        assertTrue(screen.showingTrackInfo);
    }

    @Test
    public void screen1589072750ShowsTheTagsOfAnUrlTrack() throws Exception {
        final Audioplayer_1589072750_f75b0eb8a7 screen = host.open(Audioplayer_1589072750_f75b0eb8a7.class).get();
        // Built like UrlInfoTask's setDataSource call, from a URL and an empty header map, so the
        // shadow matches row 2's data source.
        final DataSource url = DataSource.toDataSource("https://archive.org/download/testmp3testfile/mpthreetest.mp3",
                new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        trackInfo(screen, 2);
        final View info = info();
        // Studio Take is shown as the title, although no title tag was registered.
        assertEquals("Studio Take", text(info, R.id.title_text));
        assertEquals("Band", text(info, R.id.artist_text));
        assertEquals("1999", text(info, R.id.year_text));
        // No album tag was registered, so the album line is hidden rather than shown empty.
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
    }

    /** 1607201861 reads an asset's tags through its own listener class ($17). */
    @Test
    public void screen1607201861ShowsAnAssetsInfoThroughItsListenerClass() throws Exception {
        final Audioplayer_1607201861_d16968d156 screen = host.open(Audioplayer_1607201861_d16968d156.class).get();
        trackInfo(screen, 0);
        assertEquals("Room Tone B", text(info(), R.id.title_text));
        assertEquals("A short bundled tone", screen.trackInfoDescription);
        // Nothing is left pending once the info has shown.
        assertNull(screen.pendingTrackItem);
    }

    /**
     * This screen shows a track's own title and description with its artist, album and year tags;
     * a track with no tags shows nothing.
     */
    @Test
    public void screen1607202356ShowsTheItemsOwnTitleWithItsTagsAndNothingForATrackWithNoTags() throws Exception {
        final Audioplayer_1607202356_7b52ecb0a4 screen = host.open(Audioplayer_1607202356_7b52ecb0a4.class).get();
        // The shadow keys a descriptor source by this transform; with only the offset in the key,
        // the screen's own descriptor for the same asset gives the same key as the one built here.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        // The asset is opened here only for its descriptor, start offset and length, and it is
        // closed once the key is built.
        final AssetFileDescriptor afd = host.app.getAssets().openFd("music/tone_a.wav");
        final DataSource toneA = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
        afd.close();
        // A title tag that the dialog must not use, as the assertion below shows.
        ShadowMediaMetadataRetriever.addMetadata(toneA, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(toneA, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        trackInfo(screen, 0);
        assertTrue(screen.showingTrackInfo);
        final View info = info();
        // The item's own title wins over the Song tag, while the artist comes from the tags.
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("Band", text(info, R.id.artist_text));

        // Closes the first dialog and removes dialog 2, so that the next request builds a new one.
        ShadowDialog.getLatestDialog().cancel();
        screen.removeDialog(2);
        // Row 1 has no registered tags, so the retriever gives none.
        trackInfo(screen, 1);
        // With no tags, the screen clears its item and shows no dialog.
        assertNull(screen.trackInfoItem);
        assertFalse(screen.showingTrackInfo);
    }
}
