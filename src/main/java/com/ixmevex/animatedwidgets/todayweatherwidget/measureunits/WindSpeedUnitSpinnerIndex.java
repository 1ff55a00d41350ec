package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;

/**
 * Wind speed unit entries mapped to the indices in the wind speed unit spinner
 */
public enum WindSpeedUnitSpinnerIndex {
    /**
     * Values are spinner positions and must follow the order of R.array.wind_speed_units.
     * Reordering either one means changing the other.
     */
    MPH(0),
    KMH(1),
    MS(2),
    KNOTS(3),
    BEAUFORT(4);

    private int value;

    WindSpeedUnitSpinnerIndex(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    /**
     * Linear search over the constants. It throws rather than returning null for an unknown
     * position.
     */
    public static WindSpeedUnitSpinnerIndex toSpinnerIndex(final int value) {
        for (WindSpeedUnitSpinnerIndex item : WindSpeedUnitSpinnerIndex.values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Invalid wind speed unit position.");
    }
    /**
     * Converts the wind speed unit to its index in the spinner
     *
     * @param windSpeedUnit the wind speed unit instance
     * @return index of the wind speed unit in the spinner
     */
    public static WindSpeedUnitSpinnerIndex toSpinnerIndex(final WindSpeedUnit windSpeedUnit) {

        // A null unit throws NullPointerException at the switch. A WindSpeedUnit constant without
        // a case here throws IllegalArgumentException.
        switch (windSpeedUnit){
            case MPH:
                return MPH;
            case KMH:
                return KMH;
            case MS:
                return MS;
            case KNOTS:
                return KNOTS;
            case BEAUFORT:
                return BEAUFORT;
            default:
                throw new IllegalArgumentException(
                        "The wind speed unit is invalid: " + String.valueOf(windSpeedUnit));
        }
    }

    /**
     * Converts the spinner index to wind speed unit
     *
     * @param position the index of the selected wind speed unit
     *                 in the spinner
     * @return the wind speed unit that was selected {@link WindSpeedUnit}
     */
    public static WindSpeedUnit toWindSpeedUnit(final int position) {

        // Positions outside 0 to 4 throw IllegalArgumentException here, before the switch. For
        // example, 4 gives BEAUFORT.
        final WindSpeedUnitSpinnerIndex windSpeedUnitIndex = toSpinnerIndex(position);
        switch (windSpeedUnitIndex){
            case MPH:
                return WindSpeedUnit.MPH;
            case KMH:
                return WindSpeedUnit.KMH;
            case MS:
                return WindSpeedUnit.MS;
            case KNOTS:
                return WindSpeedUnit.KNOTS;
            case BEAUFORT:
                return WindSpeedUnit.BEAUFORT;
            // Reached only if a constant is added to this enum without a matching case.
            default:
                throw new IllegalArgumentException(
                        "The wind speed unit position is invalid: " + String.valueOf(position));
        }
    }
}
