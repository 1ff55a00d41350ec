/*
 * Builds ForecastDataCache objects for the hourly forecast, for the app or for a single widget.
 * Each public method reads the weather provider from its own settings and creates a matching
 * location helper. createRepository then turns the provider into a YrNoHourlyForecastRepository.
 * The result is wrapped with the "HourlyForecastCache" prefix, which keeps these cache keys apart
 * from those of other ForecastDataCache users. Every accepted provider gets the same Yr.no-backed
 * repository; any other value throws IllegalArgumentException.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.repositories.ForecastDataRepository;
import com.ixmevex.animatedwidgets.model.repositories.YrNoForecastXmlParser;
import com.ixmevex.animatedwidgets.model.repositories.YrNoHourlyForecastRepository;
import com.ixmevex.animatedwidgets.model.repositories.YrNoSunRiseXmlParser;
import com.ixmevex.animatedwidgets.model.repositories.util.LocationUtil;
import com.ixmevex.animatedwidgets.util.AddressUtil;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.NetworkUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.cache.AppCache;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

/**
 * Creates a HourlyForecastCache.
 */
public final class HourlyForecastFactory {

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

        // These helpers are built before the provider is checked, so they are created even when
        // the method ends up throwing.
        NetworkUtil networkUtil = new NetworkUtil(context);
        HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
        DateTimeUtil dateTimeUtil = new DateTimeUtil(context);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);

        // The provider only decides whether a repository is built at all; it never changes which
        // kind is built.
        ForecastDataRepository forecastRepository;
        // All four providers share the same Yr.no hourly repository; any other value reaches the
        // throw below.
        if(weatherProvider == WeatherProvider.YRNO ||

                weatherProvider == WeatherProvider.OPEN_WEATHER ||
                weatherProvider == WeatherProvider.WWO ||
                weatherProvider == WeatherProvider.DEMO) {

            // App-wide settings feed the AddressUtil even when a widget's settings chose the
            // provider.
            ApplicationSettingsAggregate applicationSettings =
                    ApplicationSettingsAggregateFactory.create(context);
            AddressUtil addressUtil = new AddressUtil(applicationSettings);
            AndroidLocationGeocoder locationGeocoder =
                    new AndroidLocationGeocoder(context, addressUtil);
            // Both XML parsers below get this same cache, time-based cache, converter and HTTP
            // helper.
            SharedPreferencesCache sharedPreferencesCache = AppCache.getSharedPreferencesCache(context);
            TimeBasedCache<Object> timeBasedCache = AppCache.getTimeBasedCache();
            InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

            // The forecast parser takes the context; the sunrise parser below does not.
            YrNoForecastXmlParser yrWeatherDataParser = new YrNoForecastXmlParser(
                    httpConnectionUtil,
                    dateTimeUtil,
                    context,
                    sharedPreferencesCache,
                    timeBasedCache,
                    inputStreamConverter,
                    AppTrackerFactory.getSafeAppTracker(context));

            YrNoSunRiseXmlParser yrNoSunRiseXmlParser =
                    new YrNoSunRiseXmlParser(
                            httpConnectionUtil,
                            dateTimeUtil,
                            sharedPreferencesCache,
                            timeBasedCache,
                            inputStreamConverter,
                            AppTrackerFactory.getSafeAppTracker(context));
            // This LocationUtil is the repositories.util type from the import, which wraps the
            // geocoder; it is not the device-location LocationUtil used by the public methods.
            LocationUtil locationUtil = new LocationUtil(
                            locationGeocoder,
                            context);

            // The repository combines the forecast parser, the sunrise parser and the
            // geocoder-backed location helper.
            forecastRepository = new YrNoHourlyForecastRepository(
                    context,
                    sharedPreferencesUtil,
                    dateTimeUtil,
                    yrWeatherDataParser,
                    yrNoSunRiseXmlParser,
                    locationUtil);

            return forecastRepository;
        }
        // Reached for any provider outside the four accepted ones, including after the helpers
        // above were already created.
        throw new IllegalArgumentException("weather provider not supported");
    }

    /**
     * Creates a ForecastDataCache object which can be used to cache forecast for the application.
     *
     * @param context: The application context.
     * @return Return a ForecastDataCache object for the application.
     */
    public static ForecastDataCache createForApplication(Context context) {
        // The full package name is needed because the simple name LocationUtil already refers to
        // the repositories.util class imported above.
        com.ixmevex.animatedwidgets.util.location.LocationUtil locationUtil =
                LocationUtilWithFailoverFactory.createApplicationLocation(context);
        // The provider comes from the app settings, and the same object becomes the cache's
        // settings for location and language.
        ApplicationSettingsAggregate appSettings = ApplicationSettingsAggregateFactory.create(context);
        ForecastDataRepository forecastDataRepository =
                createRepository(appSettings.getWeatherProvider(), context);
        // ForecastDataCache lowercases its key, so keys here start with "hourlyforecastcache_"
        // followed by city, country and provider.
        return new ForecastDataCache(
                forecastDataRepository,
                appSettings,
                locationUtil,
                "HourlyForecastCache");
    }

    /**
     * Creates a ForecastDataCache object which can be used to cache forecast for a widget.
     *
     * @param context: The application context.
     * @param widgetId : The widget Id.
     * @return Return a ForecastDataCache object for the widget.
     */
    public static ForecastDataCache createForWidget(Context context, int widgetId) {
        // Device location is tracked per widget id, with the same failover factory as the daily
        // forecast.
        com.ixmevex.animatedwidgets.util.location.LocationUtil locationUtil =
                LocationUtilWithFailoverFactory.create(widgetId, context);
        // This widget's settings decide the provider and also serve as the cache's settings, so
        // the last location is stored per widget.
        WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);
        ForecastDataRepository forecastDataRepository =
                createRepository(widgetSettings.getWeatherProvider(), context) ;
        // This uses the same prefix as the app path, so a widget and the app share a cache key
        // when city, country and provider match.
        return new ForecastDataCache(
                forecastDataRepository,
                widgetSettings,
                locationUtil,
                "HourlyForecastCache");
    }
}
