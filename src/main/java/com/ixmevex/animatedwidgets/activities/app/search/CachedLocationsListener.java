package com.ixmevex.animatedwidgets.activities.app.search;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when cache locations have being
 * retrieved.
 */
public interface CachedLocationsListener {

    /**
     * Indicates that the locations from cache has been retrieved.
     * @param locations the retrieved locations
     */
    void onCachedLocationsRetrieved(ArrayList<SelectableLocation> locations);

    /**
     * Indicates that an error occurs on retrieving search location.
     * @param locations default locations which will be shown to the user at first.
     * @param error thrown exception.
     */
    void onCachedLocationsRetrievedWithError(ArrayList<SelectableLocation> locations, Exception
            error);
}
