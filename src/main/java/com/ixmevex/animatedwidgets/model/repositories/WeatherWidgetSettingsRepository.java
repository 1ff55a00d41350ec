/*
 * Thin pass-through to TodayWeatherWidgetSettingsStore: saving and loading widget settings go
 * straight to the store, with no caching or checks.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.settings.TodayWeatherWidgetSettingsStore;

public class WeatherWidgetSettingsRepository {

  private TodayWeatherWidgetSettingsStore widgetSettingsPersistence;
  private static final String TAG = "WeatherWidgetSettingsRepository";
  public WeatherWidgetSettingsRepository(final
                                         TodayWeatherWidgetSettingsStore widgetSettingsPersistence) {
    this.widgetSettingsPersistence = widgetSettingsPersistence;
  }

  public void setTodayWeatherWidgetSettings(WeatherWidgetSettings widgetSettings) {
    this.widgetSettingsPersistence.saveSettings(widgetSettings);
  }

  /**
   * Returns whatever the store gives for this widget id, unchanged, including its result for an
   * unknown id.
   */
  public WeatherWidgetSettings getTodayWeatherWidgetSettings(int appWidgetId) {
    return this.widgetSettingsPersistence.getSettings(appWidgetId);
  }
}
