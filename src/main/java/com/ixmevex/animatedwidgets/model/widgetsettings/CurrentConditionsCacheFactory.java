/*
 * Builds the TodayWeatherDataFetcher for current conditions, either for one widget or for the
 * whole app. Each path first creates its helpers: network, location, geocoder and shared
 * preferences. It then reads the weather provider from the matching settings and picks a
 * TodayWeatherDataRepository for it. Finally it wraps the repository, the settings and the
 * location helper in a fetcher under the fixed "CurrentConditionsCache" prefix. Any provider
 * outside DEMO, YRNO, WWO and OPEN_WEATHER ends in an IllegalArgumentException instead of a
 * fetcher.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.repositories.DemoWeatherRepository;
import com.ixmevex.animatedwidgets.model.repositories.OpenWeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.model.repositories.TodayWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.repositories.YrNoWeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.util.AddressUtil;
import com.ixmevex.animatedwidgets.util.NetworkUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

/**
 * Creates TodayWeatherDataFetcher objects backed by the "CurrentConditionsCache".
 */
public final class CurrentConditionsCacheFactory {

    /**
     * Creates a TodayWeatherDataFetcher object for a widget.
     *
     * @param context The application context.
     * @param widgetId The widget id.
     * @return Return a TodayWeatherDataFetcher object which can be used to retrieve current conditions data.
     */
    public static TodayWeatherDataFetcher create(@NonNull final Context context, final int widgetId) {

        // The provider is chosen from this widget's own settings, and these settings are the ones
        // handed to the fetcher.
        final WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);

        final NetworkUtil networkUtil = new NetworkUtil(context);
        // Location is resolved per widget id, so two widgets can follow different location
        // sources.
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.create(widgetId, context);
        // Application-wide settings are still built on the widget path, because AddressUtil takes
        // them.
        ApplicationSettingsAggregate applicationSettings = ApplicationSettingsAggregateFactory.create(context);
        AddressUtil addressUtil = new AddressUtil(applicationSettings);
        // The geocoder and the shared preferences helper are passed only to the demo repository
        // below.
        AndroidLocationGeocoder locationGeocoder = new AndroidLocationGeocoder(context, addressUtil);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        TodayWeatherDataRepository weatherRepository;
        if (widgetSettings.getWeatherProvider() == WeatherProvider.DEMO)
        {
            weatherRepository = new DemoWeatherRepository(context, locationUtil, locationGeocoder,
                    sharedPreferencesUtil);
        }
        else if (widgetSettings.getWeatherProvider() == WeatherProvider.YRNO) {
            weatherRepository = YrNoWeatherRepositoryFactory.createForWidget(context, widgetId);
        }
        else if(widgetSettings.getWeatherProvider() == WeatherProvider.WWO ||
                widgetSettings.getWeatherProvider() == WeatherProvider.OPEN_WEATHER) {
           // WWO and OPEN_WEATHER both get the same OpenWeather-backed repository.
           weatherRepository = OpenWeatherRepositoryFactory.createMetOpenCurrentWeatherRepository(context);
        }
        else {
            // Reached for any other provider value, so the caller gets an exception rather than a
            // fetcher.
            throw new IllegalArgumentException("The weather provider is not supported: " +
                    widgetSettings.getWeatherProvider());
        }

        // The widget and app paths use the same cache prefix; what tells them apart is the
        // settings object passed here.
        return new TodayWeatherDataFetcher(weatherRepository, widgetSettings, locationUtil,
                "CurrentConditionsCache", networkUtil);
    }

    /**
     * Creates a TodayWeatherDataFetcher object for the application.
     *
     * @param context The application context.
     * @return Return a TodayWeatherDataFetcher object which can be used to retrieve current conditions data.
     */
    public static TodayWeatherDataFetcher create(@NonNull final Context context) {

        NetworkUtil networkUtil = new NetworkUtil(context);
        ApplicationSettingsAggregate applicationSettings = ApplicationSettingsAggregateFactory.create(context);
        // Unlike the widget path, the location comes from the app-level source, not from a widget
        // id.
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.createApplicationLocation(context);
        AddressUtil addressUtil = new AddressUtil(applicationSettings);
        AndroidLocationGeocoder locationGeocoder = new AndroidLocationGeocoder(context, addressUtil);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);

        TodayWeatherDataRepository weatherRepository;
        // If this returns null, the enum switch throws a NullPointerException before any case is
        // tested.
        switch (applicationSettings.getWeatherProvider()){
            case DEMO:
                weatherRepository = new DemoWeatherRepository(context, locationUtil, locationGeocoder,
                        sharedPreferencesUtil);
                break;
            case OPEN_WEATHER:
            case WWO:
                weatherRepository =
                        OpenWeatherRepositoryFactory.createMetOpenCurrentWeatherRepository(context);
                break;
            case YRNO:
                // The Yr.no repository is built for the application here, while the widget path
                // asks for a per-widget one.
                weatherRepository = YrNoWeatherRepositoryFactory.createForApplication(context);
                break;
            default: throw new IllegalArgumentException("The weather provider is not supported: " +
                    applicationSettings.getWeatherProvider());
        }

        // The fetcher reads the app settings, so this app-level instance does not depend on any
        // widget's choices.
        return new TodayWeatherDataFetcher(weatherRepository, applicationSettings, locationUtil,
                "CurrentConditionsCache", networkUtil);
    }
}
