/*
 * Holds one place parsed from search JSON; any field may be null, so callers check them first.
 */
package com.ixmevex.animatedwidgets.util.location.places.geonames;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("CheckReturnValue")
public class GeoNamePlace {
    public String geonameId;
    public String toponymName;
    public String name;
    public String countryCode;
    public String countryName;
    public Double lat;
    public Double lng;
    public String adminName1;
}
