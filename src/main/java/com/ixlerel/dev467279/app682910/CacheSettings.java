package com.ixlerel.dev467279.app682910;

/**
 * The app's offline-cache settings, read by the screens' cache sync.
 */
public final class CacheSettings {

    /**
     * Downloaded tracks are kept and played from the cache.
     */
    private static final boolean CACHE_ENABLED = true;

    /**
     * Tracks left queued for download are queued again.
     */
    private static final boolean AUTO_DOWNLOAD_ENABLED = true;

    private CacheSettings() {
    }

    /**
     * Whether cached files are kept and used.
     */
    public static boolean isCacheEnabled() {
        return CACHE_ENABLED;
    }

    /**
     * Whether tracks still queued for download are queued again.
     */
    public static boolean isAutoDownloadEnabled() {
        return AUTO_DOWNLOAD_ENABLED;
    }
}
