/*
 * Holds one forecast slot, adding the temperature at the slot to the fields WeatherDataEntity
 * keeps. It is built from values or from a JSON object through the overridden loadData, and
 * toJsonObject adds the same temperature key, so ForecastData can write an hourly entry and parse
 * it back.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather of one forecast slot, with the temperature at the slot.
 */
public class HourlyDataEntity extends WeatherDataEntity {
    private static final String TEMPERATURE = "temperature";

    /**
     * No initializer: loadData sets it while the super constructor runs, and an initializer
     * would then overwrite it.
     */
    private Double temperature;

    /**
     * The arguments follow the order in which WeatherDataEntity assigns its fields, with the
     * temperature after the maximum temperature.
     */
    public HourlyDataEntity(
            final Time from,
            final Time to,
            final WeatherConditions weatherCondition,
            final String weatherDescription,
            final Double precipitation,
            final String precipitationType,
            final String precipitationUnit,
            final Double windDirectionDeg,
            final String windDirectionCode,
            final String windDirectionDescription,
            final Double windSpeed,
            final String windDescription,
            final Double minTemperature,
            final Double maxTemperature,
            final Double temperature,
            final Double pressure,
            final String pressureUnit,
            final Double humidity,
            final String humidityUnit,
            final Double cloudsPercent,
            final String cloudsDescription) {
        // Passes the arguments on in the order the WeatherDataEntity constructor takes them, which
        // differs from this constructor's own order; swapping two of the same type, such as the
        // minimum and maximum temperature, would still compile.
        super(humidityUnit, windDirectionDeg, weatherCondition, cloudsDescription, maxTemperature,
                humidity, windDescription, cloudsPercent, precipitation, pressureUnit, windSpeed,
                precipitationUnit, from, to, precipitationType, windDirectionCode, minTemperature,
                windDirectionDescription, weatherDescription, pressure);
        this.temperature = temperature;
    }

    public HourlyDataEntity(final JSONObject weatherDataAsJson) {
        super(weatherDataAsJson);
    }

    public Double getTemperatureValue() {
        return this.temperature;
    }

    @Override
    protected void loadData(final JSONObject weatherDataAsJson) throws JSONException {
        super.loadData(weatherDataAsJson);
        // Runs after the base fields are loaded from the same object; the key matches the one
        // toJsonObject writes.
        this.temperature = JsonUtil.optDouble(TEMPERATURE, weatherDataAsJson);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = super.toJsonObject();
        try {
            // A null temperature removes the key under org.json rules, so it is absent rather than
            // null in the output.
            obj.put(TEMPERATURE, this.temperature);
        } catch (JSONException e) {
            e.getMessage();
        }
        return obj;
    }
}
