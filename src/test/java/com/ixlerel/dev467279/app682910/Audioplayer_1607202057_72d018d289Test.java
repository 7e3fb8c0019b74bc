package com.ixlerel.dev467279.app682910;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1607202057_72d018d289Test {

    @Test
    public void theHomeOpensTheScreenAndATappedTrackPlays() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        PlayFromHome.assertPlays(host, host.open(Audioplayer_1607202057_72d018d289.class).get(), "Chimes",
                1, "Chime B");
    }
}
