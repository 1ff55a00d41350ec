/*
 * Fetches a single place by its id from the Places details endpoint and flattens the reply into a
 * PlaceDetailsEntity. getPlaceDetails builds the URL from PlacesBase and fetches the body, then
 * parseJson checks the status before reading the result object. Optional fields are read
 * leniently: missing geometry gives null coordinates, a missing utc_offset gives 0, and a missing
 * formatted address gives null. A result with no country component falls back to a localized
 * resource string for both country names. A missing status or result object, or malformed JSON,
 * becomes ModelErrorException.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.exceptions.places.PlacesException;
import com.ixmevex.animatedwidgetsfree.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsUtil extends PlacesBase {
    private static final String TAG = "PlaceAutocompleteUtil";
    private static final String TYPE_DETAILS = "/details";

    private static final String RESULT = "result";
    private static final String NAME = "name";

    private static final String GEOMETRY = "geometry";
    private static final String LOCATION = "location";

    private static final String UTC_OFFSET = "utc_offset";

    private static final String ADDRESS_COMPONENTS = "address_components";
    private static final String TYPES = "types";
    private static final String COUNTRY = "country";
    private static final String SHORT_NAME = "short_name";
    private static final String LONG_NAME = "long_name";

    private static final String FORMATTED_ADDRESS = "formatted_address";

    private static final String LAT = "lat";
    private static final String LNG = "lng";

    /**
     * Used only to resolve the fallback country string when a result has no country component.
     */
    private final Context applicationContext;

    public PlaceDetailsUtil(final HttpConnectionUtil httpConnectionUtil,
                            final LocaleUtil localeUtil,
                            final Context applicationContext) {
        super(httpConnectionUtil, localeUtil);
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the first address component whose types list contains the given type as a short/long
     * name pair, or null when the array is absent or nothing matches. Either name is null when its
     * key is missing from the matched component.
     */
    private AddressComponent getAddressComponent(final String type, final JSONObject placeDetailsJsonData) throws JSONException {
        final JSONArray jsonAddressComponentsArray = placeDetailsJsonData.optJSONArray(ADDRESS_COMPONENTS);
        if(jsonAddressComponentsArray == null) {
           return null;
        }

        for (int i = 0; i < jsonAddressComponentsArray.length(); i++) {
            JSONObject elJsonAddressComponent = jsonAddressComponentsArray.getJSONObject(i);
            if (hasAddressComponentType(type, elJsonAddressComponent)) {
                final String countryShortName = elJsonAddressComponent.optString(SHORT_NAME, null);
                final String countryLongName = elJsonAddressComponent.optString(LONG_NAME, null);
                return new AddressComponent(countryShortName, countryLongName);
            }
        }
        return null;
    }

    /**
     * Walks geometry.location and reads lat or lng, returning null if either object is missing.
     * When only the key itself is absent or not numeric, optDouble returns NaN rather than null.
     */
    private Double getGeometryLocation(final JSONObject placeDetailsJsonData, final String key) {
        final JSONObject geometryJsonObject = placeDetailsJsonData.optJSONObject(GEOMETRY);
        if(geometryJsonObject == null) {
            return null;
        }

        final JSONObject geometryLocationJsonObject = geometryJsonObject.optJSONObject(LOCATION);
        if(geometryLocationJsonObject == null) {
            return null;
        }

        return geometryLocationJsonObject.optDouble(key);
    }

    private String getUrl(final String placeId) throws UnsupportedEncodingException{
        String baseUrl = getBaseUrl(TYPE_DETAILS);
        // The id is URL-encoded and appended as placeid after the shared base parameters.
        baseUrl += "&placeid=" + URLEncoder.encode(placeId, "utf8");
        return baseUrl;
    }

    /**
     * Compares each entry of the component's types array to the wanted type, ignoring case, so
     * "COUNTRY" matches "country". A component without a types array never matches.
     */
    private boolean hasAddressComponentType(final String type, final JSONObject jsonAddressComponent) throws JSONException {
        final JSONArray jsonComponentTypeArray = jsonAddressComponent.optJSONArray(TYPES);

        if(jsonComponentTypeArray == null) {
            return false;
        }

        for (int i = 0; i < jsonComponentTypeArray.length(); i++) {
            if(jsonComponentTypeArray.getString(i).compareToIgnoreCase(type) == 0) {
                return true;
            }
        }

        return false;
    }

    private PlaceDetailsEntity parseJson(final String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            checkStatus(jsonObject);

            final JSONObject resultJsonObject = jsonObject.getJSONObject(RESULT);

            // The name defaults to an empty string while the formatted address defaults to null,
            // so absence shows differently for the two fields.
            final String name = resultJsonObject.optString(NAME, "");
            final String formattedAddress = resultJsonObject.optString(FORMATTED_ADDRESS, null);
            final Double latitude = getGeometryLocation(resultJsonObject, LAT);
            final Double longitude = getGeometryLocation(resultJsonObject, LNG);
            // optLong returns 0 when utc_offset is absent, so a missing offset looks the same as
            // an offset of zero.
            final Long utcOffset = resultJsonObject.optLong(UTC_OFFSET);

            AddressComponent countryAC = getAddressComponent(COUNTRY, resultJsonObject);

            // With no country component, the same localized string fills both the short and long
            // names, so in this branch neither name is null.
            if(countryAC == null) {
                final String countryName = applicationContext.getString(R.string.your_location);
                countryAC = new AddressComponent(countryName, countryName);
            }

            // The long name becomes the country, and the short name becomes countryShortName.
            return new PlaceDetailsEntity(latitude, longitude, name,
                    countryAC.longName,
                    utcOffset,
                    countryAC.shortName,
                    formattedAddress);
        } catch (JSONException jsonException) {
            final String jsonInvalidErrorMessage = "The json response is invalid: " + response;
            throw new ModelErrorException(jsonInvalidErrorMessage, jsonException);
        }
    }

    public PlaceDetailsEntity getPlaceDetails(final String placeId) {
        try {
            final String url = getUrl(placeId);
            final String placeHttpResponse = httpConnectionUtil.getHttpResponse(url);
            return parseJson(placeHttpResponse);
        } catch (UnsupportedEncodingException usException) {
            throw new PlacesException(usException.getMessage(), usException);
        }
    }

    /**
     * Pairs a component's short and long names. The enclosing class can still call the private
     * constructor because it is a nested class.
     */
    static class AddressComponent {
        private String shortName;
        private String longName;

        private AddressComponent(String shortName, String longName) {
            this.shortName = shortName;
            this.longName = longName;
        }
    }
}
