package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.location.Location;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.repositories.TodayWeatherDataRepository;
import com.ixmevex.animatedwidgets.util.NetworkUtil;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;

/**
 * It retrieves from the cache, or from the weather data repository, the weather data necessary by the widget.
 */
public final class TodayWeatherDataFetcher {

    /**
     * Both fetch paths always request metric units, whatever measure unit is stored in the
     * settings.
     */
    private static final WeatherMeasureUnits defaultUnits = WeatherMeasureUnits.METRIC;

    private final TodayWeatherDataRepository weatherDataRepository;
    private final AppSettings settings;
    private final LocationUtil locationUtil;
    private final String cacheKeyPrefix;
    private final NetworkUtil networkUtil;

    /**
     * Constructor
     *
     * @param weatherDataRepository Repository, not {@code null}.
     * @param appSettings         Settings, not {@code null}.
     * @param locationUtil          For getting devices location, not {@code null}.
     * @param cacheKeyPrefix        The prefix of the cache file name, not {@code null}.
     * @param networkUtils          Utility class for network connectivity, not {@code null}.
     */
    public TodayWeatherDataFetcher(final TodayWeatherDataRepository weatherDataRepository,
                                   final AppSettings appSettings, final LocationUtil locationUtil, final String cacheKeyPrefix,
                                   final NetworkUtil networkUtils){

        this.weatherDataRepository = weatherDataRepository;
        this.settings = appSettings;
        this.locationUtil = locationUtil;
        this.cacheKeyPrefix = cacheKeyPrefix;
        this.networkUtil = networkUtils;
    }

    /**
     * Builds the file name used for caching and retrieving weather data.
     *
     * @return The cache file name, {@code null} if the last location is not known.
     */
    private String buildCacheFileName(){
        // With prefix "widget", name "Oslo", country "NO" and a provider whose toString() is
        // "owm", this builds "WIDGET_OSLO_NO_OWM". Upper-casing makes the name independent of the
        // case of the location name.
        String cacheFileName = null;

        String locationName = null;
        String locationCountry = null;
        if (settings.getLastLocation() != null) {
            locationName = settings.getLastLocation().getName();
            locationCountry = settings.getLastLocation().getCountry();
        }

        // Both name and country are required. After the widget location resetter clears them, no
        // name can be built and null is returned.
        if (locationName != null && locationCountry != null) {
            final String weatherProvider = settings.getWeatherProvider().toString();
            cacheFileName = this.cacheKeyPrefix + "_" + locationName + "_" + locationCountry + "_" + weatherProvider;
            cacheFileName = cacheFileName.toUpperCase();
        }

        return cacheFileName;
   }

    /**
     * It fetches the last cached weather data.
     *
     * @return CurrentWeatherData, {@code null} is returned if there is no cached data.
     */
    public CurrentWeatherData getLastKnownCurrentWeatherData(){
        // first, read from cache
        CurrentWeatherData weatherData = null;
        // Any exception thrown while building the name or reading the cache makes this method
        // return null.
        try {
            final String cacheFileName = buildCacheFileName();
            weatherData = this.weatherDataRepository.getWeatherCachedData(cacheFileName, "currentConditionData");
        } catch (Exception e) {
        }

        return weatherData;
    }

    /**
     * It gets the weather data necessary by the Today weather widget.
     *
     * @return CurrentWeatherData, {@code null} if the current location could not be obtained.
     * @throws com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException if there is no Internet connection.
     */
    public CurrentWeatherData getTodayWeatherData() {
        CurrentWeatherData weatherData = null;
        // Only the current-location path checks connectivity and may throw. The user-selected path
        // calls the repository directly.
        if(settings.isUseCurrentLocation()){
            final String language = settings.getLanguage();

            if(!networkUtil.hasNetworkConnection()){
                throw new NoNetworkConnectionException("No internet connection available.");
            }

            // If no device location is available, weatherData stays null. Nothing is then cached
            // and the last location is not changed.
            final Location location = locationUtil.getCurrentLocation();
            if(location != null){
                // Name and country are left null. Only the device coordinates identify the
                // location for the request.
                final LocationEntity locationEntity = new LocationEntity(null, null, location.getLatitude(), location.getLongitude(), location.getAltitude(), null);
                weatherData = this.weatherDataRepository.getWeatherData(locationEntity, defaultUnits, language);
            }
        }else {
            final LocationEntity userSelectedLocation = settings.getUserSelectedLocation();

            final String language = settings.getLanguage();
            weatherData = this.weatherDataRepository.getWeatherData(userSelectedLocation, defaultUnits, language);
        }

        /* store last known location */
        if(weatherData != null){
            // Only name and country from the response are kept, not coordinates. This must be
            // stored before buildCacheFileName, which reads the last location back from the
            // settings.
            final LocationEntity lastLocation = new LocationEntity(weatherData.getLocation(), weatherData.getCountry(), null, null, null, null);
            settings.setLastLocation(lastLocation);

            final String cacheFileName = buildCacheFileName();

            // The key must match the one read in getLastKnownCurrentWeatherData.
            this.weatherDataRepository.cacheWeatherData(weatherData, cacheFileName, "currentConditionData");
        }


        return weatherData;
    }

}
