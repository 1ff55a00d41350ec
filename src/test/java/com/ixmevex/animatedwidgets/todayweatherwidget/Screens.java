package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;


import com.ixmevex.animatedwidgets.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens a configuration screen for a widget id and waits for its background work. */
public final class Screens {
    public static <T extends Activity> T open(Class<T> type, int widgetId) {
        return open(controller(type, widgetId));
    }

    public static <T extends Activity> ActivityController<T> controller(Class<T> type, int widgetId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("widgetId", widgetId));
    }

    public static <T extends Activity> T open(ActivityController<T> controller) {
        TestServer.start();
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (at most 10 s; AsyncTasks run on real
     * threads), then lets the tasks' results reach the main thread.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
        idle();
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Leaving the screen asks widget 7 to reload. */
    public static void assertPauseReloads(ActivityController<?> controller) {
        nextReload();
        controller.pause();
        assertArrayEquals(new int[]{7}, nextReload().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    /** The next service intent started with the reload action, or null. */
    public static Intent nextReload() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("OnReloadConfiguration".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
