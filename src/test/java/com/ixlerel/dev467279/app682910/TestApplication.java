package com.ixlerel.dev467279.app682910;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties). Robolectric makes a new application for
 * each test but keeps static fields, so the receivers and the service that earlier tests left
 * behind would still get this test's broadcasts: each test starts with a new
 * LocalBroadcastManager and no running AudioService.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        clear(LocalBroadcastManager.class, "mInstance");
        clear(AudioService.class, "instance");
    }

    private static void clear(final Class<?> owner, final String name) {
        try {
            final Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
