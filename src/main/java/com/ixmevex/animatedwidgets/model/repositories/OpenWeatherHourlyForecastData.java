/*
 * Turns one entry of an OpenWeather hourly forecast JSON response into an HourlyDataEntity, and
 * supplies the endpoint and forecast type to the inherited OpenWeatherForecastDataRepository. Both
 * constructUrl overloads pass their arguments plus BASE_URL to OpenWeatherConstants, so
 * coordinates may arrive as numbers or as text. convertToWeatherDataEntity reads the main,
 * weather, clouds, wind and rain sections in turn. It leaves cloud, wind and rain values null when
 * those sections are absent, and lets JSONException escape when a present field has the wrong
 * shape.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.HourlyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.JsonUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherHourlyForecastData
    extends OpenWeatherForecastDataRepository {

  /**
   * Endpoint handed to OpenWeatherConstants by both constructUrl overloads.
   */
  private static final String BASE_URL =
      "http://api.openweathermap.org/data/2.5/forecast";

  private final static String TAG = "OpenWeatherHourlyForecastData";

  /**
   * Holds no state of its own; every collaborator goes straight to the parent class.
   */
  public OpenWeatherHourlyForecastData(final Context context,
                                       final SharedPreferencesUtil
                                           sharedPreferencesUtil,
                                       final HttpConnectionUtil
                                           httpConnectionUtil,
                                       final DateTimeUtil dateTimeUtil) {
    super(context, sharedPreferencesUtil, httpConnectionUtil, dateTimeUtil);
  }

  @Override
  protected String constructUrl(
      final double latitude, final double longitude,
      final WeatherMeasureUnits measureUnits, final String language) {
    return OpenWeatherConstants
        .constructUrl(latitude, longitude, measureUnits, language, BASE_URL);
  }

  /**
   * Same as the numeric overload, for coordinates already held as strings.
   */
  @Override
  protected String constructUrl(
      final String latitude, final String longitude,
      final WeatherMeasureUnits measureUnits, final String language) {
    return OpenWeatherConstants
        .constructUrl(latitude, longitude, measureUnits, language, BASE_URL);
  }

  /**
   * Builds one three-hour slot. The start is the entry's dt field read as seconds, and the end is
   * three hours later. Temperature, pressure and humidity come from main, the first weather
   * element gives the condition and description, and clouds, wind and rain fill in the rest.
   * Pressure is labelled hPa and humidity %.
   */
  @Override
  protected WeatherDataEntity convertToWeatherDataEntity(
      JSONObject weatherDataJson, final String language)
      throws JSONException {

    Time from = JsonUtil.getTimeFieldSeconds("dt", weatherDataJson);
    Time to = new Time();
    // Copies from instead of aliasing it, so shifting the end time leaves the start untouched.
    to.set(from);
    to.hour += 3;
    // Rolls an overflowing hour into the next day: dt at 22:00 plus 3 gives hour 25, which
    // normalizes to 01:00 the following day.
    to.normalize(false);

    Double currentTemperature;
    Double todayHighestTemperature;
    Double todayLowestTemperature;
    Double currentRelativeHumidity;
    Double currentPressure;

    final JSONObject dayTemperatureData =
        weatherDataJson.optJSONObject("main");

    currentTemperature = JsonUtil.optDouble("temp", dayTemperatureData);
    todayHighestTemperature =
        JsonUtil.optDouble("temp_max", dayTemperatureData);
    todayLowestTemperature =
        JsonUtil.optDouble("temp_min", dayTemperatureData);
    currentPressure = JsonUtil.optDouble("pressure", dayTemperatureData);
    currentRelativeHumidity =
        JsonUtil.optDouble("humidity", dayTemperatureData);

    // These defaults stay when the weather array is missing or empty, or when its first element
    // has a null id: condition NoData and no description.
    WeatherConditions weatherCondition = WeatherConditions.NoData;
    String dayWeatherDescription = null;

    final JSONArray weatherDescriptionArray =
        weatherDataJson.optJSONArray("weather");

    if (weatherDescriptionArray != null &&
        weatherDescriptionArray.length() > 0) {
      // Only the first element is read, and any further conditions in the array are ignored.
      // getJSONObject throws JSONException if that element is not an object.
      final JSONObject weatherDescription =
          weatherDescriptionArray.getJSONObject(0);

      if (!weatherDescription.isNull("id")) {
        // getInt throws JSONException when id is present but not numeric, which aborts the whole
        // conversion.
        int openWeatherConditionCode =
            weatherDescription.getInt("id");
        weatherCondition = WeatherConditions
            .toWeatherConditions(openWeatherConditionCode);
        dayWeatherDescription = weatherDescription.optString("description");
      }
    }

    Double cloudiness;

    final JSONObject cloudData = weatherDataJson.optJSONObject("clouds");

    if (cloudData != null) {
      cloudiness = JsonUtil.optDouble("all", cloudData);
    } else {
      cloudiness = null;
    }

    Double windSpeed = null;
    Double windDirection = null;

    final JSONObject windData = weatherDataJson.optJSONObject("wind");

    if (windData != null) {
      windSpeed = JsonUtil.optDouble("speed", windData);
      windDirection = JsonUtil.optDouble("deg", windData);
    }

    Double rainAmount = null;
    String rainAmountType = null;
    String rainAmountUnit = null;

    final JSONObject rainData = weatherDataJson.optJSONObject("rain");

    if (rainData != null) {

      // Each key overwrites the previous one, so only the last key the iterator returns is kept. A
      // rain section of {"3h": 1.5} yields type 3h and amount 1.5. An empty rain object leaves
      // both null but still sets the unit.
      final Iterator<String> keys = rainData.keys();

      while (keys.hasNext()) {
        final String key = keys.next();
        rainAmountType = key;
        rainAmount = JsonUtil.optDouble(key, rainData);
      }
      rainAmountUnit = "rain";
    }

    return new HourlyDataEntity(
        from,
        to,
        weatherCondition,
        dayWeatherDescription,
        rainAmount,
        rainAmountType,
        rainAmountUnit,
        windDirection,
        null,
        null,
        windSpeed,
        null,
        todayLowestTemperature,
        todayHighestTemperature,
        currentTemperature,
        currentPressure,
        "hPa",
        currentRelativeHumidity,
        "%",
        cloudiness,
        null);
  }

  @Override
  protected ForecastType getForecastType() {
    return ForecastType.Hourly;
  }
}
