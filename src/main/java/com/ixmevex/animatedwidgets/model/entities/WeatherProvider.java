package com.ixmevex.animatedwidgets.model.entities;

/**
 * List of supported weather providers.
 */
public enum WeatherProvider {
    /**
     * Open Weather.
     */
    OPEN_WEATHER("OPEN_WEATHER"),
    /**
     * Demo provider.
     */
    DEMO("DEMO"),
    /**
     * YrNo.
     */
    YRNO("YRNO"),
    WWO("WWO");

    private String provider;

    /**
     * The label always equals the constant name, so valueOf(toString()) gives back the same
     * constant.
     */
    WeatherProvider(final String providerToSet) {

        this.provider = providerToSet;
    }
    /**
     * Return string representing provider.
     *
     * @return the provider name.
     */
    @Override
    public final String toString() {
        return this.provider;
    }
}
