package com.ixlerel.dev467279.app682910;

/**
 * A screen's pending cache work. The screens only hold the field and clear it when the cache
 * service disconnects; no member is used.
 */
public final class CacheSession {
}
