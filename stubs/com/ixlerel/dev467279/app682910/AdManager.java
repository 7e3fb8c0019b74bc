/*
 * STAND-IN: ads are not rebuilt. This AdManager only keeps the screens' calls compiling; its calls
 * load no ad and leave the ad container empty.
 */
package com.ixlerel.dev467279.app682910;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ads: every call does nothing.
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * Would load an ad into container (which may be null); leaves it empty.
     */
    public static void loadAd(Activity activity, LinearLayout container) {
    }

    /**
     * Would refresh the ad session when a screen restarts; does nothing.
     */
    public static void refresh() {
    }
}
