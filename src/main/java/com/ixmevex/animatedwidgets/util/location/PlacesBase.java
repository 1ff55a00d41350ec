/*
 * Shared base for the Places endpoint helpers. It holds the HTTP and locale helpers that
 * subclasses call, builds the common request URL, and maps the reply's status field to typed
 * exceptions. Subclasses call getBaseUrl, append their own encoded parameter, fetch the body, then
 * run checkStatus before reading the payload.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.exceptions.places.NotFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.places.PlacesInvalidRequestException;
import com.ixmevex.animatedwidgets.util.exceptions.places.PlacesOverQueryLimitException;
import com.ixmevex.animatedwidgets.util.exceptions.places.PlacesRequestDeniedException;
import com.ixmevex.animatedwidgets.util.exceptions.places.UnknownErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlacesBase {
    private static final String TAG = "PlacesBase";

    protected static final String STATUS = "status";
    protected static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    protected static final String OUT_JSON = "/json";
    protected static final String API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    protected static final String OK = "OK";
    protected static final String ZERO_RESULTS = "ZERO_RESULTS";
    protected static final String OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    protected static final String REQUEST_DENIED = "REQUEST_DENIED";
    protected static final String INVALID_REQUEST = "INVALID_REQUEST";
    protected static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    protected static final String NOT_FOUND = "NOT_FOUND";

    /**
     * Package-private so that subclasses in this package read them directly.
     */
    final HttpConnectionUtil httpConnectionUtil;
    final LocaleUtil localeUtil;

    public PlacesBase(HttpConnectionUtil httpConnectionUtil, LocaleUtil localeUtil) {
        this.httpConnectionUtil = httpConnectionUtil;
        this.localeUtil = localeUtil;
    }

    /**
     * OK and ZERO_RESULTS both pass, so an empty result is not an error here. Each listed failure
     * status throws its own exception, compared ignoring case. Any other status string also
     * returns normally and leaves the caller to parse the body. A missing status key throws
     * JSONException from getString.
     */
    protected void checkStatus(JSONObject jsonObj) throws JSONException {
        final String status = jsonObj.getString(STATUS);
        if(status.equalsIgnoreCase(OK) || status.equalsIgnoreCase(ZERO_RESULTS)) {
            return;
        }

        if(status.equalsIgnoreCase(OVER_QUERY_LIMIT)){
            throw new PlacesOverQueryLimitException("Over Query Limit");
        } else if(status.equalsIgnoreCase(REQUEST_DENIED)) {
            throw new PlacesRequestDeniedException("Request Denied");
        } else  if(status.equalsIgnoreCase(INVALID_REQUEST)){
            throw new PlacesInvalidRequestException("Invalid Request");
        } else if(status.equalsIgnoreCase(UNKNOWN_ERROR)){
            throw new UnknownErrorException("Server-side error");
        } else if(status.equalsIgnoreCase(NOT_FOUND)) {
            throw new NotFoundException("The location was not found");
        }
        return;
    }

    /**
     * Produces PLACES_API_BASE plus type plus "/json", followed by key, a geocode type filter and
     * the current language. For example, type "/details" gives
     * ".../place/details/json?key=...&type=geocode&language=xx", so callers append further
     * parameters with "&".
     */
    String getBaseUrl(String type) {
        StringBuilder sb = new StringBuilder(PLACES_API_BASE + type + OUT_JSON);
        sb.append("?key=" + API_KEY);
        sb.append("&type=geocode");
        sb.append("&language=");
        sb.append(localeUtil.getCurrentLanguageCode());
        return sb.toString();
    }
}
