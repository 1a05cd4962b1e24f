package com.telnono.utils.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final AppLifecycleListener listener = new AppLifecycleListener() {
        @Override
        public void onAppForeground() {
            calls.add("foreground");
        }

        @Override
        public void onAppBackground() {
            calls.add("background");
        }
    };

    @After
    public void tearDown() {
        AppLifecycleManager.getInstance().unRegisterAppLifecycleListener(app);
    }

    /** Starts two activities, switches between them, then stops both. */
    private void runActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.pause().stop();
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File otherProcessMark(String dir) {
        File folder = new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), dir);
        folder.mkdirs();
        return new File(folder, "com.other:remote");
    }

    @Test
    public void singleListenerHearsForegroundOnFirstStartAndBackgroundOnLastStop() {
        AppLifecycleManager.getInstance().registerAppLifecycleListener(app, listener);
        runActivities();
        assertEquals(List.of("foreground", "background"), calls);
    }

    @Test
    public void registeringAgainAfterUnregisterHearsEachChangeOnce() {
        AppLifecycleManager.getInstance().registerAppLifecycleListener(app, listener);
        AppLifecycleManager.getInstance().unRegisterAppLifecycleListener(app);
        AppLifecycleManager.getInstance().registerAppLifecycleListener(app, listener);
        runActivities();
        assertEquals(List.of("foreground", "background"), calls);
    }

    @Test
    public void multiAllListenerHearsThroughTheBroadcast() {
        AppLifecycleManager.getInstance().registerMultiAllAppLifecycleListener(app, listener);
        runActivities();
        assertEquals(List.of("foreground", "background"), calls);
    }

    @Test
    public void multiListenerMarksThisProcessAndUnregisterReleasesIt() throws Exception {
        AppLifecycleManager.getInstance().registerMultiAppLifecycleListener(app, listener);
        runActivities();
        assertEquals(List.of("foreground", "background"), calls);

        AppLifecycleManager.getInstance().unRegisterAppLifecycleListener(app);
        assertTrue(otherProcessMark("lifecycle").createNewFile());
        assertTrue(AppLifecycleUtils.hasCallbackProcess(app));
        runActivities();
        assertEquals(2, calls.size());
    }

    @Test
    public void anotherProcessHoldingTheCallbackMarkLeavesThisOneSilent() throws Exception {
        assertTrue(otherProcessMark("lifecycle").createNewFile());
        AppLifecycleManager.getInstance().registerMultiAppLifecycleListener(app, listener);
        runActivities();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void startWhileAnotherProcessIsStartedIsAnInAppSwitch() throws Exception {
        File mark = otherProcessMark("process");
        assertTrue(mark.createNewFile());
        AppLifecycleManager.getInstance().registerMultiAllAppLifecycleListener(app, listener);
        Robolectric.buildActivity(Activity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertFalse("the main process clears marks left by others", mark.exists());
    }
}
