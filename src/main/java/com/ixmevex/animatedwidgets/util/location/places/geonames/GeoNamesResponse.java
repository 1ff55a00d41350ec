/*
 * Top-level search result; isValid checks only that the geonames list exists, even if empty.
 */
package com.ixmevex.animatedwidgets.util.location.places.geonames;

import android.support.annotation.Keep;

import java.util.List;

@Keep
@SuppressWarnings("CheckReturnValue")
public class GeoNamesResponse {

    public List<GeoNamePlace> geonames;

    public boolean isValid(){
        return this.geonames != null;
    }
}
