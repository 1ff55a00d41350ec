/*
 * Holds one day of forecast weather on top of the fields WeatherDataEntity keeps, adding the day,
 * night, evening and morning temperatures. An instance is built either from values, as
 * OpenWeatherDailyForecastData does, or from a JSON object, in which case the super constructor
 * calls the overridden loadData. loadData and toJsonObject each run the base step first and then
 * read or write the four extra keys, so an object written by toJsonObject reads back through the
 * JSON constructor.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather of one day, with the day, night, evening and morning temperatures when the source
 * gives them.
 */
public class DailyDataEntity extends WeatherDataEntity {
    /**
     * JSON keys of the four extra temperatures, shared by loadData and toJsonObject; changing one
     * means JSON written before the change no longer gives that value back.
     */
    private static final String DAY_TEMPERATURE = "dayTemperature";
    private static final String NIGHT_TEMPERATURE = "nightTemperature";
    private static final String EVENING_TEMPERATURE = "eveningTemperature";
    private static final String MORNING_TEMPERATURE = "morningTemperature";

    /**
     * No initializers: loadData sets them while the super constructor runs.
     */
    private Double dayTemperature;
    private Double nightTemperature;
    private Double eveningTemperature;
    private Double morningTemperature;

    /**
     * The first twenty arguments are those of WeatherDataEntity, in the same order.
     */
    public DailyDataEntity(
            final String humidityUnit,
            final Double windDirectionDeg,
            final WeatherConditions weatherCondition,
            final String cloudsDescription,
            final Double maxTemperature,
            final Double humidity,
            final String windDescription,
            final Double cloudsPercent,
            final Double precipitation,
            final String pressureUnit,
            final Double windSpeed,
            final String precipitationUnit,
            final Time from,
            final Time to,
            final String precipitationType,
            final String windDirectionCode,
            final Double minTemperature,
            final String windDirectionDescription,
            final String weatherDescription,
            final Double pressure,
            final Double dayTemperature,
            final Double nightTemperature,
            final Double eveningTemperature,
            final Double morningTemperature) {
        super(humidityUnit, windDirectionDeg, weatherCondition, cloudsDescription, maxTemperature,
                humidity, windDescription, cloudsPercent, precipitation, pressureUnit, windSpeed,
                precipitationUnit, from, to, precipitationType, windDirectionCode, minTemperature,
                windDirectionDescription, weatherDescription, pressure);
        this.dayTemperature = dayTemperature;
        this.nightTemperature = nightTemperature;
        this.eveningTemperature = eveningTemperature;
        this.morningTemperature = morningTemperature;
    }

    public DailyDataEntity(final JSONObject weatherDataAsJson) {
        super(weatherDataAsJson);
    }

    @Override
    protected void loadData(final JSONObject weatherDataAsJson) throws JSONException {
        // Calling super first fills the base fields from the same object; without it those fields
        // would stay unset for daily entries.
        super.loadData(weatherDataAsJson);
        this.dayTemperature = JsonUtil.optDouble(DAY_TEMPERATURE, weatherDataAsJson);
        this.nightTemperature = JsonUtil.optDouble(NIGHT_TEMPERATURE, weatherDataAsJson);
        this.eveningTemperature = JsonUtil.optDouble(EVENING_TEMPERATURE, weatherDataAsJson);
        this.morningTemperature = JsonUtil.optDouble(MORNING_TEMPERATURE, weatherDataAsJson);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = super.toJsonObject();
        try {
            // org.json drops a key whose value is null, so a missing temperature is left out of
            // the object rather than stored as JSON null; a NaN or infinite value throws instead.
            obj.put(DAY_TEMPERATURE, this.dayTemperature);
            obj.put(NIGHT_TEMPERATURE, this.nightTemperature);
            obj.put(EVENING_TEMPERATURE, this.eveningTemperature);
            obj.put(MORNING_TEMPERATURE, this.morningTemperature);
        } catch (JSONException e) {
            // On a failure the object is returned with the base fields and any temperatures put
            // before the failing key.
            e.getMessage();
        }
        return obj;
    }
}
