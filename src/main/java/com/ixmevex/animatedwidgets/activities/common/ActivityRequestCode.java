/*
 * Maps each activity request code to a fixed integer from 1 through 6 and back, so results can be
 * matched to the request that started them.
 */
package com.ixmevex.animatedwidgets.activities.common;

/**
 * Request codes for activities started for a result.
 * */
public enum ActivityRequestCode {

    APP_SEARCH_LOCATION(1),
    APP_PLAY_SERVICES_ERROR_DIALOG(2),
    ENABLE_LOCATION_ACCESS_CODE(3),
    APP_CONFIGURATION(4),
    SEARCH_PLACE(5),
    APP_DETAILS_SETTINGS(6);

    private final int value;

    ActivityRequestCode(final int value) {
        this.value = value;
    }

    public int toValue() {
        return this.value;
    }

    /**
     * Linear scan over all constants; an unknown value such as 7 throws IllegalArgumentException,
     * so check codes from other sources with isRequestCodeValid first.
     */
    public static ActivityRequestCode convertToActivityRequestCode(final int requestCodeValue) {
        for (ActivityRequestCode activityRequestCode : values()) {
            if(activityRequestCode.toValue() == requestCodeValue)
            {
                return activityRequestCode;

            }
        }

        throw new IllegalArgumentException("The reguest code: " + requestCodeValue + " is illegal");
    }

    public static boolean isRequestCodeValid(final int requestCodeValue) {
        for (ActivityRequestCode activityRequestCode : values()) {
            if(activityRequestCode.toValue() == requestCodeValue)
            {
                return true;
            }
        }

        return  false;
    }
}
