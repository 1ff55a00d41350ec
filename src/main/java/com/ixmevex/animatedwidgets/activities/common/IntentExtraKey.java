package com.ixmevex.animatedwidgets.activities.common;

/**
 * This enum defines the keys for the extras in the intents.
 * */
public enum IntentExtraKey {
    /**
     * These strings are the real extra keys. Sender and receiver must use the same constant.
     */
    CHOOSE_LOCATION_INTENT("ChoseLocationPendingIntent"),
    LOCATION_ENTITY("LocationEntity");

    private final String value;

    IntentExtraKey(final String value) {
        this.value = value;
    }

    public String toValue() {
        return this.value;
    }
}
