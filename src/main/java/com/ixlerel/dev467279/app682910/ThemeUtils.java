package com.ixlerel.dev467279.app682910;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.graphics.ColorUtils;
import android.view.ContextThemeWrapper;

/**
 * Colours taken from the current theme and from the toolbar theme (attr toolbar_theme), for the
 * screens' controls.
 */
public final class ThemeUtils {

    /**
     * Colour of light text on a dark background, the screens' default control colour.
     */
    private static final int LIGHT_TEXT = 0xDFFFFFFF;

    /**
     * Colour of dark text on a light background.
     */
    private static final int DARK_TEXT = 0xDE000000;

    /**
     * Share of the background mixed into the primary colour to give the secondary colour.
     */
    private static final float SECONDARY_BLEND = 0.4f;

    private ThemeUtils() {
    }

    /**
     * The colour the theme gives attr, e.g. R.attr.colorPrimary; 0 when the theme has none.
     */
    public static int resolveColor(Context context, int attr) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        final int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * The resource the theme gives attr, e.g. the style of R.attr.toolbar_theme; 0 when absent.
     */
    public static int resolveResourceId(Context context, int attr) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        final int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    /**
     * The background of a toolbar themed with themeRes: its colorPrimary.
     */
    public static int getBackgroundColor(Context context, int themeRes) {
        return resolveColor(new ContextThemeWrapper(context, themeRes), R.attr.colorPrimary);
    }

    /**
     * The primary control colour on backgroundColor: light on a dark background, dark on a light one.
     */
    public static int getPrimaryColor(int backgroundColor) {
        return ColorUtils.calculateLuminance(backgroundColor) < 0.5 ? LIGHT_TEXT : DARK_TEXT;
    }

    /**
     * The secondary (inactive) control colour: primaryColor blended toward backgroundColor.
     */
    public static int getSecondaryColor(int backgroundColor, int primaryColor) {
        return ColorUtils.blendARGB(primaryColor, backgroundColor, SECONDARY_BLEND);
    }
}
