/*
 * Clears the stored last location of placed weather widgets that follow the device location. It
 * collects the widget ids of four provider classes, loads the application settings once, and for
 * each id reads its WeatherWidgetSettings through a TodayWeatherWidgetSettingsStore built with
 * those settings. Widgets flagged to use the current location get their last location and country
 * set to null, and every widget's settings are saved back. Callers must store any changed
 * application setting before calling the reset, because the settings are loaded from the
 * repository at the moment of the call.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepository;
import com.ixmevex.animatedwidgets.settings.TodayWeatherWidgetSettingsStore;
import com.ixmevex.animatedwidgets.todayweatherwidget.SmallCurrentConditionsWidgetProvider;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.ForecastWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.TodayWeatherWidgetProvider;

/**
 * Responsible for resetting the last location of all installed widgets that use the current location.
 * Used when the application setting to use google geocoder or to show featured name of location is changed.
 */
public final class WidgetLocationResetter {

    /**
     * Read once per reset to supply the application settings each widget's settings store is built
     * with.
     */
    private final ApplicationSettingsRepository settingsRepository;
    private final Context context;

    /**
     * Constructor.
     *
     * @param applicationContext   Context, not {@code null}.
     * @param settingsRepository    ApplicationSettingsRepository, not {@code null}.
     */
    public WidgetLocationResetter(final Context applicationContext,
                                  final ApplicationSettingsRepository settingsRepository){
        Validator.validateNotNull(applicationContext);
        Validator.validateNotNull(settingsRepository);

        this.settingsRepository = settingsRepository;
        this.context = applicationContext;
    }

    /**
     * Retrieve all installed, active weather widget ids.
     *
     * @return int [] of widget ids, never {@code null}.
     */
    public int[] getAllInstalledWidgetIds() {

        // AppWidgetManager returns one array per provider class, empty when none of that
        // provider's widgets are placed.
        final int[] todayWidgetIds = AppWidgetManager.getInstance(
                context).getAppWidgetIds(new ComponentName(context, TodayWeatherWidgetProvider.class));

        final int[] forecastWidgetIds = AppWidgetManager.getInstance(
                context).getAppWidgetIds(new ComponentName(context, ForecastWidgetProvider.class));

        final int[] dailyWidgetIds = AppWidgetManager.getInstance(
                context).getAppWidgetIds(new ComponentName(context, DailyWidgetProvider.class));

        final int[] minimalistWidgetIds = AppWidgetManager.getInstance(
                context).getAppWidgetIds(new ComponentName(context, SmallCurrentConditionsWidgetProvider.class));


        // The four arrays are concatenated in order today, forecast, daily, minimalist. With 2, 1,
        // 0 and 3 ids, the result has length 6 and the blocks start at offsets 0, 2, 3 and 3, the
        // empty daily block taking no slots.
        final int[] allAppWidgets = new int[todayWidgetIds.length + forecastWidgetIds.length + dailyWidgetIds.length +  minimalistWidgetIds.length];
        for (int i = 0; i < todayWidgetIds.length; i++) {
            allAppWidgets[i] = todayWidgetIds[i];
        }

        for (int i = 0; i < forecastWidgetIds.length; i++) {
            allAppWidgets[todayWidgetIds.length + i] = forecastWidgetIds[i];
        }

        for (int i = 0; i < dailyWidgetIds.length; i++) {
            allAppWidgets[todayWidgetIds.length + i + forecastWidgetIds.length] = dailyWidgetIds[i];
        }

        for (int i = 0; i < minimalistWidgetIds.length; i++) {
            allAppWidgets[todayWidgetIds.length + i + forecastWidgetIds.length + dailyWidgetIds.length] = minimalistWidgetIds[i];
        }

        return allAppWidgets;
    }

    /**
     * Resets the last location and country of every installed widget that uses the current location.
     */
    public void resetLastLocationForAllWidgetsIfTheyUseCurrentLocation(){

        final int[] allWidgetIds = getAllInstalledWidgetIds();

        // Loaded once before the loop, so every widget's store sees the same snapshot of the
        // application settings.
        final ApplicationSettings applicationSettings= settingsRepository.retrieveApplicationSettings();
        for(final int widgetId: allWidgetIds){
            // A new store is created for each widget from that shared snapshot.
            final TodayWeatherWidgetSettingsStore widgetSettingsStore = new TodayWeatherWidgetSettingsStore(context, applicationSettings);
            final WeatherWidgetSettings widgetSettings = widgetSettingsStore.getSettings(widgetId);
            // Only widgets using the current location are cleared; widgets with a fixed location
            // keep theirs.
            if(widgetSettings.isUseCurrentLocation()){
               widgetSettings.setLastLocation(null);
               widgetSettings.setLastCountry(null);
            }
            // Saved for every widget, including those whose settings were left unchanged.
            widgetSettingsStore.saveSettings(widgetSettings);
        }
    }
}
