package com.ixmevex.animatedwidgets.model.entities;

/**
 * The possible wind speed units.
 */
public enum WindSpeedUnit {
    /**
     * Miles per hour.
     */
    MPH(1),
    /**
     * Kilometers per hour.
     */
    KMH(2),
    /**
     * Meters per second.
     */
    MS(3),
    /**
     * Knots.
     */
    KNOTS(4),
    /**
     * Beaufort.
     */
    BEAUFORT(5);

    /**
     * Numeric code of the unit. toWindSpeedUnit matches on it, so codes must stay unique.
     */
    private int unit;

   /**
     * Instantiates a new Wind speed unit.
     * @param unit the numeric code of the unit.
     */
    WindSpeedUnit(final int unit) {
        this.unit = unit;
    }

    /**
     * Convert a numeric unit code to the enum value of this class.
     *
     * @param windSpeedValueAsNumber the numeric code of the unit.
     * @return the wind speed unit.
     */
    public static WindSpeedUnit toWindSpeedUnit(final int windSpeedValueAsNumber) {

        // Any code outside 1 to 5, such as 0 or 6, throws IllegalArgumentException.
        for (WindSpeedUnit windSpeedUnit : WindSpeedUnit.values()) {
            if (windSpeedUnit.unit == windSpeedValueAsNumber) {
                return windSpeedUnit;
            }
        }

        throw new IllegalArgumentException(
                "The wind speed unit is not valid: " + windSpeedValueAsNumber);
    }

    @Override
    public final String toString() {

        // Returns the numeric code, not the constant name. For example, KMH gives "2".
        return Integer.toString(this.unit);
    }

    /**
     * Gets the numeric code of this unit.
     * @return Returns the unit as number.
     */
    public final int toValue() {
        return this.unit;
    }
}
