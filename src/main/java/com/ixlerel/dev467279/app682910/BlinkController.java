package com.ixlerel.dev467279.app682910;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every INTERVAL milliseconds between start() and stop(); the
 * screens' tick blinks the current time while playback is paused.
 */
public class BlinkController {

    static final long INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BlinkController(final Runnable tick) {
        this.tick = tick;
    }

    /**
     * Starts the ticks, the first one INTERVAL from now; a start while running starts over.
     */
    public void start() {
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, INTERVAL);
    }

    /**
     * Stops the ticks.
     */
    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
