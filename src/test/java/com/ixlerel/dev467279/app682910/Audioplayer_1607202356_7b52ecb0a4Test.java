package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1607202356_7b52ecb0a4Test {

    @Test
    public void theHomeOpensTheScreenAndATappedTrackPlays() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        PlayFromHome.assertPlays(host, host.open(Audioplayer_1607202356_7b52ecb0a4.class).get(), "Test Tones",
                1, "Tone B");
    }

    /**
     * This screen shows a track's own title and description, not its tags; a track with no tags
     * shows nothing.
     */
    @Test
    public void trackInfoShowsTheItemsTextOnlyAndNothingForATrackWithNoTags() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        final Audioplayer_1607202356_7b52ecb0a4 screen = host.open(Audioplayer_1607202356_7b52ecb0a4.class).get();
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        final AssetFileDescriptor afd = host.app.getAssets().openFd("music/tone_a.wav");
        final DataSource toneA = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(toneA, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(toneA, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        PlayFromHome.trackInfo(host, screen, 0);
        for (int i = 0; i < 250 && screen.trackInfoTask != null; i++) {
            Thread.sleep(20);
            host.run();
        }
        assertTrue(screen.showingTrackInfo);
        final View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Tone A", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        ShadowDialog.getLatestDialog().cancel();
        screen.removeDialog(2);
        PlayFromHome.trackInfo(host, screen, 1);
        for (int i = 0; i < 250 && screen.trackInfoTask != null; i++) {
            Thread.sleep(20);
            host.run();
        }
        assertNull(screen.trackInfoItem);
        assertFalse(screen.showingTrackInfo);
    }
}
