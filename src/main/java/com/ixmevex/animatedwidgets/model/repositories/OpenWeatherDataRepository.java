/*
 * Fetches the current weather of one place from OpenWeatherMap and turns the reply into
 * CurrentWeatherData. getWeatherData first resolves a place without coordinates through the
 * geocoder, builds the request URL with OpenWeatherConstants, and hands the parsed JSON to
 * parseWeather, which fills in name and country, decides day or night from the sun times and maps
 * the wind and visibility values. A reply that is not valid JSON or lacks main, sys or the weather
 * array becomes a ModelErrorException.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.JsonUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current weather from the OpenWeatherMap weather endpoint. In metric units the values come as
 * Celsius, m/s and hPa; times are turned into epoch milliseconds and the visibility into km.
 */
public class OpenWeatherDataRepository extends TodayWeatherDataRepository {

    /**
     * Eight compass points in clockwise order from north, each covering 45 degrees.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final HttpConnectionUtil httpConnectionUtil;

    public OpenWeatherDataRepository(final Context context,
                                     final HttpConnectionUtil httpConnectionUtil,
                                     final LocationUtil locationUtil,
                                     final AndroidLocationGeocoder locationGeocoder,
                                     final SharedPreferencesUtil sharedPreferencesUtil,
                                     final ApplicationSettingsAggregate applicationSettings) {
        super(context, locationUtil, locationGeocoder, sharedPreferencesUtil);
        Validator.validateNotNull(httpConnectionUtil);
        this.httpConnectionUtil = httpConnectionUtil;
    }

    /**
     * Without coordinates the place is looked up by name, as in YrNoWeatherRepository, and null
     * is returned when it is not found. A given name and country are kept; missing ones come from
     * the response.
     */
    @Override
    public CurrentWeatherData getWeatherData(final LocationEntity location,
                                             final WeatherMeasureUnits measureUnits,
                                             final String language) {
        LocationEntity place = location;
        if (!location.hasLatitudeAndLongitude()) {
            // The query is the name alone or "name,country", for example "Oslo,NO", and only the
            // first match is used.
            final List<LocationEntity> locations = this.locationGeocoder.getFromLocationName(
                    location.getCountry() == null ? location.getName()
                            : location.getName() + "," + location.getCountry(), 1);
            if (locations == null || locations.isEmpty()) {
                return null;
            }
            place = locations.get(0);
        }

        // The coordinates come from the geocoded place when the given one had none, so a place
        // given by name alone is still requested by position.
        final String response = this.httpConnectionUtil.getHttpResponse(OpenWeatherConstants
                .constructUrl(place.getLatitude(), place.getLongitude(), measureUnits, language));
        try {
            return parseWeather(new JSONObject(response), location.getName(), location.getCountry());
        } catch (JSONException jsonException) {
            // The raw response goes into the message, so a failing reply can be seen in the error.
            throw new ModelErrorException("The json response is invalid: " + response, jsonException);
        }
    }

    private CurrentWeatherData parseWeather(final JSONObject json, String city, String country)
            throws JSONException {
        final JSONObject main = json.getJSONObject("main");
        final JSONObject sys = json.getJSONObject("sys");
        // wind is optional: without it, speed and direction stay null, while main, sys and weather
        // are required.
        final JSONObject wind = json.optJSONObject("wind");
        if (city == null || city.isEmpty()) {
            city = json.optString("name");
        }
        if (country == null || country.isEmpty()) {
            country = sys.optString("country");
        }
        // isDay compares the current time with the sun times from the reply, both in epoch
        // milliseconds once the seconds are multiplied by 1000.
        final long now = System.currentTimeMillis();
        final long sunrise = sys.getLong("sunrise") * 1000L;
        final long sunset = sys.getLong("sunset") * 1000L;
        final boolean isDay = now >= sunrise && now < sunset;
        // The night variants of the codes 800 to 804 are 50 above the day ones.
        final int code = json.getJSONArray("weather").getJSONObject(0).getInt("id");
        final WeatherConditions condition = WeatherConditions.toWeatherConditions(
                !isDay && code >= 800 && code <= 804 ? code + 50 : code);
        // The direction index rounds to the nearest point: 350 degrees gives 7.78, rounded to 8,
        // and 8 % 8 picks N; 100 degrees gives 2.22, rounded to 2, which is E.
        final Double windDirection = wind == null ? null : JsonUtil.optDouble("deg", wind);
        // Visibility arrives in metres and becomes whole kilometres by integer division, so 9500
        // turns into 9.
        final Integer visibilityMetres = JsonUtil.optInteger("visibility", json);

        // A missing minimum or maximum is stored as -1000, the mark of a missing temperature.
        return new CurrentWeatherData(city, main.getDouble("temp"),
                main.optDouble("temp_min", -1000.0), main.optDouble("temp_max", -1000.0),
                getWeatherDescription(condition), country, now, condition, sunrise, sunset, isDay,
                wind == null ? null : JsonUtil.optDouble("speed", wind),
                JsonUtil.optDouble("pressure", main),
                JsonUtil.optDouble("humidity", main),
                JsonUtil.optDouble("feels_like", main),
                windDirection == null ? null : WIND_DIRECTIONS[(int) Math.round(windDirection / 45) % 8],
                visibilityMetres == null ? null : visibilityMetres / 1000,
                null);
    }
}
