package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.exceptions.ModelFailureException;
import com.ixmevex.animatedwidgets.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an entity that contains weather information.
 */
public class WeatherDataEntity {
    private static final String TAG = WeatherDataEntity.class.getSimpleName();
    /**
     * loadData and toJsonObject share these keys. Renaming one changes the stored format, and data
     * saved under the old key then loads as null.
     */
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String WEATHER_CONDITION = "weatherCondition";
    private static final String WEATHER_DESCRIPTION = "weatherDescription";
    private static final String PRECIPITATION = "precipitation";
    private static final String PRECIPITATION_TYPE = "precipitationType";
    private static final String PRECIPITATION_UNIT = "precipitationUnit";
    private static final String WIND_DIRECTION_DEG = "windDirectionDeg";
    private static final String WIND_DIRECTION_DESCRIPTION =
            "windDirectionDescription";
    private static final String WIND_DIRECTION_CODE =
            "windDirectionCode";
    private static final String WIND_SPEED = "windSpeed";
    private static final String WIND_DESCRIPTION = "windDescription";
    private static final String MIN_TEMPERATURE = "minTemperature";
    private static final String MAX_TEMPERATURE = "maxTemperature";
    private static final String PRESSURE_UNIT = "pressureUnit";
    private static final String PRESSURE = "pressure";
    private static final String HUMIDITY = "humidity";
    private static final String HUMIDITY_UNIT = "humidityUnit";
    private static final String CLOUDS_PERCENT = "cloudsPercent";
    private static final String CLOUDS_DESCRIPTION = "cloudsDescription";

    /**
     * Fields are protected so a subclass can fill them in an overridden loadData. Every value
     * field may be null when the source gave no value.
     */
    protected String humidityUnit;
    protected Double windDirectionDeg;
    protected WeatherConditions weatherCondition;
    protected String cloudsDescription;
    protected Double maxTemperature;
    protected Double humidity;
    protected String windDescription;
    protected Double cloudsPercent;
    protected Double precipitation;
    protected String pressureUnit;
    protected Double windSpeed;
    protected String precipitationUnit;
    protected String precipitationType;
    protected Time from;
    protected Time to;
    protected String windDirectionCode;
    protected Double minTemperature;
    protected Double pressure;
    protected String windDirectionDescription;
    protected String weatherDescription;

    /**
     * Initializes a new instance of the {@link WeatherDataEntity} class.
     *
     * @param humidityUnit         the humidity unit.
     * @param windDirectionDeg     the wind direction deg.
     * @param weatherCondition     the weather condition.
     * @param cloudsDescription    the clouds description.
     * @param maxTemperature       the maximum temperature.
     * @param humidity             the humidity value.
     * @param windDescription      the wind description.
     * @param cloudsPercent        the clouds percent.
     * @param precipitation        the weather precipitation
     * @param pressureUnit         the pressure unit.
     * @param windSpeed            the wind speed.
     * @param precipitationUnit    the weather precipitation unit.
     * @param from                 the from.
     * @param to                   to.
     * @param precipitationType    the weather precipitation type.
     * @param windDirectionCode    the wind direction code.
     * @param minTemperature       the minimum temperature.
     * @param windDirectionDescription
     *                             the wind direction description.
     * @param weatherDescription   the weather description.
     * @param pressure             the pressure value.
     */
    public WeatherDataEntity(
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
            final Double pressure) {
        // The parameter order differs from both the field order and the loadData order. Many
        // neighbours share a type (Double, String), so a mixed-up call still compiles.
        this.from = from;
        this.to = to;
        this.weatherCondition = weatherCondition;
        this.weatherDescription = weatherDescription;
        this.precipitation = precipitation;
        this.precipitationType = precipitationType;
        this.precipitationUnit = precipitationUnit;
        this.windDirectionDeg = windDirectionDeg;
        this.windDirectionCode = windDirectionCode;
        this.windDirectionDescription = windDirectionDescription;
        this.windSpeed = windSpeed;
        this.windDescription = windDescription;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.pressureUnit = pressureUnit;
        this.pressure = pressure;
        this.humidity = humidity;
        this.humidityUnit = humidityUnit;
        this.cloudsPercent = cloudsPercent;
        this.cloudsDescription = cloudsDescription;
    }

    /**
     * Initializes a new instance of the {@link WeatherDataEntity} class.
     *
     * @param weatherDataAsJsonString the weather data as json string.
     */
    public WeatherDataEntity(final String weatherDataAsJsonString) {
        // A parse or load failure comes out as ModelFailureException carrying the JSON message and
        // cause, and no partly loaded entity is returned. loadData can be overridden and runs
        // here, before the subclass's own field initializers.
        try {
            JSONObject weatherData = new JSONObject(weatherDataAsJsonString);
            this.loadData(weatherData);
        } catch (JSONException jsonException) {
            jsonException.getMessage();
            throw new ModelFailureException(jsonException.getMessage(),
                    jsonException);
        }
    }

    /**
     * Initializes a new instance of the {@link WeatherDataEntity} class.
     *
     * @param weatherDataAsJson the weather data as json object.
     */
    public WeatherDataEntity(final JSONObject weatherDataAsJson) {
        // Failures are wrapped the same way as in the String constructor.
        try {
            this.loadData(weatherDataAsJson);
        } catch (JSONException jsonException) {
            jsonException.getMessage();
            throw new ModelFailureException(jsonException.getMessage(),
                    jsonException);
        }
    }

    /**
     * Gets the clouds description.
     *
     * @return the clouds description.
     */
    public String getCloudsDescription() {
        return this.cloudsDescription;
    }

    /**
     * Gets the clouds percent.
     *
     * @return the clouds percent.
     */
    public Double getCloudsPercent() {
        return this.cloudsPercent;
    }

    /**
     * Gets the from.
     *
     * @return the from.
     */
    public Time getFrom() {
        return this.from;
    }

    /**
     * Gets the humidity.
     *
     * @return the humidity.
     */
    public Double getHumidity() {
        return this.humidity;
    }

    /**
     * Gets the humidity unit.
     *
     * @return the humidity unit.
     */
    public String getHumidityUnit() {
        return this.humidityUnit;
    }

    /**
     * Gets the maximum temperature.
     *
     * @return the maximum temperature.
     */
    public Double getMaxTemperature() {
        return this.maxTemperature;
    }

    /**
     * Gets the minimum temperature.
     *
     * @return the minimum temperature.
     */
    public Double getMinTemperature() {
        return this.minTemperature;
    }

    /**
     * Gets the precipitation.
     *
     * @return the precipitation.
     */
    public Double getPrecipitation() {
        return this.precipitation;
    }

    /**
     * Gets the precipitation type.
     *
     * @return the precipitation type.
     */
    public String getPrecipitationType() {
        return this.precipitationType;
    }

    /**
     * Gets the precipitation unit.
     *
     * @return the precipitation unit.
     */
    public String getPrecipitationUnit() {
        return this.precipitationUnit;
    }

    /**
     * Gets the pressure value.
     *
     * @return the pressure value.
     */
    public Double getPressure() {
        return this.pressure;
    }

    /**
     * Gets the pressure unit.
     *
     * @return the pressure unit.
     */
    public String getPressureUnit() {
        return this.pressureUnit;
    }

    /**
     * Gets the to.
     *
     * @return to.
     */
    public Time getTo() {
        return this.to;
    }

    /**
     * Gets the weather condition.
     *
     * @return the weather condition.
     */
    public WeatherConditions getWeatherCondition() {
        return this.weatherCondition;
    }

    /**
     * Gets the weather description.
     *
     * @return the weather description.
     */
    public String getWeatherDescription() {
        return this.weatherDescription;
    }

    /**
     * Gets the wind description.
     *
     * @return the wind description.
     */
    public String getWindDescription() {
        return this.windDescription;
    }

    /**
     * Gets the wind direction code.
     *
     * @return the wind direction code.
     */
    public String getWindDirectionCode() {
        return this.windDirectionCode;
    }

    /**
     * Gets the wind direction deg.
     *
     * @return the wind direction deg.
     */
    public Double getWindDirectionDeg() {
        return this.windDirectionDeg;
    }

    /**
     * Gets the wind direction description.
     *
     * @return the wind direction description.
     */
    public String getWindDirectionDescription() {
        return this.windDirectionDescription;
    }

    /**
     * Gets the wind speed.
     *
     * @return the wind speed.
     */
    public Double getWindSpeed() {
        return this.windSpeed;
    }

    /**
     * Loads the weather data.
     *
     * @param weatherDataAsJson the weather data as json object.
     * @throws JSONException the json exception.
     */
    protected void loadData(final JSONObject weatherDataAsJson)
        throws JSONException {
        // The opt lookups below never throw; they return their fallback instead.
        this.from = JsonUtil.getTimeField(FROM, weatherDataAsJson);
        this.to = JsonUtil.getTimeField(TO, weatherDataAsJson);

        // A missing or non-numeric code reads as 0, which maps to NoData. A code the enum does not
        // list also gives NoData.
        int weatherConditionCode =
                weatherDataAsJson.optInt(WEATHER_CONDITION, 0);

        this.weatherCondition = WeatherConditions.toWeatherConditions(
                weatherConditionCode);

        // Text fields are null when their key is absent.
        this.weatherDescription =
                weatherDataAsJson.optString(WEATHER_DESCRIPTION, null);
        this.precipitation = JsonUtil.optDouble(PRECIPITATION,
                weatherDataAsJson);
        this.precipitationType =
                weatherDataAsJson.optString(PRECIPITATION_TYPE, null);
        this.precipitationUnit =
                weatherDataAsJson.optString(PRECIPITATION_UNIT, null);

        this.windDirectionCode =
                weatherDataAsJson.optString(WIND_DIRECTION_CODE, null);
        this.windDirectionDeg = JsonUtil.optDouble(WIND_DIRECTION_DEG,
                weatherDataAsJson);
        this.windDirectionDescription =
                weatherDataAsJson.optString(WIND_DIRECTION_DESCRIPTION, null);

        this.windSpeed = JsonUtil.optDouble(WIND_SPEED,
                weatherDataAsJson);
        this.windDescription =
                weatherDataAsJson.optString(WIND_DESCRIPTION, null);

        this.minTemperature = JsonUtil.optDouble(MIN_TEMPERATURE,
                weatherDataAsJson);
        this.maxTemperature = JsonUtil.optDouble(MAX_TEMPERATURE,
                weatherDataAsJson);
        this.pressureUnit =
                weatherDataAsJson.optString(PRESSURE_UNIT, null);
        this.pressure = JsonUtil.optDouble(PRESSURE,
                weatherDataAsJson);
        this.humidity = JsonUtil.optDouble(HUMIDITY,
                weatherDataAsJson);
        this.cloudsPercent = JsonUtil.optDouble(CLOUDS_PERCENT,
                weatherDataAsJson);
        this.humidityUnit =
                weatherDataAsJson.optString(HUMIDITY_UNIT, null);
        this.cloudsDescription =
                weatherDataAsJson.optString(CLOUDS_DESCRIPTION, null);
    }

    /**
     * The primitive double is boxed on assignment, so these two setters cannot reset a temperature
     * to null.
     */
    public void setMaxTemperature(double temperature)
    {
        this.maxTemperature = temperature;
    }

    public void setMinTemperature(double temperature)
    {
        this.minTemperature = temperature;
    }

    /**
     * Accepts null. toJsonObject then omits the key, and reloading that JSON gives NoData.
     */
    public void setWeatherCondition(WeatherConditions weatherCondition)
    {
        this.weatherCondition = weatherCondition;
    }

    public JSONObject toJsonObject() {

        JSONObject obj = new JSONObject();
        try {
            // In org.json, put with a null value removes the key instead of storing JSON null.
            // Unset fields are therefore left out, and loadData reads them back as null.
            JsonUtil.putTime(FROM, this.from, obj);
            JsonUtil.putTime(TO, this.to, obj);
            // The enum is stored as an object and written out through toString as its code.
            // loadData reads that code back with optInt.
            obj.put(WEATHER_CONDITION, this.weatherCondition);
            obj.put(WEATHER_DESCRIPTION, this.weatherDescription);
            // In org.json, put throws JSONException for a NaN or infinite Double.
            obj.put(PRECIPITATION, this.precipitation);
            obj.put(PRECIPITATION_TYPE, this.precipitationType);
            obj.put(PRECIPITATION_UNIT, this.precipitationUnit);
            obj.put(WIND_DIRECTION_DEG, this.windDirectionDeg);
            obj.put(WIND_DIRECTION_DESCRIPTION,
                    this.windDirectionDescription);
            obj.put(WIND_DIRECTION_CODE, this.windDirectionCode);
            obj.put(WIND_SPEED, this.windSpeed);
            obj.put(WIND_DESCRIPTION, this.windDescription);
            obj.put(MIN_TEMPERATURE, this.minTemperature);
            obj.put(MAX_TEMPERATURE, this.maxTemperature);
            obj.put(PRESSURE, this.pressure);
            obj.put(PRESSURE_UNIT, this.pressureUnit);
            obj.put(HUMIDITY, this.humidity);
            obj.put(HUMIDITY_UNIT, this.humidityUnit);
            obj.put(CLOUDS_PERCENT, this.cloudsPercent);
            obj.put(CLOUDS_DESCRIPTION, this.cloudsDescription);
        }
        catch (JSONException e)
        {
            e.getMessage();
        }

        return obj;
    }

    /**
     * Returns the JSON text that the String constructor parses.
     */
    @Override
    public String toString()
    {
        return this.toJsonObject().toString();
    }
}
