package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/**
 * Screens 1587331035, 1589072750 and 1607200766: each opens from the home and plays a track of its
 * playlist; 1589072750 shows an URL track's tags in its track info. (1607200979, whose playlist
 * expands from a feed, plays from the home in ExpandablePlaylistTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensS8Test {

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

    /** Opens the screen from the home, taps the row and checks the service plays it. */
    private Activity play(Class<? extends Activity> screenClass, int position, String title) throws Exception {
        final Activity screen = host.open(screenClass).get();
        ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), position).performClick();
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals(title, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        return screen;
    }

    @Test
    public void screen1587331035PlaysATrack() throws Exception {
        play(Audioplayer_1587331035_47b33164f1.class, 0, "Wake-up Tone");
    }

    @Test
    public void screen1589072750PlaysATrack() throws Exception {
        play(Audioplayer_1589072750_f75b0eb8a7.class, 1, "Session Two");
    }

    @Test
    public void screen1607200766PlaysATrack() throws Exception {
        play(Audioplayer_1607200766_9116209fb5.class, 0, "Dusk");
    }

    @Test
    public void screen1589072750ShowsTheTagsOfAnUrlTrack() throws Exception {
        final Audioplayer_1589072750_f75b0eb8a7 screen = (Audioplayer_1589072750_f75b0eb8a7)
                host.open(Audioplayer_1589072750_f75b0eb8a7.class).get();
        final DataSource url = DataSource.toDataSource("https://archive.org/download/testmp3testfile/mpthreetest.mp3",
                new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ScreenHost.row((RecyclerView) screen.findViewById(R.id.recycler), 2).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 6) {
                assertTrue(screen.onContextItemSelected(menu.getItem(i)));
            }
        }
        for (int i = 0; i < 250 && !screen.showingTrackInfo; i++) {
            Thread.sleep(20);
            ScreenHost.idle();
        }
        final android.view.View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Studio Take", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("1999", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals(android.view.View.GONE, info.findViewById(R.id.album_text).getVisibility());
    }
}
