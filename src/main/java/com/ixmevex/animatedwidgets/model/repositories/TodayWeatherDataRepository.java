/*
 * Base for repositories that supply current-day weather, adding two separate caches on top of
 * WeatherDataRepository. One cache goes through SharedPreferencesUtil, keyed by a cache key and a
 * repository id. The other keeps one entry per widget in a preferences file whose name ends in the
 * widget id. Both store CurrentWeatherData as its toString text and rebuild it with the String
 * constructor, so those two must stay in step. Subclasses supply the fetch through getWeatherData
 * and can use the protected location helpers.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;

import java.util.List;

public abstract class TodayWeatherDataRepository extends WeatherDataRepository {

  public static final String TAG = "TodayWeatherDataRepository";
  public static final String WIDGET_WEATHER_DATA = "WidgetWeatherData";
  public static final String WEATHER_CACHE = "WeatherCache";

  private final SharedPreferencesUtil sharedPreferencesUtil;

  protected LocationUtil locationUtil;
  protected LocationGeocoder locationGeocoder;

  public TodayWeatherDataRepository(final Context context, LocationUtil locationUtil,
                                    LocationGeocoder locationGeocoder,
                                    SharedPreferencesUtil sharedPreferencesUtil) {
    super(context);

    this.locationUtil = locationUtil;
    this.locationGeocoder = locationGeocoder;

    this.sharedPreferencesUtil = sharedPreferencesUtil;
  }

  public abstract CurrentWeatherData getWeatherData(LocationEntity location,
                                                    WeatherMeasureUnits measureUnit,
                                                    String queryLanguage);

  public void cacheWeatherData(final CurrentWeatherData weatherData,
                               String cacheKey,
                               String id) {

    final String weatherCache = weatherData.toString();
    this.sharedPreferencesUtil.cacheData(weatherCache, cacheKey, id);
  }

  /**
   * Returns null for a null or blank key and for missing or blank cached text. Otherwise it
   * returns an object rebuilt from the stored string.
   */
  public CurrentWeatherData getWeatherCachedData(String cacheKey, String cachedRepositoryId) {

    if (cacheKey == null || cacheKey.trim().length() == 0) return null;

    final String jsonData = this.sharedPreferencesUtil.getCachedData(cacheKey, cachedRepositoryId);

    if (jsonData == null || jsonData.trim().length() == 0) return null;

    return new CurrentWeatherData(jsonData);
  }

  /**
   * Geocodes free text into at most four candidate locations.
   */
  public List<LocationEntity> findLocations(final String query) {

    return this.locationGeocoder.getFromLocationName(query, 4);
  }

  public void saveWeatherData(final int widgetId,
                              final CurrentWeatherData currentWeatherData) {
    // Widget 12 uses the file "WidgetWeatherData12".
    SharedPreferences.Editor preferencesEditor =
            context.getSharedPreferences(
                    WIDGET_WEATHER_DATA + String.valueOf(widgetId),
                    Context.MODE_PRIVATE)
                    .edit();

    preferencesEditor.putString(WEATHER_CACHE,
            currentWeatherData.toString());

    // apply updates the in-memory preferences at once and writes to disk in the background.
    preferencesEditor.apply();
  }

  /**
   * Returns null when nothing was ever saved for this widget, because the lookup then falls back
   * to the empty-string default.
   */
  public CurrentWeatherData getCachedTodayWeatherData(final int widgetId) {

    final SharedPreferences weatherPreferences =
            context.getSharedPreferences(
                    WIDGET_WEATHER_DATA + String.valueOf(widgetId),
                    Context.MODE_PRIVATE);

    final String json = weatherPreferences.getString(WEATHER_CACHE, "");

    if (json.equalsIgnoreCase("")) {
      return null;
    }

    return new CurrentWeatherData(json);
  }

  public void removeWeatherData(final int widgetId) {

    SharedPreferences.Editor preferencesEditor =
            context.getSharedPreferences(
                    WIDGET_WEATHER_DATA + String.valueOf(widgetId),
                    Context.MODE_PRIVATE)
                    .edit();

    // Writes an empty string instead of removing the key. getCachedTodayWeatherData treats that
    // exactly like never saved and returns null.
    preferencesEditor.putString(WEATHER_CACHE,"");

    preferencesEditor.apply();
  }
}
