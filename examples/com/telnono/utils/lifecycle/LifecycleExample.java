/*
 * Registers a foreground and background listener with AppLifecycleManager for the application,
 * then runs one activity through setup and then pause and stop, printing before each phase so the
 * listener's lines appear between them.
 */
package com.telnono.utils.lifecycle;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host app's part: registers for the app lifecycle, then an activity is started and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.getInstance().registerAppLifecycleListener(app, new AppLifecycleListener() {
            @Override
            public void onAppForeground() {
                System.out.println("onAppForeground");
            }

            @Override
            public void onAppBackground() {
                System.out.println("onAppBackground");
            }
        });
        System.out.println("starting the first activity");
        // As the only activity, this one is both the first to start and the last to stop.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("stopping the last activity");
        activity.pause().stop();
    }
}
