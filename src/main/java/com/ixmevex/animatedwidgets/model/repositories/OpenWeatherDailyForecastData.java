/*
 * Supplies the daily forecast to OpenWeatherForecastDataRepository: requests go to the daily
 * forecast endpoint, each response entry becomes a DailyDataEntity spanning one day, and the
 * result is marked Daily. That type is what lets ForecastData parse stored entries back as
 * DailyDataEntity.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.JsonUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one entry of the daily forecast response from BASE_URL into a DailyDataEntity; each
 * entry covers a day.
 */
public class OpenWeatherDailyForecastData
    extends OpenWeatherForecastDataRepository {

  private static final String BASE_URL =
      "http://api.openweathermap.org/data/2.5/forecast/daily";

  public OpenWeatherDailyForecastData(final Context context,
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
    // Both URL overloads send the same query as the current weather request, only to the daily
    // forecast endpoint.
    return OpenWeatherConstants
        .constructUrl(latitude, longitude, measureUnits, language, BASE_URL);
  }

  @Override
  protected String constructUrl(
      final String latitude, final String longitude,
      final WeatherMeasureUnits measureUnits, final String language) {
    return OpenWeatherConstants
        .constructUrl(latitude, longitude, measureUnits, language, BASE_URL);
  }

  /**
   * Reads "dt" (seconds), the "temp" object, pressure, humidity, the first "weather" entry,
   * speed, deg, clouds and rain (mm). The day ends one day after "dt".
   */
  @Override
  protected WeatherDataEntity convertToWeatherDataEntity(
      JSONObject weatherDataJson, final String language)
      throws JSONException {
    final Time from = JsonUtil.getTimeFieldSeconds("dt", weatherDataJson);
    final Time to = new Time();
    // Setting monthDay past the month end and normalizing rolls it over, so a dt on 31 January
    // ends on 1 February.
    to.set(from);
    to.monthDay += 1;
    to.normalize(false);

    final JSONObject temperature = weatherDataJson.getJSONObject("temp");

    WeatherConditions condition = WeatherConditions.NoData;
    String description = null;
    final JSONArray weather = weatherDataJson.optJSONArray("weather");
    // A missing or empty weather array leaves the condition NoData and no description instead of
    // failing the whole entry.
    if (weather != null && weather.length() > 0) {
      // Only the first weather entry is used, as the source of both the condition and its
      // description.
      condition = WeatherConditions.toWeatherConditions(
          weather.getJSONObject(0).getInt("id"));
      description = weather.getJSONObject(0).optString("description");
    }

    // Arguments follow the DailyDataEntity order: the units are fixed as %, hPa and mm, and the
    // cloud and wind descriptions, the precipitation type and the wind direction code and
    // description stay null since no field read here supplies them. The four trailing values come
    // from the day, night, eve and morn keys of temp.
    return new DailyDataEntity(
        "%",
        JsonUtil.optDouble("deg", weatherDataJson),
        condition,
        null,
        JsonUtil.optDouble("max", temperature),
        JsonUtil.optDouble("humidity", weatherDataJson),
        null,
        JsonUtil.optDouble("clouds", weatherDataJson),
        JsonUtil.optDouble("rain", weatherDataJson),
        "hPa",
        JsonUtil.optDouble("speed", weatherDataJson),
        "mm",
        from,
        to,
        null,
        null,
        JsonUtil.optDouble("min", temperature),
        null,
        description,
        JsonUtil.optDouble("pressure", weatherDataJson),
        JsonUtil.optDouble("day", temperature),
        JsonUtil.optDouble("night", temperature),
        JsonUtil.optDouble("eve", temperature),
        JsonUtil.optDouble("morn", temperature));
  }

  @Override
  protected ForecastType getForecastType() {
    // ForecastData uses a Daily type to parse each stored entry as DailyDataEntity, matching the
    // entries built here.
    return ForecastType.Daily;
  }
}
