package com.ixlerel.dev467279.app682910;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display measures that ColumnGridLayoutManager sizes its columns by.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Columns adapt to the list's width once the display's size is known.
     */
    public static boolean useAdaptiveColumns(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > 0 && metrics.heightPixels > 0;
    }

    /**
     * The width, in pixels, that the default column count is meant for: the display's width when
     * held upright.
     */
    public static int getReferenceWidth(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
