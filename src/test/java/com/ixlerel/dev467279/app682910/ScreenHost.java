package com.ixlerel.dev467279.app682910;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's host in Robolectric, standing in for the system: the screens bind the real
 * AudioService and AudioCacheService, and run() hands every service intent the app started to
 * the real service (an IntentService's work runs on the calling thread). Its MediaPlayer opens
 * every track as 5 s long.
 */
final class ScreenHost {

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audio;
    final AudioCacheService cache;
    private final Map<String, Service> services = new HashMap<String, Service>();
    /** The intents the screens only bind with; Robolectric lists binds among the started services. */
    private final List<Intent.FilterComparison> bindOnly = new ArrayList<Intent.FilterComparison>();
    private int startId;

    ScreenHost() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        audio = (AudioService) service(AudioService.class.getName());
        cache = (AudioCacheService) service(AudioCacheService.class.getName());
        bindOnly.add(bindable(new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, app,
                AudioService.class), audio));
        bindable(new Intent(audio.getPlayAction(), null, app, AudioService.class), audio);
        bindOnly.add(bindable(new Intent(app, AudioCacheService.class), cache));
    }

    private Intent.FilterComparison bindable(final Intent intent, final Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
        return new Intent.FilterComparison(intent);
    }

    @SuppressWarnings("unchecked")
    private Service service(final String className) throws Exception {
        Service service = services.get(className);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create().get();
            services.put(className, service);
        }
        return service;
    }

    /**
     * Runs the posted work, then each started service intent in turn, until none is left.
     */
    void run() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (bindOnly.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            final Service service = service(intent.getComponent().getClassName());
            if (service instanceof IntentService) {
                final Method work = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, ++startId);
            }
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the home, taps the tile of the screen and starts the screen as the system would.
     */
    <T extends Activity> ActivityController<T> open(final Class<T> screen) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final int tile = Arrays.asList(home.getResources().getStringArray(R.array.home_screen_classes))
                .indexOf(screen.getName());
        row((RecyclerView) home.findViewById(R.id.home_list), tile).performClick();
        final ActivityController<T> controller = Robolectric.buildActivity(screen,
                shadowOf(home).getNextStartedActivity()).setup();
        run();
        return controller;
    }

    /**
     * The view of a list's row, after a layout pass.
     */
    static View row(final RecyclerView list, final int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
