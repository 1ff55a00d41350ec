/*
 * Turns a typed location query into a short list of place suggestions, and a chosen suggestion
 * into a LocationEntity. getAutocompletePredictions builds a search URL from the fixed query
 * string plus the encoded text and the device locale, fetches it through the HttpClient into a
 * GeoNamesResponse, and converts each usable GeoNamePlace into an AutocompletePrediction. Places
 * lacking a name, coordinates or adminName1 are dropped, as are places whose display text repeats
 * an earlier entry. Display text comes from the held Application's string resources.
 */
package com.ixmevex.animatedwidgets.util.location.places;

import android.app.Application;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.IllegalJsonSyntaxException;
import com.ixmevex.animatedwidgets.util.location.places.geonames.GeoNamePlace;
import com.ixmevex.animatedwidgets.util.location.places.geonames.GeoNamesResponse;
import com.ixmevex.animatedwidgets.util.network.HttpClient;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * A utility class for interacting with the Geo Names data source.
 */
@SuppressWarnings("CheckReturnValue")
public class GeoNamesPlacesAutocompleteUtil {
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final Application application;
    /**
     * Fixed part of the search query. maxRows=6 limits each lookup to six places, which also
     * bounds the duplicate scan. getURL appends further parameters, each starting with '&'.
     */
    private static final String URL = "https://secure.geonames.net/searchJSON?" +
            "maxRows=6&type=json&featureClass=P&featureClass=T&username=YOUR_GEONAMES_USERNAME" +
            "&style=MEDIUM&isNameRequired=true";

    /**
     * Initializes a new instance of the {@link GeoNamesPlacesAutocompleteUtil} class.
     *
     * @param httpClient the http client.
     * @param application the application.
     */
    public GeoNamesPlacesAutocompleteUtil(@NonNull final HttpClient httpClient,
                                          @NonNull  final Application application) {
        Validator.validateNotNull(httpClient, "httpClient");
        Validator.validateNotNull(application, "application");
        this.httpClient = httpClient;
        this.application = application;
    }

    @NonNull
    private AutocompletePredictions convertToAutocompletePredictions(@NonNull final GeoNamesResponse geoNamesResponse) {
        Validator.validateNotNull(geoNamesResponse, "geoNamesResponse");
        // A response whose geonames list is missing is treated as malformed JSON. A present but
        // empty list passes and yields an empty result.
        if (!geoNamesResponse.isValid()) {
            throw new IllegalJsonSyntaxException("The geonames are null");
        }

        final AutocompletePredictions autocompletePredictions = new AutocompletePredictions();

        for (final GeoNamePlace geoNamePlace : geoNamesResponse.geonames) {
            // Validity is checked against the predictions built so far, so the order of places in
            // the response decides which of two duplicates is kept: the first one wins.
            if (isGeoNamePlaceValid(geoNamePlace, autocompletePredictions)) {
                // lat and lng are Double fields unboxed into the constructor's double parameters;
                // the null checks in isGeoNamePlaceValid keep this from throwing.
                autocompletePredictions.add(new AutocompletePrediction(
                        geoNamePlace.geonameId,
                        getSearchText(geoNamePlace),
                        geoNamePlace.name,
                        getCountryName(geoNamePlace),
                        geoNamePlace.countryCode,
                        geoNamePlace.lat,
                        geoNamePlace.lng,
                        geoNamePlace.adminName1
                ));
            }
        }

        return autocompletePredictions;
    }

    private @NonNull String getCountryName(@NonNull final GeoNamePlace geoNamePlace) {
        Validator.validateNotNull(geoNamePlace, "geoNamePlace");
        // Blank or missing country names become an empty string, so the prediction's secondary
        // text is never null.
        if (geoNamePlace.countryName == null || geoNamePlace.countryName.trim().isEmpty()) {
            return "";
        }
        return geoNamePlace.countryName;
    }

    @NonNull
    private String getSearchText(@NonNull final GeoNamePlace geoNamePlace) {
        Validator.validateNotNull(geoNamePlace, "geoNamePlace");
        // Uses the three-value format (name, adminName1, country) when adminName1 is non-blank,
        // else the two-value one. Places accepted by convertToAutocompletePredictions always have
        // a non-blank adminName1, so they get the three-value form.
        if (geoNamePlace.adminName1 != null && !geoNamePlace.adminName1.trim().isEmpty()) {
            return this.application.getString(
                    R.string.value_comma_value_comma_value,
                    geoNamePlace.name,
                    geoNamePlace.adminName1,
                    getCountryName(geoNamePlace));
        }
        return this.application.getString(
                R.string.value_comma_value,
                geoNamePlace.name,
                getCountryName(geoNamePlace));
    }

    @NonNull
    private String getURL(@NonNull final String query) {
        Validator.validateNotNullOrEmpty(query, "query");
        try {
            final Locale locale = Locale.getDefault();
            // Example: the query "San José" under a French-France default locale appends
            // &name_startsWith=San+Jos%C3%A9&countryBias=FR&lang=fr. The checked
            // UnsupportedEncodingException must still be handled, so it is wrapped in
            // HttpConnectionException.
            return GeoNamesPlacesAutocompleteUtil.URL + "&name_startsWith=" + URLEncoder.encode(query, "utf8") +
                    "&countryBias=" + locale.getCountry() + "&lang=" + locale.getLanguage();
        } catch (final UnsupportedEncodingException e) {
            throw new HttpConnectionException(e.getMessage(), e);
        }
    }

    private boolean isGeoNamePlaceAlreadyAdded(@NonNull final GeoNamePlace geoNamePlace,
                                               @NonNull final AutocompletePredictions autocompletePredictions) {
        Validator.validateNotNull(geoNamePlace, "geoNamePlace");
        Validator.validateNotNull(autocompletePredictions, "autocompletePredictions");
        for(final AutocompletePrediction autocompletePrediction : autocompletePredictions){
            // Duplicates are matched on the formatted display text, ignoring case. Two places with
            // the same name, region and country therefore collapse into one, even if their ids
            // differ.
            if (autocompletePrediction.getFullText().equalsIgnoreCase(getSearchText(geoNamePlace))){
                return true;
            }
        }

        return false;
    }

    private boolean isGeoNamePlaceValid(@NonNull final GeoNamePlace geoNamePlace,
                                        @NonNull final AutocompletePredictions autocompletePredictions) {
        Validator.validateNotNull(geoNamePlace, "geoNamePlace");
        Validator.validateNotNull(autocompletePredictions, "autocompletePredictions");
        // The && chain short-circuits, so the duplicate scan, which formats text for the place,
        // runs only for places that passed every field check.
        return geoNamePlace.name != null && !geoNamePlace.name.trim().isEmpty()
                && geoNamePlace.lat != null
                && geoNamePlace.lng != null
                && geoNamePlace.adminName1 != null && !geoNamePlace.adminName1.trim().isEmpty() &&
                !isGeoNamePlaceAlreadyAdded(geoNamePlace, autocompletePredictions);
    }

    /**
     * Gets the autocomplete predictions for the specified query.
     *
     * @param query the location query.
     * @return a {@link AutocompletePredictions} object.
     * @throws IllegalJsonSyntaxException if the json received from the web service is not valid.
     * @throws NoNetworkConnectionException if there is not network connection.
     * @throws IoHttpConnectionException if there is a network error.
     * @throws HttpConnectionException if the query cannot be encoded.
     */
    @NonNull
    public AutocompletePredictions getAutocompletePredictions(@NonNull final String query) {
        Validator.validateNotNullOrEmpty(query, "query");
        final String url = getURL(query);
        // Exceptions from the HTTP call and JSON parsing propagate unchanged; nothing here
        // retries.
        GeoNamesResponse geoNamesResponse = this.httpClient.getResponseFromJson(
                url, GeoNamesResponse.class);
        return convertToAutocompletePredictions(geoNamesResponse);
    }

    @NonNull
    public LocationEntity getLocation(@NonNull final AutocompletePrediction autocompletePrediction){
        // Prefers the stored country code. Predictions made with the four-argument constructor
        // have none, so the secondary text, which is the country name here, is used instead.
        String country = autocompletePrediction.getCountryCode() != null &&
                !autocompletePrediction.getCountryCode().trim().isEmpty() ?
                autocompletePrediction.getCountryCode() :
                autocompletePrediction.getSecondaryText();

        return new LocationEntity(autocompletePrediction.getPrimaryText(),
                country,
                autocompletePrediction.getLatitude(),
                autocompletePrediction.getLongitude(),
                null,
                autocompletePrediction.getSecondaryText());
    }
}
