package com.ixlerel.dev467279.app682910;

/**
 * The offline cache's switch. It takes no Context: it is a setting the app is built with, not a
 * user preference read at run time.
 */
public final class CachePrefs {

    /** This app is built with its offline cache on. */
    private static final boolean CACHE_ENABLED = true;

    /**
     * Whether tracks may be downloaded into the cache and cached files deleted.
     */
    public static boolean isCacheEnabled() {
        return CACHE_ENABLED;
    }
}
