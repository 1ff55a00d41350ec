/*
 * Two SKU constants, for enabling animations and removing ads, each returning its fixed identifier
 * string through getValue.
 */
package com.ixmevex.animatedwidgets.common;

public enum Sku {
    SKU_ENABLE_ANIMATIONS("enable_animations"),
    SKU_REMOVE_ADS("remove_ads");
    private final String value;

    Sku(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
