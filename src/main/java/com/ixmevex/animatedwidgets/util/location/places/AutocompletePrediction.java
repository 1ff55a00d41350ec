package com.ixmevex.animatedwidgets.util.location.places;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * <code>AutocompletePrediction</code> represents all the information about one of the possible
 * locations matching a search query.
 */
@Keep
public class AutocompletePrediction {
    @NonNull
    private final String placeId;
    @NonNull
    private final String fullText;
    @NonNull
    private final String primaryText;
    @NonNull
    private final String secondaryText;
    @Nullable
    private String adminName1;
    @Nullable
    private final String countryCode;
    @Nullable
    private Double latitude;
    @Nullable
    private Double longitude;

    /**
     * Initializes a new instance of the {@link AutocompletePrediction} class.
     *
     * @param placeId       the place id.
     * @param fullText      the full text, e.g "Paris, France".
     * @param primaryText   the name of the place, e.g "Paris".
     * @param secondaryText the secondary name, e.g "France".
     */
    public AutocompletePrediction(
            @NonNull final String placeId,
            @NonNull final String fullText,
            @NonNull final String primaryText,
            @NonNull final String secondaryText) {
        // Only placeId and fullText are checked for null or empty here. countryCode, adminName1,
        // latitude and longitude stay null in objects built this way.
        Validator.validateNotNullOrEmpty(placeId, "placeId");
        Validator.validateNotNullOrEmpty(fullText, "fullText");
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.countryCode = null;
    }


    /**
     * Used for GeoNames results. The primitive latitude and longitude are boxed, so getLatitude
     * and getLongitude never return null for objects built here.
     */
    public AutocompletePrediction(
            @NonNull final String placeId,
            @NonNull final String fullText,
            @NonNull final String primaryText,
            @NonNull final String secondaryText,
            @Nullable final String countryCode,
            final double latitude,
            final double longitude,
            @Nullable final String adminName1) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.adminName1 = adminName1;
    }

    /**
     * Null when the four-argument constructor was used.
     */
    @Nullable
    public String getAdminName1() {
        return adminName1;
    }

    /**
     * Null when the four-argument constructor was used.
     */
    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gets the full text, e.g "Paris, France".
     *
     * @return the full text.
     */
    @NonNull
    public String getFullText() {
        return fullText;
    }

    /**
     * Null for objects built without coordinates. Check before unboxing.
     */
    @Nullable
    public Double getLatitude() {
        return latitude;
    }
    @Nullable
    public Double getLongitude(){
        return  longitude;
    }

    /**
     * Gets the place id.
     *
     * @return place id.
     */
    @NonNull
    public String getPlaceId() {
        return placeId;
    }

    /**
     * Gets the name of the place, e.g "Paris".
     *
     * @return the primary text.
     */
    @NonNull
    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * Gets the secondary name, e.g "France".
     *
     * @return the secondary text.
     */
    @NonNull
    public String getSecondaryText() {
        return secondaryText;
    }
}
