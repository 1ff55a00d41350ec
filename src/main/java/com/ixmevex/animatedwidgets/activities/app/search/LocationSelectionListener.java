package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePrediction;

/**
 * Interface definition for a callback to be invoked when a location selection action occurs.
 */
public interface LocationSelectionListener {

    /**
     * Indicates that a location next to a {@link com.google.android.gms.location.places.Place}
     * is selected
     * @param place the place which is related to the location.
     */
    void onPlaceSelectedInList(@NonNull AutocompletePrediction place);

    /**
     * Indicates that a location is selected in the list
     * @param location the location.
     */
    void onLocationSelectedInList(@NonNull SelectableLocation location);

    /**
     * Indicates that a location is about to be removed.
     * @param location the location
     */
    void onDeleteLocation(@NonNull SelectableLocation location);

    /**
     * Indicates that the location was removed from cache.
     * @param location the location
     */
    void onAfterDeleteLocation(@NonNull SelectableLocation location);

    /**
     * Indicates that the location removal from cache failed.
     * @param location the location
     */
    void onAfterDeleteLocationFailed(@NonNull SelectableLocation location, @NonNull Exception ex);

    /**
     * Indicates that the location added in cache
     * @param location the location
     */
    void onLocationAddedInCache(@NonNull SelectableLocation location);

    /**
     * Indicates that the location was not been added in cache
     * @param location the location
     */
    void onLocationAddedInCacheFailed(@NonNull SelectableLocation location, @NonNull Exception ex);
}
