package com.ixmevex.animatedwidgets.model.entities;

/**
 * Defines weather measure units.
 */
public enum WeatherMeasureUnits {
    /**
     * Each label equals the constant name, so toString() and name() return the same text.
     */
    METRIC("METRIC"),
    IMPERIAL("IMPERIAL");

    private String unit;

    WeatherMeasureUnits(final String unitToSet)
    {
        this.unit = unitToSet;
    }

    /**
     * Returns a string describing units.
     *
     * @return A string describing units.
     */
    @Override
    public final String toString() {
        return this.unit;
    }
}
