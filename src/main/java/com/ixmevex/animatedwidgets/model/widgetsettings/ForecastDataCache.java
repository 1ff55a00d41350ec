package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.location.Location;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.repositories.ForecastDataRepository;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;

/**
 * Used to get a forecast data using internet and/or a cache.
 */
public final class ForecastDataCache {

    /**
     * Forecasts are always requested in metric units. The settings' getWeatherMeasureUnit() is
     * never consulted here.
     */
    private static final WeatherMeasureUnits units = WeatherMeasureUnits.METRIC;
    private final ForecastDataRepository repository;
    private final AppSettings settings;
    private final LocationUtil locationUtil;
    private final String cacheKeyPrefix;

    /**
     * ForecastDataCache constructor
     * @param repository The repository used to get forecast data from internet.
     * @param settings The widget settings.
     * @param locationUtil The utility class used to get the current location.
     * @param cacheKeyPrefix When caching a forecast in the phone, the file where the forecast is
     *                       saved is named also using this prefix.
     */
    public ForecastDataCache(
            @NonNull final ForecastDataRepository repository,
            @NonNull final AppSettings settings,
            @NonNull final LocationUtil locationUtil,
            @NonNull final String cacheKeyPrefix) {
        this.repository = repository;
        this.settings = settings;
        this.locationUtil = locationUtil;
        this.cacheKeyPrefix = cacheKeyPrefix;
    }

    /**
     * Builds "prefix_city_country_provider" in lower case. For example, prefix
     * "DailyForecastCache", city "Paris", country "FR" and a provider whose toString() is "YRNO"
     * give "dailyforecastcache_paris_fr_yrno". Returns null when there is no last location, or
     * when its name or country is null.
     */
    private String buildCacheKey() {
        String cityName = null;
        String country = null;
        if(settings.getLastLocation() != null) {
            cityName = settings.getLastLocation().getName();
            country = settings.getLastLocation().getCountry();
        }
        if(cityName == null || country == null) {
            return null;
        }

        String provider = settings.getWeatherProvider().toString();

        return (cacheKeyPrefix + "_" + cityName + "_" + country + "_" + provider).toLowerCase();
    }
    /**
     * Tries to get forecast data for the current location. If cannot get, returns null.
     * @param saveLocation : If true, saves the selected location inside widget settings to be used
     *                    as cache invalidator.
     * @return Return a ForecastData object or null if it cannot be obtained.
     */
    public ForecastData getForecastData(boolean saveLocation) {
        ForecastData forecastData;

        if(settings.isUseCurrentLocation()) {

            String language = settings.getLanguage();

            Location currentLocation = locationUtil.getCurrentLocation();
            // Without a device fix this returns null without calling the repository or touching
            // the cache.
            if(currentLocation == null) {
                return null;
            }
            // Only the coordinates are known here, so name and country stay null.
            LocationEntity locationEntity =
                    new LocationEntity(
                            null,
                            null,
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            currentLocation.getAltitude(),
                            null);
            forecastData = repository.getForecastData(locationEntity, units, language);
        }
        else {
            // The user-selected location is passed through unchecked, so a null value goes
            // straight to the repository.
            LocationEntity locationEntity = settings.getUserSelectedLocation();
            String language = settings.getLanguage();

            forecastData = repository.getForecastData(locationEntity, units, language);
        }

        // If the forecastData is successfully retrieved then store this location as last location.
        if(forecastData != null) {

            if(saveLocation) {
                // Only the name and country are kept, because they are all that buildCacheKey
                // reads.
                LocationEntity lastLocation = new LocationEntity(
                        forecastData.getLocation(),
                        forecastData.getCountry(),
                        null,
                        null,
                        null,
                        null
                );

                settings.setLastLocation(lastLocation);
            }

            // This must run after setLastLocation so the key uses the location just fetched. When
            // saveLocation is false, the key comes from the previously stored location.
            String cacheFileName = buildCacheKey();
            // cacheFileName may be null if the last location lacks a city or country, and it is
            // passed on as is.
            repository.cacheWeatherData(forecastData, cacheFileName, "forecastData");
        }
        return forecastData;
    }

    /**
     * Used to get the cached forecast data.
     * @return : Return the cached forecast data or null if there are no cached data.
     */
    public ForecastData getLastKnownForecastData() {
        // Any exception, including one thrown while building the key, is reported as null, the
        // same as an empty cache.
        try {
            String cacheFileName = buildCacheKey();
            ForecastData forecastData = repository.getWeatherCachedData(cacheFileName,
                    "forecastData");
            return forecastData;
        }
        catch (Exception e) {
            return null;
        }
    }
}
