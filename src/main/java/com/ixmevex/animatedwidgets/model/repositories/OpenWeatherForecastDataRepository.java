/*
 * Fetches a forecast over HTTP and parses its JSON body into a ForecastData. getForecastData
 * builds the request URL through a subclass's constructUrl overload and reads each element of
 * "list" through convertToWeatherDataEntity, keeping the response order. It takes the place name,
 * country and sun times from the "city" object, and getForecastType tags the result. The subclass
 * only shapes the URL and the entries, while the fetch, the error handling and the timestamps stay
 * here. A missing "list" or "city", or a malformed body, becomes a ModelErrorException that
 * carries the raw response.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.JsonUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the OpenWeatherMap forecasts. A subclass gives the URL, turns each entry of the
 * response's "list" into an entity and names the forecast type.
 */
public abstract class OpenWeatherForecastDataRepository extends ForecastDataRepository {

    /**
     * Used only by getForecastData to fetch the response body as a string.
     */
    private final HttpConnectionUtil httpConnectionUtil;

    public OpenWeatherForecastDataRepository(final Context context,
                                             final SharedPreferencesUtil sharedPreferencesUtil,
                                             final HttpConnectionUtil httpConnectionUtil,
                                             final DateTimeUtil dateTimeUtil) {
        // The base class keeps dateTimeUtil; getForecastData reads it back as this.dateTimeUtil
        // for the timestamps it passes on.
        super(context, sharedPreferencesUtil, dateTimeUtil);
        this.httpConnectionUtil = httpConnectionUtil;
    }

    /**
     * getForecastData passes location.getLatitude() and getLongitude() straight in, so the type of
     * those getters decides which of the two overloads runs.
     */
    protected abstract String constructUrl(double latitude, double longitude,
                                           WeatherMeasureUnits measureUnits, String language);

    protected abstract String constructUrl(String latitude, String longitude,
                                           WeatherMeasureUnits measureUnits, String language);

    /**
     * Called once per element of "list". A JSONException thrown here aborts the whole parse, so
     * one bad entry fails the entire forecast.
     */
    protected abstract WeatherDataEntity convertToWeatherDataEntity(JSONObject weatherDataJson,
                                                                    String language)
            throws JSONException;

    /**
     * Its value goes into every ForecastData this class returns.
     */
    protected abstract ForecastType getForecastType();

    /**
     * Returns null for a location without coordinates. Place name, country and sun times come
     * from the response's "city".
     */
    @Override
    public ForecastData getForecastData(final LocationEntity location,
                                        final WeatherMeasureUnits weatherMeasureUnit,
                                        final String language) {
        // Checked before the request, so no network call is made for a location without
        // coordinates.
        if (!location.hasLatitudeAndLongitude()) {
            return null;
        }
        final String response = this.httpConnectionUtil.getHttpResponse(constructUrl(
                location.getLatitude(), location.getLongitude(), weatherMeasureUnit, language));
        try {
            final JSONObject json = new JSONObject(response);
            // getJSONArray throws when "list" is missing or is not an array. An empty array still
            // succeeds and gives an empty entry list.
            final JSONArray list = json.getJSONArray("list");
            final ArrayList<WeatherDataEntity> entries = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                entries.add(convertToWeatherDataEntity(list.getJSONObject(i), language));
            }
            // "city" itself is required, but optString makes its name and country an empty string
            // when absent.
            final JSONObject city = json.getJSONObject("city");
            // Taken after the network call and the parse, so it marks when the data was received
            // rather than when it was requested.
            final Time now = new Time();
            now.setToNow();
            // The coordinates come from the requested location, not from the response. 2 * 60 * 60
            // = 7200 seconds, so the value passed is two hours from now.
            return new ForecastData(entries, city.optString("name"), city.optString("country"),
                    location.getLatitude(), location.getLongitude(),
                    JsonUtil.getTimeFieldSeconds("sunrise", city),
                    JsonUtil.getTimeFieldSeconds("sunset", city),
                    this.dateTimeUtil.getNowPlusSeconds(2 * 60 * 60), now, getForecastType(),
                    this.dateTimeUtil);
        } catch (JSONException jsonException) {
            // Catches only JSONException, so other failures from the fetch or the subclass
            // propagate unchanged.
            throw new ModelErrorException("The json response is invalid: " + response, jsonException);
        }
    }
}
