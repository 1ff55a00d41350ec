/*
 * Resets a widget view to a neutral state by hiding and emptying the error message, hiding the
 * progress bar, showing the refresh button and clearing the last-update text. It then applies the
 * optional background colour and opacity from the widget settings. It returns true on every call.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Updates the widget remote views with default values.
 */
public final class DefaultValuesUpdater extends WidgetUpdater {
    private final WidgetSettingsAccessor widgetSettings;
    private RemoteViews remoteViews;

    /**
     * Initializes a new instance of the DefaultValuesUpdater class.
     *
     * @param widgetSettings the widget settings.
     */
    public DefaultValuesUpdater(WidgetSettingsAccessor widgetSettings) {
        this.widgetSettings = widgetSettings;
    }

    @Override
    public final boolean update(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;

        // Hide the error message and the progress bar
        remoteViews.setViewVisibility(R.id.error_message, View.GONE);
        remoteViews.setTextViewText(R.id.error_message, "");
        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
        remoteViews.setTextViewText(R.id.last_update, "");
        // Setting background color and opacity
        Integer backgroundColor = widgetSettings.getBackgroundColor();
        // A null background leaves the layout's own background untouched.
        if (backgroundColor != null) {
            remoteViews.setImageViewResource(R.id.bgcolor, R.drawable.widget_shape_with_color);
            remoteViews.setInt(R.id.bgcolor, "setColorFilter", backgroundColor);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Opacity is taken from the colour's alpha channel. setImageAlpha is used from
                // Jelly Bean on, and setAlpha before it.
                remoteViews.setInt(R.id.bgcolor, "setImageAlpha", Color.alpha(backgroundColor));
            } else {
                remoteViews.setInt(R.id.bgcolor, "setAlpha", Color.alpha(backgroundColor));
            }
        }
        return true;
    }
}
