package com.ixlerel.dev467279.app682910;

import java.util.Locale;

/**
 * Formats a playback time for the time labels.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * ms as "m:ss", whole seconds: 65999 gives "1:05", an hour gives "60:00".
     */
    public static String format(int ms) {
        final int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
