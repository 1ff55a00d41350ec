package com.ixmevex.animatedwidgets.common;

/**
 * List of placement id of the facebook native ads.
 */
public enum AdPlacementId {
    FACEBOOK_NATIVE_AD_PLACEMENT_ID("YOUR_FACEBOOK_PLACEMENT_ID");
    private String value;

    AdPlacementId(String value) {
        this.value = value;
    }

    /**
     * Returns the string given to the constant when it was declared.
     */
    public final String toValue() {
        return value;
    }

}
