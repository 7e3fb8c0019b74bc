package com.ixlerel.dev467279.app682910;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what a player screen shows:
 * mvn -B -q test -Dtest=StartAppTest [-Dscreen=Audioplayer_1587326575_e2e6dc8639] [-Dplay=0]
 * opens the home, taps the screen's tile (the home's first screen by default), optionally taps
 * the track row given by play, and prints the title, the track rows (> marks the current track,
 * then title, description and cache state) and the now-playing line. Tracks play for 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void start() throws Exception {
        final ScreenHost host = new ScreenHost();
        String name = System.getProperty("screen",
                host.app.getResources().getStringArray(R.array.home_screen_classes)[0]);
        if (name.indexOf('.') < 0) {
            name = "com.ixlerel.dev467279.app682910." + name;
        }
        final AndromoActivity screen = host.open(Class.forName(name).asSubclass(AndromoActivity.class)).get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        final String play = System.getProperty("play");
        if (play != null) {
            ScreenHost.row(list, Integer.parseInt(play)).performClick();
            host.run();
        }
        System.out.println(screen.getSupportActionBar().getTitle());
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            final View row = ScreenHost.row(list, i);
            System.out.println((row.findViewById(R.id.row_current).getVisibility() == View.VISIBLE ? "> " : "  ")
                    + text(row, R.id.row_title) + " - " + text(row, R.id.row_description) + "  " + text(row, R.id.row_state));
        }
        System.out.println("Now playing: " + text(screen.getWindow().getDecorView(), R.id.track_title) + "  "
                + text(screen.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(screen.getWindow().getDecorView(), R.id.time_total));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
