/*
 * Assembles a WidgetUpdateTask for one widget: it builds the per-widget collaborators (settings
 * accessor, current-conditions fetcher, icon displayer, location helper and others), wires them
 * into a CurrentWeatherUpdater, and then, depending on the widget type, adds a forecast updater.
 * The same CurrentWeatherUpdater instance is passed twice, first as the content updater that
 * creates the RemoteViews and then inside the updater list, so it both builds the views and fills
 * them. WidgetUpdateTask runs the listed updaters in argument order, so the order of the arguments
 * below is the order of the work.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentConditionsCacheFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.DailyForecastFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.ForecastDataCache;
import com.ixmevex.animatedwidgets.model.widgetsettings.HourlyForecastFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.ClockDateViewUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.ContentUriWeatherIconDisplay;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.CurrentWeatherUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.DefaultValuesUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WeatherIconBinder;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WeatherIconDisplayer;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WeatherWidgetUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WidgetUpdateType;
import com.ixmevex.animatedwidgets.update.TodayWeatherUpdater;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

public final class WidgetUpdateTaskFactory {

    /**
     * Create a WidgetUpdateTask for rendering weather updates for the given widget type.
     *
     * @param widgetId         the widget identifier.
     * @param showAnimation    whether the animation should be shown.
     * @param forceRefresh     whether the weather data should be refreshed.
     * @param showErrors       whether errors should be shown.
     * @param context          the application context.
     * @param appWidgetManager the Android app widget manager interface
     * @param widgetType       the widget type
     * @param widgetUpdateType the update type
     * @return a {@link WidgetUpdateTask}.
     */
    public static WidgetUpdateTask create(final int widgetId, final boolean showAnimation, final boolean forceRefresh, final boolean showErrors, final Context context, final AppWidgetManager appWidgetManager, final WidgetType widgetType, final WidgetUpdateType widgetUpdateType) {

        // Settings are loaded per widget id; their stored widget type picks the layout in
        // WidgetRemoteViews, while the widgetType argument picks the updater chain below, so
        // callers keep the two in step by passing widgetSettings.getWidgetType(), as
        // WidgetUpdateScheduler does.
        final WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);
        final WeatherIconDisplayer weatherIconDisplayer = new WeatherIconDisplayer(new ContentUriWeatherIconDisplay("default"));
        final TodayWeatherDataFetcher weatherDataFetcher = CurrentConditionsCacheFactory.create(context, widgetId);

        final WidgetRemoteViews widgetRemoteViews = new WidgetRemoteViews(widgetSettings.getWidgetType(), context);
        final DateTimeUtil dateTimeUtil = new DateTimeUtil(context);
        final ClockDateViewUpdater clockDateViewUpdater = new ClockDateViewUpdater(context, widgetSettings);
        // new Handler() binds to the Looper of the calling thread, so create must run on a thread
        // that has one, such as the main thread, or the constructor throws.
        final Handler mainLooperHandler = new Handler();
        final UnitConverter unitConverter = new UnitConverter();
        final DefaultValuesUpdater defaultValuesUpdater = new DefaultValuesUpdater(widgetSettings);
        final ApplicationSettingsAggregate cacheSettings = ApplicationSettingsAggregateFactory.create(context);
        final LocationUtil locationUtil = LocationUtilWithFailoverFactory.create(widgetId, context);
        // forceRefresh, showErrors and showAnimation go straight to this updater; for a manual
        // refresh the scheduler passes true for all three, while an automatic update passes true
        // only for showAnimation.
        final CurrentWeatherUpdater currentWeatherUpdater = new CurrentWeatherUpdater(
                widgetId,
                dateTimeUtil,
                context, mainLooperHandler,
                weatherDataFetcher,
                forceRefresh,
                showErrors,
                weatherIconDisplayer,
                showAnimation,
                widgetSettings,
                unitConverter,
                widgetRemoteViews,
                defaultValuesUpdater,
                cacheSettings,
                widgetUpdateType,
                locationUtil);

        // Rebinds the widget's click intents on each freshly created RemoteViews, since a new
        // RemoteViews built from a layout carries none of the earlier bindings.
        final WidgetViewBinder widgetViewBinder = new WidgetViewBinder(context, widgetId);

        WidgetUpdateTask updateTask;
        // Every branch lists clockDateViewUpdater first and currentWeatherUpdater second; forecast
        // widgets append one more updater, which runs last, so after an earlier failure
        // WidgetUpdateTask turns its error display off if it is an ErrorHandlingWidgetUpdater.
        switch (widgetType) {
            case CurrentWeather:
                updateTask = new WidgetUpdateTask(
                        widgetId,
                        appWidgetManager,
                        widgetViewBinder,
                        currentWeatherUpdater,
                        clockDateViewUpdater,
                        currentWeatherUpdater);
                break;
            // The combined widget pairs an hourly forecast cache with a daily forecast cache, both
            // for this widget id, and builds its own current-conditions fetcher, unit converter
            // and settings aggregate instead of reusing the ones created above.
            case HourlyAndDailyWeather:
                final ForecastDataCache todayForecastDataCache = HourlyForecastFactory.createForWidget(context, widgetId);
                final ForecastDataCache tomorrowForecastDataCache = DailyForecastFactory.createForWidget(context, widgetId);
                final WeatherIconBinder weatherIconBinder = new WeatherIconBinder("default");
                final TodayWeatherDataFetcher currentConditionsCache = CurrentConditionsCacheFactory.create(context, widgetId);
                final UnitConverter unitConverterForForecast = new UnitConverter();
                final ApplicationSettingsAggregate appCacheSettings = ApplicationSettingsAggregateFactory.create(context);
                // Shares mainLooperHandler, dateTimeUtil, widgetSettings and locationUtil with the
                // current-weather updater and gets the same forceRefresh, showErrors and
                // widgetUpdateType, so both updaters in the task act on the same request flags.
                final WeatherWidgetUpdater weatherForecastWidgetUpdater = new WeatherWidgetUpdater(todayForecastDataCache,
                        context,
                        weatherIconBinder,
                        mainLooperHandler,
                        forceRefresh,
                        showErrors,
                        dateTimeUtil,
                        tomorrowForecastDataCache,
                        currentConditionsCache,
                        unitConverterForForecast,
                        widgetSettings,
                        widgetId,
                        appCacheSettings,
                        widgetUpdateType,
                        locationUtil);

                updateTask = new WidgetUpdateTask(widgetId,
                        appWidgetManager,
                        widgetViewBinder,
                        currentWeatherUpdater,
                        clockDateViewUpdater,
                        currentWeatherUpdater,
                        weatherForecastWidgetUpdater);
                break;
            // SmallCurrentConditions uses the same updater chain as CurrentWeather; the two differ
            // only in the layout that WidgetRemoteViews picks.
            case SmallCurrentConditions:
                updateTask = new WidgetUpdateTask(
                        widgetId,
                        appWidgetManager,
                        widgetViewBinder,
                        currentWeatherUpdater,
                        clockDateViewUpdater,
                        currentWeatherUpdater);
                break;
            // The daily widget drives a TodayWeatherUpdater from a single daily forecast cache,
            // again with its own fetcher, unit converter and settings aggregate.
            case DailyWeather:
                final ForecastDataCache dailyForecastDataCache = DailyForecastFactory.createForWidget(context, widgetId);
                final WeatherIconBinder dailyWeatherIconBinder = new WeatherIconBinder("default");
                final TodayWeatherDataFetcher dailyCurrentConditionsCache = CurrentConditionsCacheFactory.create(context, widgetId);
                final UnitConverter dailyUnitConverter = new UnitConverter();
                final ApplicationSettingsAggregate dailyCacheSettings = ApplicationSettingsAggregateFactory.create(context);
                final TodayWeatherUpdater weatherForecastUpdater =new TodayWeatherUpdater(
                        dailyForecastDataCache,
                        context,
                        dailyWeatherIconBinder,
                        mainLooperHandler,
                        forceRefresh,
                        showErrors,
                        dateTimeUtil,
                        dailyCurrentConditionsCache,
                        dailyUnitConverter,
                        widgetSettings,
                        widgetId,
                        dailyCacheSettings,
                        widgetUpdateType,
                        locationUtil);
                updateTask = new WidgetUpdateTask(widgetId,
                        appWidgetManager,
                        widgetViewBinder,
                        currentWeatherUpdater,
                        clockDateViewUpdater,
                        currentWeatherUpdater,
                        weatherForecastUpdater);
                break;
            // HourlyWeather, the only WidgetType without a case here, gets the plain
            // current-weather chain with no forecast updater.
            default:
                updateTask = new WidgetUpdateTask(widgetId,
                        appWidgetManager,
                        widgetViewBinder,
                        currentWeatherUpdater,
                        clockDateViewUpdater,
                        currentWeatherUpdater);
        }

        // The task is returned unstarted; callers start it with executeOnWidgetUpdaterExecutor, so
        // it queues behind other widget work on the single-thread executor.
        return updateTask;
    }
}
