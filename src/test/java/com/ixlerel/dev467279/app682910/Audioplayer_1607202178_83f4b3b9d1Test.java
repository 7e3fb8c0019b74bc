package com.ixlerel.dev467279.app682910;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1607202178_83f4b3b9d1Test {

    @Test
    public void theHomeOpensTheScreenAndATappedTrackPlays() throws Exception {
        final ScreenHost host = PlayFromHome.host();
        PlayFromHome.assertPlays(host, host.open(Audioplayer_1607202178_83f4b3b9d1.class).get(), "Station Mix",
                0, "Station Jingle");
    }
}
