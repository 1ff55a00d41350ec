package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.exceptions.ModelFailureException;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast of one place: its hourly or daily entries, the sun times and the time it was
 * fetched. toString gives the JSON text that the String constructor parses back.
 */
public class ForecastData {
    /**
     * Keys of the JSON form shared by the String constructor and toString.
     */
    private static final String FORECAST_DATA = "forecastData";
    private static final String LOCATION = "location";
    private static final String COUNTRY = "country";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SUNRISE = "sunrise";
    private static final String SUNSET = "sunset";
    private static final String TOMORROW_MORNING = "tomorrowMorning";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String FORECAST_TYPE = "forecastType";

    private final DateTimeUtil dateTimeUtil;
    private ArrayList<WeatherDataEntity> forecastData;
    private String location;
    private String country;
    private double latitude;
    private double longitude;
    private Time sunrise;
    private Time sunset;
    private Time tomorrowMorning;
    private Time lastUpdate;
    private ForecastType forecastType;

    public ForecastData(final ArrayList<WeatherDataEntity> forecastData,
                        final String location,
                        final String country,
                        final double latitude,
                        final double longitude,
                        final Time sunrise,
                        final Time sunset,
                        final Time tomorrowMorning,
                        final Time lastUpdate,
                        final ForecastType forecastType,
                        final DateTimeUtil dateTimeUtil) {
        this.forecastData = forecastData;
        this.location = location;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.tomorrowMorning = tomorrowMorning;
        this.lastUpdate = lastUpdate;
        this.forecastType = forecastType;
        this.dateTimeUtil = dateTimeUtil;
    }

    /**
     * Parses the text from toString. A malformed text throws ModelFailureException.
     */
    public ForecastData(final String json, final DateTimeUtil dateTimeUtil) {
        this.dateTimeUtil = dateTimeUtil;
        try {
            final JSONObject jsonObject = new JSONObject(json);
            this.location = jsonObject.optString(LOCATION, null);
            this.country = jsonObject.optString(COUNTRY, null);
            this.latitude = jsonObject.getDouble(LATITUDE);
            this.longitude = jsonObject.getDouble(LONGITUDE);
            this.sunrise = JsonUtil.getTimeField(SUNRISE, jsonObject);
            this.sunset = JsonUtil.getTimeField(SUNSET, jsonObject);
            this.tomorrowMorning = JsonUtil.getTimeField(TOMORROW_MORNING, jsonObject);
            this.lastUpdate = JsonUtil.getTimeField(LAST_UPDATE, jsonObject);
            this.forecastType = ForecastType.valueOf(jsonObject.getString(FORECAST_TYPE));
            final JSONArray entries = jsonObject.getJSONArray(FORECAST_DATA);
            this.forecastData = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                // The type decides the subclass, so callers can cast the entries back.
                final JSONObject entry = entries.getJSONObject(i);
                this.forecastData.add(this.forecastType == ForecastType.Hourly
                        ? new HourlyDataEntity(entry) : new DailyDataEntity(entry));
            }
        } catch (JSONException exception) {
            throw new ModelFailureException(exception.getMessage(), exception);
        }
    }

    public String getCountry() {
        return country;
    }

    public List<WeatherDataEntity> getForecastData() {
        return forecastData;
    }

    public Time getLastUpdate() {
        return lastUpdate;
    }

    public String getLocation() {
        return location;
    }

    public Time getSunrise() {
        return sunrise;
    }

    public Time getSunset() {
        return sunset;
    }

    public void setSunrise(final Time sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(final Time sunset) {
        this.sunset = sunset;
    }

    /**
     * Returns a new list with at most count entries that have not ended yet, so the current slot
     * comes first.
     */
    public List<WeatherDataEntity> getWeatherDataEntitiesStartingFromNow(final int count) {
        final Time now = new Time();
        now.setToNow();
        final List<WeatherDataEntity> result = new ArrayList<>();
        for (WeatherDataEntity entity : forecastData) {
            if (result.size() == count) {
                break;
            }
            if (dateTimeUtil.isAfter(entity.getTo(), now)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * The entry of the day of now with the highest maximum temperature, or null.
     */
    public WeatherDataEntity getMaxTempWeatherDataEntity(final Time now) {
        return getEntityWithExtremeTemperature(now, true);
    }

    public WeatherDataEntity getTomorrowMaxTemp() {
        return getEntityWithExtremeTemperature(dateTimeUtil.getTomorrow(), true);
    }

    public WeatherDataEntity getTomorrowMinTemp() {
        return getEntityWithExtremeTemperature(dateTimeUtil.getTomorrow(), false);
    }

    /**
     * The first entry of tomorrow starting at noon or later, or null.
     */
    public WeatherDataEntity getTomorrowWeatherConditionFromHourlyData() {
        final Time tomorrow = dateTimeUtil.getTomorrow();
        for (WeatherDataEntity entity : forecastData) {
            if (dateTimeUtil.areInTheSameDay(entity.getFrom(), tomorrow) && entity.getFrom().hour >= 12) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Among the entries starting on the given day, the one with the highest maximum or the lowest
     * minimum temperature. Entries without that temperature are skipped.
     */
    private WeatherDataEntity getEntityWithExtremeTemperature(final Time day, final boolean highest) {
        WeatherDataEntity result = null;
        Double extreme = null;
        for (WeatherDataEntity entity : forecastData) {
            final Double temperature = highest ? entity.getMaxTemperature() : entity.getMinTemperature();
            if (temperature != null && dateTimeUtil.areInTheSameDay(entity.getFrom(), day)
                    && (extreme == null || (highest ? temperature > extreme : temperature < extreme))) {
                result = entity;
                extreme = temperature;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LOCATION, location);
            jsonObject.put(COUNTRY, country);
            jsonObject.put(LATITUDE, latitude);
            jsonObject.put(LONGITUDE, longitude);
            JsonUtil.putTime(SUNRISE, sunrise, jsonObject);
            JsonUtil.putTime(SUNSET, sunset, jsonObject);
            JsonUtil.putTime(TOMORROW_MORNING, tomorrowMorning, jsonObject);
            JsonUtil.putTime(LAST_UPDATE, lastUpdate, jsonObject);
            jsonObject.put(FORECAST_TYPE, forecastType.name());
            final JSONArray entries = new JSONArray();
            for (WeatherDataEntity entity : forecastData) {
                entries.put(entity.toJsonObject());
            }
            jsonObject.put(FORECAST_DATA, entries);
        } catch (JSONException exception) {
            // Only a NaN or infinite coordinate fails. The text then lacks keys and does not load
            // back, which reads as no cache.
        }
        return jsonObject.toString();
    }
}
