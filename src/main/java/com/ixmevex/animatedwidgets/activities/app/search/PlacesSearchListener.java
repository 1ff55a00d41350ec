package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePredictions;

/**
 * Interface definition for a callback to be invoked when a places search action occurs.
 */
public interface PlacesSearchListener {

    /**
     * Indicates that {@link AutocompletePredictions} is been retrieved successfully.
     * @param places the autocomplete prediction
     */
    void onPlacesFound(@NonNull AutocompletePredictions places);

    /**
     * Indicates that an error occurred obtaining the {@link AutocompletePredictions}
     * @param error the error
     */
    void onPlacesFoundFailed(@NonNull AutocompletePredictions places, @NonNull Exception error);

    /**
     * Indicates that the place details is been retrieved.
     * @param place the place
     */
    void onPlacesDetailsRetrieved(@NonNull LocationEntity place);

    /**
     * Indicates that an error occurred obtaining the place details from place.
     * @param error the error
     */
    void onPlacesDetailsRetrievedFailed(@NonNull LocationEntity place, @NonNull Exception error);

}
