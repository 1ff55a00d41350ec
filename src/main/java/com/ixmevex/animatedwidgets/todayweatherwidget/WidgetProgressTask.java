package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgetsfree.R;

/**
 * AsyncTask for displaying the widget progress notification.
 */
public final class WidgetProgressTask extends AsyncTask {
    /**
     * Remote view which will be updated.
     */
    private RemoteViews remoteViews;

    /**
     * The Android app widget manager.
     */
    private final AppWidgetManager appWidgetManager;

    /**
     * The widget id which will be updated.
     */
    private final int widgetId;

    /**
     * Initializes a new instance of the WidgetProgressTask
     *
     * @param widgetId         the widget id.
     * @param remoteViews      the remote views which will be updated.
     * @param appWidgetManager the Android app widget manager.
     */
    public WidgetProgressTask(final int widgetId, final RemoteViews remoteViews, final AppWidgetManager appWidgetManager) {
        this.remoteViews = remoteViews;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    protected final Object doInBackground(final Object[] objects) {
        // This only records view actions on the RemoteViews: the progress bar is shown and the
        // refresh button hidden. The widget changes only when onPostExecute pushes the views.
        remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.refresh, View.GONE);

        return null;
    }

    /**
     * Executes this AsyncTask on the shared widget updater executor.
     */
    public final void executeOnWidgetUpdaterExecutor() {
        // Shares the single-thread executor with WidgetUpdateTask, so progress and update tasks
        // run in the order they were queued.
        this.executeOnExecutor(WidgetExecutor.getExecutor());
    }

    /**
     * Runs on the main thread. The whole RemoteViews replaces the widget, so the layout shown is
     * the one built by WidgetTaskFactory.
     */
    @Override
    protected final void onPostExecute(final Object o) {
        // Tell the widget manager
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        super.onPostExecute(o);
    }
}
