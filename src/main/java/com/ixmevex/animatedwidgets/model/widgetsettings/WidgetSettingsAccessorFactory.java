/*
 * Builds a WidgetSettingsAccessor for one widget id. It creates a settings repository over the
 * application-wide settings store, then reads that widget's stored settings to learn its weather
 * provider. It picks a weather data repository to match that provider. The location, geocoder and
 * shared-preferences helpers are built up front but are used only by the demo branch.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepository;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.repositories.DemoWeatherRepository;
import com.ixmevex.animatedwidgets.model.repositories.OpenWeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.model.repositories.TodayWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.repositories.WeatherWidgetSettingsRepository;
import com.ixmevex.animatedwidgets.model.repositories.YrNoWeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.settings.TodayWeatherWidgetSettingsStore;
import com.ixmevex.animatedwidgets.util.AddressUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

public final class WidgetSettingsAccessorFactory {

    public static WidgetSettingsAccessor create(final Context context, final int widgetId) {
        ApplicationSettingsRepository appSettingsRepo = ApplicationSettingsRepositoryFactory.create(context);
        // The store is seeded with the application-wide settings retrieved just above, so that
        // repository must be created first.
        TodayWeatherWidgetSettingsStore widgetSettingsStore =
                new TodayWeatherWidgetSettingsStore(context, appSettingsRepo.retrieveApplicationSettings());
        WeatherWidgetSettingsRepository weatherWidgetSettingsRepository = new WeatherWidgetSettingsRepository(widgetSettingsStore);

        // Read once here only to choose the provider; the accessor itself goes back to the
        // repository on every call.
        WeatherWidgetSettings weatherWidgetSettings = weatherWidgetSettingsRepository.getTodayWeatherWidgetSettings(widgetId);
        // The widget id is passed through so the location helper is tied to this widget.
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.create(widgetId, context);

        ApplicationSettingsAggregate appSettings = ApplicationSettingsAggregateFactory.create(context);
        AddressUtil addressUtil = new AddressUtil(appSettings);
        AndroidLocationGeocoder geocoder = new AndroidLocationGeocoder(context, addressUtil);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);

        // Pick the weather data repository matching the widget's weather provider.
        TodayWeatherDataRepository weatherDataRepository;
        // Providers are compared by identity, so a null provider matches no branch and falls
        // through to the exception.
        if (weatherWidgetSettings.getWeatherProvider() == WeatherProvider.DEMO){
            weatherDataRepository = new DemoWeatherRepository(context, locationUtil, geocoder, sharedPreferencesUtil);
        }
        else if (weatherWidgetSettings.getWeatherProvider() == WeatherProvider.YRNO) {
            // YrNo is the only repository here built per widget, from the widget id.
            weatherDataRepository = YrNoWeatherRepositoryFactory.createForWidget(context, widgetId);
        }
        else if (weatherWidgetSettings.getWeatherProvider() == WeatherProvider.WWO ||
                weatherWidgetSettings.getWeatherProvider() == WeatherProvider.OPEN_WEATHER) {
            // WWO and OPEN_WEATHER both map to this same repository, which is built from the
            // context alone.
            weatherDataRepository = OpenWeatherRepositoryFactory.createMetOpenCurrentWeatherRepository(context);
        }
        else {
            // With a null provider the message ends in "null".
            throw new IllegalArgumentException("The weather provider is not supported: " + weatherWidgetSettings.getWeatherProvider());
        }

        // The accessor gets the same settings repository that was read above.
        return new WidgetSettingsAccessor(widgetId, weatherWidgetSettingsRepository, weatherDataRepository);
    }
}
