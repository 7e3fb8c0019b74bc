package com.ixlerel.dev467279.app682910;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, so that two PendingIntents of the app never replace each other.
 */
public final class RequestCodes {

    private static final AtomicInteger lastCode = new AtomicInteger();

    private RequestCodes() {
    }

    /**
     * A request code no earlier call gave.
     */
    public static int next() {
        return lastCode.incrementAndGet();
    }
}
