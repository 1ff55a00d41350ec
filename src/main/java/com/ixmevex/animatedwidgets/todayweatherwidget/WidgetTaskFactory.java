package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentConditionsCacheFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;

/**
 * Factory for WidgetProgressTask.
 */
public final class WidgetTaskFactory {

    /**
     * Create a WidgetProgressTask using the remote views for the last known weather conditions.
     *
     * @param widgetId         the id of the widget.
     * @param appWidgetManager the system widget manager.
     * @param context          the context to create widget with.
     * @return a {@link WidgetProgressTask}.
     */
    public static WidgetProgressTask create(final int widgetId, final AppWidgetManager appWidgetManager, final Context context) {
        // Settings are read only for the stored widget type, which picks the layout family.
        final WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);

        final TodayWeatherDataFetcher weatherDataFetcher = CurrentConditionsCacheFactory.create(context, widgetId);
        // With no cached weather, NoData is used, which maps to the ScaleTranslate layout.
        WeatherConditions weatherConditions = WeatherConditions.NoData;
        final CurrentWeatherData currentWeatherData = weatherDataFetcher.getLastKnownCurrentWeatherData();
        if (currentWeatherData != null) {
            weatherConditions = currentWeatherData.getWeatherCondition();
        }

        final WidgetRemoteViews widgetRemoteViews = new WidgetRemoteViews(widgetSettings.getWidgetType(), context);
        // The layout choice is keyed on the cached conditions, so the progress view uses the
        // layout that matches them.
        final RemoteViews remoteViews = widgetRemoteViews.getRemoteViews(weatherConditions);

        return new WidgetProgressTask(widgetId, remoteViews, appWidgetManager);
    }
}
