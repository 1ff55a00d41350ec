/*
 * Pairs a prediction's displayed description with its place id, both set once by the constructor.
 */
package com.ixmevex.animatedwidgets.util.location;

/**
 * One prediction of the Places autocomplete endpoint.
 */
public class PlaceAutocompleteEntity {
    private final String description;

    private final String placeId;

    public PlaceAutocompleteEntity(final String description, final String placeId) {
        this.description = description;
        this.placeId = placeId;
    }
}
