package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The play job of a player screen opened from the home (its title shows, and a tapped row plays
 * through the real AudioService), and the track-info item of a row's context menu.
 */
final class PlayFromHome {

    private PlayFromHome() {
    }

    /** A ScreenHost whose MediaPlayer opens every track as 5 s long. */
    static ScreenHost host() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        return new ScreenHost();
    }

    static void assertPlays(final ScreenHost host, final AppCompatActivity screen, final String title,
            final int row, final String track) throws Exception {
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), row).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals(track, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** Long-presses the row and picks "Track info" (group 6) of its context menu. */
    static void trackInfo(final ScreenHost host, final AppCompatActivity screen, final int row) throws Exception {
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getGroupId() == 6) {
                assertTrue(screen.onContextItemSelected(item));
            }
        }
        host.run();
    }
}
