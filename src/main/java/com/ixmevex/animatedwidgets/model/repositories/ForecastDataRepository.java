package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

/**
 * This class is the base for all the repositories that implement sources for creating
 * a {@code ForecastData}.
 */
public abstract class ForecastDataRepository extends WeatherDataRepository {

  private final static String TAG = ForecastDataRepository.class.getSimpleName();

  private final SharedPreferencesUtil sharedPreferencesUtil;
  /**
   * The Date time util.
   */
  protected final DateTimeUtil dateTimeUtil;

  /**
   * Instantiates a new Forecast data repository.

   * @param context              the context
   * @param sharedPreferencesUtil the shared preferences util
   * @param dateTimeUtil         the date time util
   */
  public ForecastDataRepository(final Context context,
                                final SharedPreferencesUtil sharedPreferencesUtil,
                                final DateTimeUtil dateTimeUtil) {
    super(context);
    this.sharedPreferencesUtil = sharedPreferencesUtil;
    this.dateTimeUtil = dateTimeUtil;
  }

  /**
   * Retrieves a {@code ForecastData} for the given location.
   *
   * @param location          the location for which to retrieve the forecast data
   * @param weatherMeasureUnit mesaure Units
   * @param language          language
   * @return a {@code ForecastData}
   */
  public abstract ForecastData getForecastData(final LocationEntity location,
                                               final WeatherMeasureUnits weatherMeasureUnit,
                                               final String language);

  /**
   * Gets cached {@code ForecastData} associated with the provided key
   *
   * @param key       the key to retrieve a cached forecast data
   * @param argsCache The arguments used to generate the cache key
   * @return the cached forecast data, or null if there is none or it cannot be parsed
   */
  public ForecastData getWeatherCachedData(final String key, final String argsCache) {
    ForecastData forecastData = null;
    // A null or blank key returns null without reading preferences. A blank stored value is
    // treated the same way.
    if (key != null && key.trim().length() != 0) {
      final String jsonCachedData = sharedPreferencesUtil.getCachedData(key, argsCache);
      if (jsonCachedData != null && jsonCachedData.trim().length() != 0) {
        try {
          // Any exception while parsing yields null, so callers cannot tell a corrupt entry from a
          // missing one.
          forecastData = new ForecastData(jsonCachedData, dateTimeUtil);
        } catch (final Exception e) {
          // Unreadable cached data is treated as a cache miss.
        }
      }
    }
    return forecastData;
  }

  /**
   * Caches the specified {@code ForecastData}
   *
   * @param forecastData the forecast data to cache
   * @param key          the key to register cache
   * @param args         The arguments used to generate the cache key
   */
  public void cacheWeatherData(ForecastData forecastData, String key, String args) {
    // The data is stored as forecastData.toString(), and getWeatherCachedData parses that string
    // back with the ForecastData constructor, so the two formats must stay compatible. A null
    // forecastData throws here. The data comes first and then key and args, unlike
    // getCachedData(key, args).
    sharedPreferencesUtil.cacheData(forecastData.toString(), key, args);
  }

  /**
   * Removes a cached {@code ForecastData}
   *
   * @param key the key associated with the cache storage
   */
  public void removeWeatherDataCache(String key) {
    sharedPreferencesUtil.removeCacheData(key);
  }

}
