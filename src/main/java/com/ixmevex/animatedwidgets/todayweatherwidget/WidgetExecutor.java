package com.ixmevex.animatedwidgets.todayweatherwidget;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A single worker thread serialises the progress and update tasks for all widgets, so each task
 * finishes before the next queued one starts.
 */
public final class WidgetExecutor {
    // Executor shared by all widget update tasks.
    private static Executor executor;

    // Lazily creates a single thread executor so widget updates run one after another.
    public static final Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

}
