package com.ixmevex.animatedwidgets.util;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

import java.text.DecimalFormat;

/**
 * Converts weather values, given in Celsius, metres per second, kilometres and hPa, to the units
 * shown and formats them.
 */
public class UnitConverter {

    /**
     * Returns the rounded temperature, in Fahrenheit for IMPERIAL, e.g. 21.6 gives "22", or "71"
     * in IMPERIAL.
     */
    public String convertToTemperatureString(final double celsius, final WeatherMeasureUnits units) {
        final double temperature = units == WeatherMeasureUnits.IMPERIAL ? celsius * 9 / 5 + 32 : celsius;
        return String.valueOf(Math.round(temperature));
    }

    public String convertToMinTemperatureString(final double celsius, final WeatherMeasureUnits units) {
        return convertToTemperatureString(celsius, units);
    }

    public String convertToMaxTemperatureString(final double celsius, final WeatherMeasureUnits units) {
        return convertToTemperatureString(celsius, units);
    }

    public double convertToKmPerH(final Double metresPerSecond) {
        return metresPerSecond * 3.6;
    }

    public double convertToKnots(final Double metresPerSecond) {
        return metresPerSecond * 1.943844;
    }

    public double convertToMilePerH(final Double metresPerSecond) {
        return metresPerSecond * 2.236936;
    }

    public double convertToMiles(final Double kilometres) {
        return kilometres * 0.621371;
    }

    /**
     * Beaufort number from the empirical relation v = 0.836 * B^(3/2) m/s, at most 12.
     */
    public int convertToBeaufort(final Double metresPerSecond) {
        return (int) Math.min(12, Math.round(Math.pow(metresPerSecond / 0.836, 2.0 / 3.0)));
    }

    /**
     * Converts from hPa, which equals mbar.
     */
    public String convertToPressureString(final Double hectopascals, final PressureUnit pressureUnit) {
        final double pressure;
        switch (pressureUnit) {
            case ATM:
                pressure = hectopascals / 1013.25;
                break;
            case MMHG:
                pressure = hectopascals * 0.750062;
                break;
            case INHG:
                pressure = hectopascals * 0.02953;
                break;
            case KPA:
                pressure = hectopascals / 10;
                break;
            case PSI:
                pressure = hectopascals * 0.0145038;
                break;
            default:
                pressure = hectopascals;
                break;
        }
        return convertToString(pressure);
    }

    public String convertToTwoDecimalPlaces(final double value) {
        return String.format("%.2f", value);
    }

    /**
     * At most two decimals and no trailing zeros, e.g. 10.0 gives "10".
     */
    public String convertToString(final double value) {
        return new DecimalFormat("0.##").format(value);
    }

    public String convertToString(final Integer value) {
        return String.valueOf(value);
    }

    public String convertToLongToString(final double value) {
        return String.valueOf(Math.round(value));
    }
}
