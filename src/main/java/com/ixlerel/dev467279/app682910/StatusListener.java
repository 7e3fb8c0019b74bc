package com.ixlerel.dev467279.app682910;

import com.ixlerel.dev467279.app682910.CacheItem.CacheState;

/**
 * Told by an AudioCacheMap each time the state of one of its entries is set.
 */
public interface StatusListener {
    void onStatusChanged(String file, CacheState status);
}
