/*
 * Fixed fragment tag strings, one per constant, read through toValue; only the remove-ads tag is
 * defined.
 */
package com.ixmevex.animatedwidgets.common;

/**
 * List of Fragment Tags.
 */
public enum FragmentTag {
    REMOVE_ADS_FRAGMENT("RemoveAdsFragment");
    private final String value;

    FragmentTag(String value) {
        this.value = value;
    }

    public final String toValue() {
        return value;
    }
}
