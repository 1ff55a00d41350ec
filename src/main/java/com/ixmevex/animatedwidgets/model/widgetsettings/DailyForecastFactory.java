package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.repositories.ForecastDataRepository;
import com.ixmevex.animatedwidgets.model.repositories.YrNoDailyForecastFromXmlRepositoryFactory;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

/**
 * Creates a DailyForecastCache.
 */
public final class DailyForecastFactory {

    /**
     * Gets a correct ForecastDataRepository according to the widget settings.
     * @param weatherProvider : The selected weather provider.
     * @param context : The application context.
     * @return : Return a repository with forecast weather data, according to the widget weather
     * provider settings.
     */
    @NonNull
    private static ForecastDataRepository createRepository(
            @NonNull final WeatherProvider weatherProvider,
            @NonNull final Context context){
        // All four accepted providers get the same repository from the same factory. The branches
        // only decide which providers are accepted.
        if(weatherProvider == WeatherProvider.YRNO) {
            return YrNoDailyForecastFromXmlRepositoryFactory.create(context);
        }
        else if(weatherProvider == WeatherProvider.OPEN_WEATHER) {
            return YrNoDailyForecastFromXmlRepositoryFactory.create(context);
        }
        else if(weatherProvider == WeatherProvider.WWO || weatherProvider == WeatherProvider.DEMO) {
            return YrNoDailyForecastFromXmlRepositoryFactory.create(context);
        }

        // Any other provider value reaches this line.
        throw new IllegalArgumentException("weather provider not supported");
    }

    /**
     * Creates a ForecastDataCache object which can be used to cache forecast for the application.
     *
     * @param context: The application context.
     * @return Return a ForecastDataCache object for the application.
     */
    public static ForecastDataCache createForApplication(Context context) {
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.createApplicationLocation(context);
        ApplicationSettingsAggregate applicationSettings = ApplicationSettingsAggregateFactory.create(context);
        ForecastDataRepository forecastDataRepository =
                createRepository(applicationSettings.getWeatherProvider(), context);
        // Widget and application caches share this prefix. Because ForecastDataCache adds only
        // city, country and provider to the key, both resolve to the same key when those three
        // match.
        return new ForecastDataCache(
                forecastDataRepository,
                applicationSettings,
                locationUtil,
                "DailyForecastCache");
    }

    /**
     * Creates a ForecastDataCache object which can be used to cache forecast for a widget.
     *
     * @param context: The application context.
     * @param widgetId : The widget Id.
     * @return Return a ForecastDataCache object for the widget.
     */
    public static ForecastDataCache createForWidget(Context context, int widgetId) {
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.create(widgetId, context);
        // The provider and the stored last location come from this widget's settings, not from the
        // application settings.
        WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);
        ForecastDataRepository forecastDataRepository =
                createRepository(widgetSettings.getWeatherProvider(), context) ;
        return new ForecastDataCache(
                forecastDataRepository,
                widgetSettings,
                locationUtil,
                "DailyForecastCache");
    }
}
