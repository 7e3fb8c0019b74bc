/*
 * Robolectric tests of the behaviour the screens share and of the home list. The first test builds
 * a minimal subclass of AndromoActivity, sets a toolbar title, lets the delayed ad load fire after
 * AD_LOAD_DELAY and presses Up. The second lays out HomeActivity's list and checks it against the
 * home_screen_classes array and the labels in the manifest. Both tests read which activity was
 * started from Robolectric's shadow, so no second activity actually runs.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A screen answering the base's hooks as the player screens do.
     */
    public static class PlayerLikeScreen extends AndromoActivity {
        /**
         * Static, so every instance shares one checker; isParentReachable asks it with the string
         * "material".
         */
        private static ParentChecker parentChecker = new ParentChecker();
        /**
         * Counts the calls that reach onDelayedAdLoad after the base's own work, so the test can
         * see that the delayed load fired exactly once.
         */
        int adLoads;

        @Override
        protected void setContentView() {
            // An empty frame as content: the test reads only the action bar, the menu handling and
            // the started intents.
            setContentView(new FrameLayout(this));
        }

        @Override
        protected boolean isToolbarEnabled() {
            // True, so the base gives the screen the support action bar that setToolbarTitle and
            // the Up check use.
            return true;
        }

        @Override
        protected boolean isDetailActivity() {
            return false;
        }

        @Override
        protected boolean isParentReachable() {
            return parentChecker.isReachable(this, "material");
        }

        @Override
        public String[] getParentClassNamesArray() {
            return getResources().getStringArray(R.array.activity_000_classes);
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return "";
        }

        @Override
        protected String getActivityTypeForAnalytics() {
            return "Audio";
        }

        @Override
        protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        }

        @Override
        public void onDelayedAdLoad() {
            super.onDelayedAdLoad();
            adLoads++;
        }
    }

    @Test
    public void aScreenHasTheToolbarTitleAdLoadAndUpToTheHome() {
        final PlayerLikeScreen screen = Robolectric.buildActivity(PlayerLikeScreen.class).setup().get();
        screen.setToolbarTitle(R.string.app_name);
        final ActionBar bar = screen.getSupportActionBar();
        assertEquals(screen.getString(R.string.app_name), bar.getTitle().toString());
        // Up is shown on this screen; the home test expects the same flag to be clear.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Advances the paused main looper by exactly the base's delay, so the ad load posted with
        // that delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(AndromoActivity.AD_LOAD_DELAY, TimeUnit.MILLISECONDS);
        assertEquals(1, screen.adLoads);

        // The home item must be handled, and it must start HomeActivity and finish this screen
        // rather than only go back.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        final Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theHomeListsItsScreensByLabelAndATapStartsOne() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        final String[] screens = home.getResources().getStringArray(R.array.home_screen_classes);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.home_list);
        // Robolectric does not lay views out by itself; measuring and laying out at a phone-sized
        // frame makes the RecyclerView bind its first rows, so that getChildAt(0) exists.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(screens.length, list.getAdapter().getItemCount());
        final TextView tile = (TextView) list.getChildAt(0);
        final PackageManager pm = home.getPackageManager();
        // The tile shows the activity's manifest label, which is looked up the same way through
        // PackageManager.
        assertEquals(pm.getActivityInfo(new ComponentName(home, screens[0]), 0).loadLabel(pm),
                tile.getText().toString());
        // Tapping the first tile starts the first class named in the array.
        tile.performClick();
        assertEquals(screens[0], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
