package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens 1587328045, 1587329617 and 1587330681: each opens from the home and plays a track of its
 * playlist; then the track-info rules of their own listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePlayerScreensTest {

    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = PlayFromHome.host();
    }

    /** Its tag listener had the description from the task: the dialog shows the item's. */
    @Test
    public void screen1587328045PlaysATrackAndShowsATracksDescription() throws Exception {
        final Audioplayer_1587328045_b44cabd3b6 screen = host.open(Audioplayer_1587328045_b44cabd3b6.class).get();
        PlayFromHome.assertPlays(host, screen, "Morning Tones", 0, "Tone B");
        PlayFromHome.trackInfo(host, screen, 1);
        for (int i = 0; i < 250 && !screen.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        assertEquals("The first bundled tone", screen.trackInfoDescription);
    }

    @Test
    public void screen1587329617PlaysATrack() throws Exception {
        PlayFromHome.assertPlays(host, host.open(Audioplayer_1587329617_749bac6a2c.class).get(), "Tone and Stream",
                2, "Second Tone");
    }

    /** A stream whose status page cannot be read is remembered: its next info opens with no fetch. */
    @Test
    public void screen1587330681PlaysATrackAndAsksAFailedStreamServerOnce() throws Exception {
        final Audioplayer_1587330681_32013bd041 screen = host.open(Audioplayer_1587330681_32013bd041.class).get();
        PlayFromHome.assertPlays(host, screen, "Station Mix", 1, "Station Tone");
        ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(0).uri =
                "http://127.0.0.1:1/stream";
        PlayFromHome.trackInfo(host, screen, 0);
        for (int i = 0; i < 250 && !screen.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        assertEquals("Station Live", screen.trackInfoTitle);
        assertEquals("http://127.0.0.1:1/stream", screen.lastBadHtml);
        screen.showingTrackInfo = false;
        screen.removeDialog(2);
        PlayFromHome.trackInfo(host, screen, 0);
        assertNull(screen.trackInfoTask);
        assertTrue(screen.showingTrackInfo);
    }
}
