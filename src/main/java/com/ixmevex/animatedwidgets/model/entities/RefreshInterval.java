package com.ixmevex.animatedwidgets.model.entities;

/**
 * How long weather data is kept before it is fetched again.
 */
public enum RefreshInterval {
    /**
     * Never refreshed automatically. The value is large enough to never pass, yet adding its
     * milliseconds to an epoch time does not overflow.
     */
    Manual(Integer.MAX_VALUE),
    FifteenMinutes(15),
    ThirtyMinutes(30),
    OneHour(60);

    /**
     * The interval in minutes, the form stored in the settings.
     */
    private long minutes;

    RefreshInterval(final long minutes) {
        this.minutes = minutes;
    }

    /**
     * Convert a number of minutes to the enum value of this class.
     *
     * @param minutes the interval in minutes.
     * @return the refresh interval.
     */
    public static RefreshInterval toRefreshInterval(final long minutes) {
        for (RefreshInterval refreshInterval : RefreshInterval.values()) {
            if (refreshInterval.minutes == minutes) {
                return refreshInterval;
            }
        }

        throw new IllegalArgumentException(
                "The refresh interval is not valid: " + minutes);
    }

    /**
     * Gets the interval in minutes.
     * @return the interval in minutes.
     */
    public final long toValue() {
        return this.minutes;
    }

    public final long toMilliseconds() {
        return this.minutes * 60L * 1000L;
    }
}
