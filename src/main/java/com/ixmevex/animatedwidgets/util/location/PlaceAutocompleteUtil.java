/*
 * Fetches place-name suggestions for typed text from the Places autocomplete endpoint and turns
 * each prediction into a PlaceAutocompleteEntity holding its description and place id.
 * getLocations builds the URL on top of the PlacesBase base URL, fetches through the inherited
 * HttpConnectionUtil, then parses. Because checkStatus runs before the predictions are read, error
 * statuses surface as typed exceptions and never as empty lists.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutocompleteUtil extends PlacesBase {
    private static final String TAG = "PlaceAutocompleteUtil";

    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";

    public PlaceAutocompleteUtil(final HttpConnectionUtil httpConnectionUtil, final LocaleUtil localeUtil) {
        super(httpConnectionUtil, localeUtil);
    }

    private String getUrl(final String place) throws UnsupportedEncodingException{
        String baseUrl = getBaseUrl(TYPE_AUTOCOMPLETE);
        // The base URL already carries a query string with the key, type filter and language, so
        // the input is joined with "&" and URL-encoded.
        baseUrl += "&input=" + URLEncoder.encode(place, "utf8");
        return baseUrl;
    }

    private ArrayList<PlaceAutocompleteEntity> parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            checkStatus(jsonObject);
            JSONArray predsJsonArray = jsonObject.getJSONArray("predictions");

            // The list is presized to the prediction count and keeps the array's order. A reply
            // with a passing status but no "predictions" array fails as invalid JSON.
            ArrayList<PlaceAutocompleteEntity> arrayList = new ArrayList<>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                final JSONObject jsonPredictionObject = predsJsonArray.getJSONObject(i);
                String name = jsonPredictionObject.getString("description");
                String placeId = jsonPredictionObject.getString("place_id");
                arrayList.add(new PlaceAutocompleteEntity(name, placeId));
            }
            return arrayList;
        } catch (JSONException jsonException) {
            final String jsonInvalidErrorMessage = "The json response is invalid: " + response;
            throw new ModelErrorException(jsonInvalidErrorMessage, jsonException);
        }
    }

    public ArrayList<PlaceAutocompleteEntity> getLocations(final String locationName) {
        try {
            final String url = getUrl(locationName);
            final String autocompleteHttpResponse = this.httpConnectionUtil.getHttpResponse(url);
            return parseJson(autocompleteHttpResponse);
        } catch (UnsupportedEncodingException e) {
            throw new HttpConnectionException(e.getMessage(), e);
        }
    }
}
