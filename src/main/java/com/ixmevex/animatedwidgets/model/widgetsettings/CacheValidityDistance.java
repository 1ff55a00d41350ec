package com.ixmevex.animatedwidgets.model.widgetsettings;

/**
 * Represents a cache invalidation distance.
 */
@SuppressWarnings("PMD.FieldNamingConventions")
public enum  CacheValidityDistance {
    /**
     * This is the only constant, and its value is always 2000 meters (2 Km).
     */
    METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID;

    // Cache is not valid if the device moves 2 Km
    private float meters = 2000;

    /**
     * Gets the value of the cache distance.
     * @return : The cache distance value.
     */
    public float toValue() {
        return meters;
    }
}
