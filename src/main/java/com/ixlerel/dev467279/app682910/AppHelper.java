package com.ixlerel.dev467279.app682910;

import android.content.Context;

/**
 * The app's name, which a share text names when there is no track to name.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /**
     * The string resource id of the app's name (the application label). The screens keep it in
     * their themeColor field and hand it back to getAppName.
     */
    public static int getThemeColor(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The app's name, from the resource id that getThemeColor gave.
     */
    public static String getAppName(Context context, int nameResId) {
        return context.getString(nameResId);
    }
}
