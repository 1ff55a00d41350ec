package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.widget.RemoteViews;

/**
 * Class used to encapsulates the logic
 * needed to update a part of the widget.
 * Each widget updater is responsible just
 * for a single widget element.
 */
public abstract class WidgetUpdater {
    /**
     * Executes the update.
     *
     * @param remoteViews views used to display the widget.
     * @return true if the widget is completely updated, false otherwise.
     */
    public abstract boolean update(final RemoteViews remoteViews);
}
