/*
 * Fixed analytics category labels; AppTrackerImp passes the getValue of UX or SERVICE as the
 * category for UI and service actions.
 */
package com.ixmevex.animatedwidgets.util.analytics;

public enum AnalyticsCategories {
    /**
     * <p>
     * User experience:).
     * </p>
     */
    UX("UX"),

    /**
     * <p>
     * Service.
     * </p>
     */
    SERVICE("Service");

    private final String value;

    AnalyticsCategories(String valueString) {
        value = valueString;
    }

    public final String getValue() {
        return value;
    }
}
