package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.exceptions.ModelFailureException;
import com.ixmevex.animatedwidgets.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a java entity class that contains the current weather
 * data of a specific location.
 */

public class CurrentWeatherData {
    /**
     * Key strings of the JSON form shared by the string constructor and toString. Both must use
     * the same constants for a value to survive a round trip.
     */
    private static final String TEMPERATURE = "Temperature";
    private static final String MIN_TEMPERATURE = "MinTemperature";
    private static final String MAX_TEMPERATURE = "MaxTemperature";
    private static final String LOCATION = "Location";
    private static final String COUNTRY = "Country";
    private static final String WEATHER_DESCRIPTION = "WeatherDescription";
    private static final String LAST_UPDATED = "LastUpdated";
    private static final String WEATHER_CONDITION = "WeatherCondition";
    private static final String SUNRISE = "Sunrise";
    private static final String SUNSET = "Sunset";
    private static final String IS_DAY = "IsDay";
    private static final String WIND_SPEED = "speed";
    private static final String PRESSURE = "pressure";
    private static final String HUMIDITY = "humidity";
    private static final String VISIBILITY = "visibility";
    private static final String UV_INDEX = "uvIndex";
    private static final String WIND = "wind";
    private static final String WIND_DIRECTION = "windDirection";
    private static final String FEELS_LIKE_TEMPERATURE = "feelsLikeTemperature";

    private static final String TAG = CurrentWeatherData.class.getSimpleName();

    private double temperature;
    private double minTemperature;
    private double maxTemperature;
    private String location;
    private String country;
    private String weatherDescription;
    private long lastUpdate;
    private long sunrise;
    private long sunset;
    private boolean isDay;
    /**
     * Boxed so the constructors can hold null for unknown values.
     */
    private Double pressure;
    private Double humidity;
    private Double windSpeed;

    private String windDirection;
    private Double feelsLikeTemperature;
    private Integer visibility;
    private Integer uvIndex;
    private WeatherConditions weatherCondition;

    /**
     * Creates a new instance of {@link CurrentWeatherData}.
     *
     * @param jsonData
     *         the json string.
     */
    public CurrentWeatherData(String jsonData) {

        try {
            JSONObject json = new JSONObject(jsonData);

            // Temperature is the only required key. When it is missing or not a number, getDouble
            // throws and construction fails with ModelFailureException.
            temperature = json.getDouble(TEMPERATURE);
            // A missing min or max keeps -1000.0 as its value. Unlike the fields below, it is not
            // turned into null.
            minTemperature = json.optDouble(MIN_TEMPERATURE, -1000.0);
            maxTemperature = json.optDouble(MAX_TEMPERATURE, -1000.0);
            location = json.optString(LOCATION, "");
            country = json.optString(COUNTRY, "");
            // Without a fallback, optString returns an empty string for a missing key.
            weatherDescription = json.optString(WEATHER_DESCRIPTION);
            // Missing times default to 0, the epoch.
            lastUpdate = json.optLong(LAST_UPDATED, 0);
            sunrise = json.optLong(SUNRISE, 0);
            sunset = json.optLong(SUNSET, 0);
            isDay = json.optBoolean(IS_DAY, true);
            windSpeed = JsonUtil.optDouble(WIND_SPEED, json);
            pressure = JsonUtil.optDouble(PRESSURE, json);
            humidity = JsonUtil.optDouble(HUMIDITY, json);

            // -1000 marks a missing value, stored as null
            uvIndex = json.optInt(UV_INDEX, -1000);
            // A stored value of exactly -1000 is treated as missing too, here and in the two
            // checks below.
            if (uvIndex == -1000)
                uvIndex = null;
            feelsLikeTemperature = json.optDouble(FEELS_LIKE_TEMPERATURE, -1000.0);
            if (feelsLikeTemperature == -1000.0)
                feelsLikeTemperature = null;
            visibility = json.optInt(VISIBILITY, -1000);
            if (visibility == -1000)
                visibility = null;
            windDirection = json.optString(WIND_DIRECTION, null);

            // A missing or non-numeric condition becomes 0 before conversion.
            weatherCondition = WeatherConditions.toWeatherConditions(json.optInt(WEATHER_CONDITION, 0));

        } catch (JSONException exception) {
            throw new ModelFailureException(exception.getMessage(), exception);
        }
    }

    /**
     * Creates a new instance of {@link CurrentWeatherData}.
     *
     * @param location
     *         the location.
     * @param temperature
     *         the temperature.
     * @param minTemperature
     *         the minTemperature.
     * @param maxTemperature
     *         the maxTemperature.
     * @param weatherDescription
     *         the weatherDescription.
     * @param country
     *         the country.
     * @param lastUpdate
     *         the last update time.
     * @param weatherCondition
     *         the condition of the weather
     * @param sunriseTime
     *         the sunrise time
     * @param sunsetTime
     *         the sunset time
     */
    @SuppressWarnings("all")
    public CurrentWeatherData(String location, double temperature, double minTemperature, double maxTemperature, String weatherDescription, String country, long lastUpdate, WeatherConditions weatherCondition, long sunriseTime, long sunsetTime,
                              boolean isDay, Double windSpeed, Double pressure, Double humidity,
                              Double feelsLikeTemperature, String windDirection, Integer visibility, Integer uvIndex) {
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.location = location;
        this.weatherDescription = weatherDescription;
        this.maxTemperature = maxTemperature;
        this.country = country;
        this.lastUpdate = lastUpdate;
        this.weatherCondition = weatherCondition;
        this.sunset = sunsetTime;
        this.sunrise = sunriseTime;
        this.isDay = isDay;
        this.windSpeed = windSpeed;
        this.pressure = pressure;
        this.humidity = humidity;
        this.uvIndex = uvIndex;
        this.feelsLikeTemperature = feelsLikeTemperature;
        this.visibility = visibility;
        this.windDirection = windDirection;
    }

    /**
     * Returns the country.
     *
     * @return the country.
     */
    public String getCountry() {
        return country;
    }

    public Double getFeelsLikeTemperature() {
        return feelsLikeTemperature;
    }

    public Double getHumidity() {
        return humidity;
    }

    /**
     * Returns the last update time.
     *
     * @return the last update time.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns a {@link Time} instance from the last update epoch time.
     *
     * @return the {@link Time} instance.
     */
    public Time getLastUpdateTime() {
        // Time.set(long) takes epoch milliseconds, so lastUpdate, sunrise and sunset are treated
        // as milliseconds and shown in the default time zone.
        Time time = new Time();
        time.set(lastUpdate);
        return time;
    }

    /**
     * Returns the location.
     *
     * @return the location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the maxTemperature.
     *
     * @return the maxTemperature.
     */
    public double getMaxTemperature() {
        return maxTemperature;
    }

    /**
     * Returns the maxTemperature converted to long.
     *
     * @return the maxTemperature converted to long.
     */
    public long getMaxTemperatureLong() {
        // Math.round rounds halves up: 21.5 gives 22, and -2.5 gives -2.
        return Math.round(maxTemperature);
    }

    /**
     * Returns the minTemperature.
     *
     * @return the minTemperature.
     */
    public double getMinTemperature() {
        return minTemperature;
    }

    /**
     * Returns the minTemperature converted to long.
     *
     * @return the minTemperature converted to long.
     */
    public long getMinTemperatureLong() {
        // Math.round rounds halves up: 21.5 gives 22, and -2.5 gives -2.
        return Math.round(minTemperature);
    }

    public Double getPressure() {
        return pressure;
    }

    /**
     * Returns the sunrise time.
     *
     * @return the sunrise time.
     */
    public long getSunrise() {
        return sunrise;
    }

    /**
     * Returns a {@link Time} instance from the sunrise epoch time.
     *
     * @return the {@link Time} instance .
     */
    public Time getSunriseTime() {
        Time time = new Time();
        time.set(sunrise);
        return time;
    }

    /**
     * Returns the sunset epoch time.
     *
     * @return the sunset epoch time.
     */
    public long getSunset() {
        return sunset;
    }

    /**
     * Returns a {@link Time} instance from the sunset epoch time.
     *
     * @return the {@link Time} instance.
     */
    public Time getSunsetTime() {
        Time time = new Time();
        time.set(sunset);
        return time;
    }

    /**
     * Returns the temperature.
     *
     * @return the temperature.
     */
    public double getTemperature() {
        return temperature;
    }

    /**
     * Returns the temperature converted to long.
     *
     * @return the temperature converted to long.
     */
    public long getTemperatureLong() {
        return Math.round(temperature);
    }

    public Integer getUvIndex() {
        return uvIndex;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public WeatherConditions getWeatherCondition() {
        return weatherCondition;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public boolean isDay() {
        return isDay;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    @Override
    public String toString() {
        // put throws JSONException for a NaN or infinite number, and the catch ends the whole
        // block. Every field after the failing one is then left out as well. A null value only
        // leaves its own key out.
        JSONObject json = new JSONObject();

        try {
            json.put(TEMPERATURE, temperature);
            json.put(MIN_TEMPERATURE, minTemperature);
            json.put(MAX_TEMPERATURE, maxTemperature);
            json.put(LOCATION, location);
            json.put(COUNTRY, country);
            json.put(WEATHER_DESCRIPTION, weatherDescription);
            json.put(LAST_UPDATED, lastUpdate);
            json.put(WEATHER_CONDITION, weatherCondition);
            json.put(SUNRISE, sunrise);
            json.put(SUNSET, sunset);
            json.put(IS_DAY, isDay);
            json.put(HUMIDITY, humidity);
            json.put(PRESSURE, pressure);
            json.put(WIND_SPEED, windSpeed);
            json.put(FEELS_LIKE_TEMPERATURE, feelsLikeTemperature);
            json.put(VISIBILITY, visibility);
            json.put(UV_INDEX, uvIndex);
            json.put(WIND_DIRECTION, windDirection);
        } catch (JSONException exception) {
            // Fields that fail to serialize are left out.
        }
        return json.toString();
    }
}
