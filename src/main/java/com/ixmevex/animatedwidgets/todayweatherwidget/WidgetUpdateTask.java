package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.CurrentWeatherUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.ErrorHandlingWidgetUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WidgetUpdater;

/**
 * Task for rendering updates to the widget. This class works in background and does not block UI
 * updates while doing complex widget updates.
 * <p/>
 * This task allows to keep stack of widget updaters that can be executed in background.
 */
public final class WidgetUpdateTask extends AsyncTask {

    /**
     * Widget weather updates updaters.
     */
    private final WidgetUpdater[] updaters;

    /**
     * Updater that creates the base remote views of the widget.
     */
    private final CurrentWeatherUpdater contentUpdater;
    /**
     * Android API class to render updates to the screen.
     */
    private final AppWidgetManager appWidgetManager;

    /**
     * Data structure for remote views to be sent to Android for rendering.
     */
    private RemoteViews remoteViews;

    /**
     * Android id of the widget which should be updated.
     */
    private final int widgetId;

    /**
     * Helper to bind remote view and some on click intents.
     */
    private final WidgetViewBinder widgetViewBinder;

    /**
     * Initializes a new instance of the WidgetUpdateTask
     *
     * @param widgetId         The widget id for which the content should be updated.
     * @param appWidgetManager The app widget manager.
     * @param widgetViewBinder  binder applied to the newly created remoteViews
     * @param contentUpdater   the CurrentWeatherUpdater to create the basic content of the widget.
     * @param updaters         Additional widget updaters that should be executed in sequence for the widget.
     */
    public WidgetUpdateTask(final int widgetId, final AppWidgetManager appWidgetManager, final WidgetViewBinder widgetViewBinder, final CurrentWeatherUpdater contentUpdater, final WidgetUpdater... updaters) {
        // Varargs, so updaters is empty rather than null unless null is passed explicitly. The
        // array is kept by reference.
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
        this.widgetViewBinder = widgetViewBinder;
        this.updaters = updaters;
        this.contentUpdater = contentUpdater;
    }

    /**
     * Order matters: the content updater builds fresh views, the binder attaches the click intents
     * to those views, then each updater writes into the same views in sequence.
     */
    @Override
    protected final Object doInBackground(final Object[] objects) {
        // NOTE: This runs in a worker thread.

        // Start with default remoteViews
        remoteViews = contentUpdater.createRemoteViews();

        // update click action on new remoteView
        this.widgetViewBinder.update(remoteViews);

        // Check if we have any more widget updaters executed in sequence
        if (updaters != null) {
            // A failure does not stop the loop, and the flag is never reset within one run.
            boolean errorOccured = false;
            // Run all updaters; after a failure the following ones stop showing errors.
            for (final WidgetUpdater updater : updaters) {
                // Only updaters after the failing one are muted. The setting is changed on the
                // updater object itself, and updaters that do not handle errors are untouched.
                if (errorOccured && updater instanceof ErrorHandlingWidgetUpdater) {
                    ((ErrorHandlingWidgetUpdater) updater).setShowErrors(false);
                }
                // Every updater writes into the same RemoteViews, so a later updater overrides an
                // earlier one for the same view ids.
                final boolean succeeded = updater.update(remoteViews);
                if (!succeeded) {
                    errorOccured = true;
                }
            }
        }
        return null;
    }

    /**
     * Executes this AsyncTask on the shared widget updater executor.
     */
    public final void executeOnWidgetUpdaterExecutor() {
        // Same executor as WidgetProgressTask, which keeps progress and update tasks in queue
        // order.
        this.executeOnExecutor(WidgetExecutor.getExecutor());
    }

    /**
     * Runs on the main thread. The views are pushed even when an updater failed, because the
     * result is not checked.
     */
    @Override
    protected final void onPostExecute(final Object o) {
        // Tell the widget manager
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        super.onPostExecute(o);
    }
}
