/*
 * Builds the current weather for a location from two sources: the forecast parser's entries and
 * today's sun times from the sunrise parser. getWeatherData picks the path by coordinates. Without
 * latitude or longitude it forward-geocodes the name; otherwise it goes straight to
 * getNowWeatherData, which first fills a missing city or country by reverse geocoding.
 * constructTodayWeatherData then checks the shape of the forecast list and merges the values. The
 * city and country settled here are also passed to both parsers, and they form the sunrise
 * parser's cache key.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.analytics.AppTracker;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.exceptions.CannotGetLocationException;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;
import java.util.List;

public class YrNoWeatherRepository extends TodayWeatherDataRepository {
    private final YrNoSunRiseXmlParser yrNoSunRiseXmlParser;
    private YrNoForecastXmlParser yrNoForecastXmlParser;
    private final DateTimeUtil dateTimeUtil;

    public YrNoWeatherRepository(
            final YrNoForecastXmlParser yrNoForecastXmlParser,
            final Context context,
            final LocationUtil locationUtil,
            final LocationGeocoder locationGeocoder,
            final DateTimeUtil dateTimeUtil,
            final YrNoSunRiseXmlParser yrNoSunRiseXmlParser,
            final SharedPreferencesUtil sharedPreferencesUtil) {
        super(context, locationUtil, locationGeocoder, sharedPreferencesUtil);
        this.yrNoSunRiseXmlParser = yrNoSunRiseXmlParser;
        this.yrNoForecastXmlParser = yrNoForecastXmlParser;
        this.locationUtil = locationUtil;
        this.dateTimeUtil = dateTimeUtil;
    }

    /**
     * Expects at least two forecasts, the first with full info and the second without; any other
     * shape throws ModelErrorException. Temperature, wind speed and direction, pressure and
     * humidity come from the first entry. Description and conditions come from the second.
     */
    private CurrentWeatherData constructTodayWeatherData(
            final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts,
            final String city,
            final String country,
            final SunInfo sunInfo,
            final double latitude,
            final double longitude,
            Double altitude) {
        if (weatherForecasts.size() < 2) {
            throw new ModelErrorException("The response from yr.no is invalid.");
        }

        final YrNoForecastXmlParser.WeatherForecast firstForecast = weatherForecasts.get(0);

        if (!firstForecast.hasFullInfo) {
            throw new ModelErrorException("The response from yr.no is invalid.");
        }

        final YrNoForecastXmlParser.WeatherForecast secondForecast = weatherForecasts.get(1);
        if (secondForecast.hasFullInfo) {
            throw new ModelErrorException("The response from yr.no is invalid.");
        }

        final Time2 todayTime = Time2.now();

        // The day's minimum and maximum come from the forecast parser. Double.MAX_VALUE for the
        // minimum or -Double.MAX_VALUE for the maximum is treated as no value and falls back to
        // the current temperature. With a current 12.0 and neither day value found, low and high
        // both become 12.0.
        final double lowTodayForecast = this.yrNoForecastXmlParser.getMinTemperatureForCurrentDay(latitude, longitude, altitude, city, country);
        final double highTodayForecast = this.yrNoForecastXmlParser.getMaxTemperatureForCurrentDay(latitude, longitude, altitude, city, country);
        final double lowForecast = lowTodayForecast == Double.MAX_VALUE ? firstForecast.temperature : lowTodayForecast;
        final double highForecast = highTodayForecast == -Double.MAX_VALUE ? firstForecast.temperature : highTodayForecast;
        final double currentTemperature = firstForecast.temperature;
        final Time2 now = Time2.now();
        // Daytime means now is at or after sunrise and before sunset. With sunrise 06:00 and
        // sunset 20:00, 06:00 counts as day and 20:00 as night.
        final boolean isDayTime = this.dateTimeUtil.isBetweenIncludingStartExcludingEnd(now,
                Time2.from(sunInfo.sunrise),
                Time2.from(sunInfo.sunset));
        final String weatherDescription = secondForecast.description;
        final Double windSpeed = firstForecast.windSpeed;
        final Double pressure = firstForecast.pressureValue;
        final Double humidity = firstForecast.humidity;
        final Double feelsLikeTemperature = null;
        WeatherConditions weatherType = secondForecast.weatherConditions;
        final long sunriseTime = sunInfo.sunrise.toMillis(false);
        final long sunsetTime = sunInfo.sunset.toMillis(false);

        final CurrentWeatherData todayWeatherData = new CurrentWeatherData(city,
                currentTemperature, lowForecast, highForecast, weatherDescription, country, todayTime.toEpochMilliseconds(), weatherType,
                sunriseTime, sunsetTime, isDayTime, windSpeed, pressure, humidity, feelsLikeTemperature, firstForecast.windDirection, null, null);

        return todayWeatherData;
    }

    /**
     * Reverse-geocodes the coordinates. CannotGetLocationException is caught and handled like a
     * missing result.
     */
    private LocationEntity getLocationFromLatitudeLongitude(final double latitude, final double longitude) {
        LocationEntity locationFromWebService = null;

        try {
            locationFromWebService = this.locationGeocoder.getFromLocation(latitude, longitude);
        } catch (CannotGetLocationException e) {
            final StringBuilder logMessage2 = new StringBuilder();
            logMessage2.append("Cannot get location: ");
            logMessage2.append(e.getMessage());
        }

        // Fall back to a generic location name when the location cannot be resolved.
        final LocationEntity result;
        // Without a result, a LocationEntity is built with the given coordinates and the
        // your_location string resource in both the name and country slots, so callers always get
        // a non-null entity.
        if (locationFromWebService == null) {
            final String yourLocationText = this.context.getString(R.string.your_location);
            final String yourLocationCountryText = this.context.getString(R.string.your_location);
            result = new LocationEntity(yourLocationText, yourLocationCountryText, latitude, longitude, null, null);
        } else {
            result = locationFromWebService;
        }
        return result;
    }

    /**
     * Reverse-geocodes only when city or country is null or empty, and then replaces only the
     * missing value, so a given city stays next to a looked-up country. Forecasts and sun info are
     * fetched in that order before they are merged.
     */
    public CurrentWeatherData getNowWeatherData(
            final double latitude,
            final double longitude,
            final Double altitude,
            final WeatherMeasureUnits weatherMeasureUnits,
            final String language,
            String city,
            String country) {
        if (city == null || city.length() == 0 || country == null || country.length() == 0) {
            final LocationEntity resultLocation = this.getLocationFromLatitudeLongitude(latitude, longitude);
            if (city == null || city.length() <= 0) {
                city = resultLocation.getName();
            }
            if (country == null || country.length() <= 0) {
                country = resultLocation.getCountry();
            }
        }

        final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts =
                this.yrNoForecastXmlParser.getCurrentWeatherCondition(latitude, longitude, city, country);

        final SunInfo todaySunInfo = this.yrNoSunRiseXmlParser.getTodaySunInfo(latitude, longitude, city, country);
        final CurrentWeatherData todayWeatherData = this.constructTodayWeatherData(weatherForecasts,
                city, country, todaySunInfo, latitude, longitude, altitude);
        return todayWeatherData;
    }

    /**
     * Forward-geocodes "city,country", or the city alone when the country is null, and uses the
     * first match, with altitude passed as 0.0.
     * Returns null when no match is found.
     */
    public CurrentWeatherData getNowWeatherDataFromLocation(String city, String country, WeatherMeasureUnits weatherMeasureUnits, String language) {
        // City "Paris" with country "FR" is searched as "Paris,FR", asking for at most one match.
        // The given city and country, not the geocoded names, are passed on, so getNowWeatherData
        // reverse-geocodes only for those that are null or empty.
        final String cityInfo = country == null ? city : city + "," + country;
        CurrentWeatherData result = null;

        final List<LocationEntity> locations = this.locationGeocoder.getFromLocationName(cityInfo, 1);

        if (locations != null && locations.size() > 0) {
            final LocationEntity location = locations.get(0);
            result = this.getNowWeatherData(location.getLatitude(), location.getLongitude(), 0.0, weatherMeasureUnits, language, city, country);
        }

        return result;
    }

    @Override
    public CurrentWeatherData getWeatherData(final LocationEntity location,
                                             final WeatherMeasureUnits weatherMeasureUnits,
                                             final String language) {
        final StringBuilder logMessage = new StringBuilder();
        logMessage.append("In getHourlyForecastConditions ").append("location: ").append(location.getName());
        logMessage.append(" latitude: ").append(location.getLatitude());
        logMessage.append(" longitude: ").append(location.getLongitude());
        logMessage.append(" altitude:").append(location.getAltitude());
        logMessage.append(" country: ").append(location.getCountry());

        CurrentWeatherData todayWeatherData;
        // An analytics action is sent on every call, before either path runs.
        AppTracker appTracker = AppTrackerFactory.getSafeAppTracker(this.context);
        appTracker.sendActionService("YrNoWeatherRepository", "getHourlyForecastConditions");
        // A null latitude or longitude means the name must be geocoded first, and that path
        // returns null when nothing matches. Otherwise the stored coordinates, altitude, name and
        // country are used directly.
        if (location.getLatitude() == null || location.getLongitude() == null) {
            todayWeatherData = this.getNowWeatherDataFromLocation(location.getName(), location.getCountry(), weatherMeasureUnits, language);
        } else {
            todayWeatherData = this.getNowWeatherData(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    weatherMeasureUnits,
                    language, location.getName(), location.getCountry());
        }
        return todayWeatherData;
    }
}
