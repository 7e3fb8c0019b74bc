package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Screens 1587328045, 1587329617 and 1587330681: each opens from the home and plays a track of its
 * playlist; then the rules where their code differs from the first screen's.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePlayerScreensTest {

    private ScreenHost host;
    private Activity screen;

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

    private View row(final int position) {
        return ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), position);
    }

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the screen from the home, taps the row and checks that the service plays it. */
    private void opensAndPlays(final Class<? extends Activity> type, final int position, final String title)
            throws Exception {
        screen = host.open(type).get();
        row(position).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals(title, text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    /** Long-presses the row and picks the context-menu item of the group. */
    private void contextItem(final int position, final int group) throws Exception {
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                assertTrue(screen.onContextItemSelected(menu.getItem(i)));
                host.run();
                return;
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    @Test
    public void screen1587328045PlaysATrackAndShowsTheDescriptionOfItsTags() throws Exception {
        opensAndPlays(Audioplayer_1587328045_b44cabd3b6.class, 0, "Tone B");
        // its tag listener had the task's description; the tasks give none, the item's is shown
        contextItem(1, 6);
        final Audioplayer_1587328045_b44cabd3b6 player = (Audioplayer_1587328045_b44cabd3b6) screen;
        for (int i = 0; i < 250 && !player.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        assertEquals("The first bundled tone",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.description_text));
    }

    @Test
    public void screen1587329617PlaysATrack() throws Exception {
        opensAndPlays(Audioplayer_1587329617_749bac6a2c.class, 2, "Second Tone");
    }

    @Test
    public void screen1587330681PlaysATrackAndAsksAFailedStreamServerOnlyOnce() throws Exception {
        opensAndPlays(Audioplayer_1587330681_32013bd041.class, 1, "Station Tone");
        // a stream whose status page cannot be read is remembered: its next info opens at once
        final Audioplayer_1587330681_32013bd041 player = (Audioplayer_1587330681_32013bd041) screen;
        ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(0).uri =
                "http://127.0.0.1:1/stream";
        contextItem(0, 6);
        for (int i = 0; i < 250 && !player.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        assertEquals("Station Live",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));
        player.showingTrackInfo = false;
        screen.removeDialog(2);
        contextItem(0, 6);
        assertNull(player.trackInfoTask);
        assertTrue(player.showingTrackInfo);
    }
}
