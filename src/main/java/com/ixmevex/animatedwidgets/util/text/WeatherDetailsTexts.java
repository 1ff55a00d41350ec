/*
 * Turns weather readings into display strings, converting units through UnitConverter and wrapping
 * the numbers in localized string resources chosen by the user's unit setting. Each public method
 * returns an empty string when its reading is null, so callers can bind results straight to views.
 * Distance follows the wind speed unit: KNOTS, MPH and BEAUFORT show miles, and every other unit
 * shows kilometres. getTimeAgo builds a minutes or hours label from a last-updated Time.
 */
package com.ixmevex.animatedwidgets.util.text;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

public class WeatherDetailsTexts {
    private final Context context;
    private final UnitConverter unitConverter;

    public WeatherDetailsTexts(Context context, UnitConverter unitConverter) {
        Validator.validateNotNull(context, "context");
        Validator.validateNotNull(unitConverter, "unitConverter");

        this.context = context;
        this.unitConverter = unitConverter;
    }

    /**
     * Integer division truncates, so partial minutes are dropped: 150 seconds elapsed is 150000
     * ms, and dividing by 1000 and then 60 gives 2. A time later than now gives a negative count.
     */
    private long getMinutesAgo(Time lastUpdatedTime) {

        Assertion.assertNotNull(lastUpdatedTime, "lastUpdatedTime");

        long lastUpdatedMillis = lastUpdatedTime.toMillis(false);
        Time nowTime = new Time();
        nowTime.setToNow();
        long nowMillis = nowTime.toMillis(false);
        long elapsedTimeMillis = nowMillis - lastUpdatedMillis;
        long elapsedTimeMinutes = elapsedTimeMillis / 1000L / 60L;
        return elapsedTimeMinutes;
    }

    /**
     * The input is in kilometres. Miles get two decimals through convertToTwoDecimalPlaces, while
     * kilometres use convertToString. Switching on a null windSpeedUnit throws
     * NullPointerException, so the unit must be set whenever a distance is present.
     */
    public String convertToDistance(Double distanceKm, WindSpeedUnit windSpeedUnit) {

        if (distanceKm == null) {
            return "";
        }

        String distanceString;
        switch (windSpeedUnit) {
            case KNOTS:
            case MPH:
            case BEAUFORT:
                double distance = unitConverter.convertToMiles(distanceKm);
                distanceString = context.getString(R.string.mi,
                        unitConverter.convertToTwoDecimalPlaces(distance));
                break;
            default:
                distanceString = context.getString(R.string.km,
                        unitConverter.convertToString(distanceKm.doubleValue()));
                break;
        }

        return distanceString;
    }

    public String convertToHumidityText(Double humidity) {
        if (humidity == null) {
            return "";
        }
        return context.getString(R.string.humidity_percent,
                unitConverter.convertToLongToString(humidity.doubleValue()));
    }

    public String convertToPressureText(Double pressure, PressureUnit pressureUnit) {

        if (pressure == null) {
            return "";
        }

        // The number is converted and formatted for the target unit first; the switch below only
        // picks the label resource that matches that unit.
        String pressureString = unitConverter.convertToPressureString(pressure, pressureUnit);
        String pressureText;

        switch (pressureUnit) {
            case ATM:
                pressureText = context.getString(R.string.atm_pressure_unit, pressureString);
                break;
            case MBAR:
                pressureText = context.getString(R.string.mbar_pressure_unit, pressureString);
                break;
            case HPA:
                pressureText = context.getString(R.string.hpa_pressure_unit, pressureString);
                break;
            case MMHG:
                pressureText = context.getString(R.string.mmhg_pressure_unit, pressureString);
                break;
            case INHG:
                pressureText = context.getString(R.string.inhg_pressure_unit, pressureString);
                break;
            case KPA:
                pressureText = context.getString(R.string.kpa_pressure_unit, pressureString);
                break;
            case PSI:
                pressureText = context.getString(R.string.psi_pressure_unit, pressureString);
                break;
            // Reached only for an enum constant without a label resource; it throws rather than
            // show a number without a unit.
            default:
                throw new IllegalArgumentException("The pressure unit is invalid: "
                        + pressureUnit.toString());
        }
        return pressureText;
    }

    /**
     * The input is in metres per second. KMH, KNOTS and MPH show two decimals, and BEAUFORT shows
     * a whole scale number. Any unit not listed falls to the default and shows the raw
     * metres-per-second value with two decimals.
     */
    public String convertToWindSpeed(Double windSpeedMPerS,
                                     WindSpeedUnit windSpeedUnit) {

        if (windSpeedMPerS == null) {
            return "";
        }
        String windSpeedString;
        switch (windSpeedUnit) {
            case KMH:
                double windSpeedKmPerH = unitConverter.convertToKmPerH(windSpeedMPerS);
                windSpeedString = context.getString(R.string.km_per_h,
                        unitConverter.convertToTwoDecimalPlaces(windSpeedKmPerH));
                break;
            case KNOTS:
                double windSpeedKnots = unitConverter.convertToKnots(windSpeedMPerS);
                windSpeedString = context.getString(R.string.number_knots,
                        unitConverter.convertToTwoDecimalPlaces(windSpeedKnots));
                break;
            case MPH:
                double windSpeedMPerH = unitConverter.convertToMilePerH(windSpeedMPerS);
                windSpeedString = context.getString(R.string.mile_per_h,
                        unitConverter.convertToTwoDecimalPlaces(windSpeedMPerH));
                break;
            case BEAUFORT:
                int windSpeedBft = unitConverter.convertToBeaufort(windSpeedMPerS);
                windSpeedString = context.getString(R.string.number_beaufort, windSpeedBft);
                break;
            default:
                windSpeedString = context.getString(R.string.m_per_s,
                        unitConverter.convertToTwoDecimalPlaces(windSpeedMPerS.doubleValue()));
                break;
        }

        return windSpeedString;
    }

    /**
     * Returns an empty string for a null time or when fewer than minimumMinutes have passed, so
     * recent updates show no label.
     */
    public String getTimeAgo(Time lastUpdatedTime, long minimumMinutes) {

        String timeAgo = "";
        if (lastUpdatedTime != null) {
            double minutesAgo = (double) getMinutesAgo(lastUpdatedTime);
            if (minutesAgo < minimumMinutes) {
                return timeAgo;
            }
            // minutesAgo is always a whole number, so this threshold means up to 59 minutes shows
            // minutes and 60 or more shows hours. Hours are truncated: 119 minutes gives 1 hour,
            // and 125 gives 2.
            double threshold = 59.99;
            if (minutesAgo <= threshold) {
                timeAgo = context.getResources().getString(R.string.minutes_ago, (int) minutesAgo);
            } else {
                timeAgo = context.getResources().getString(R.string.hours_ago, (int) (minutesAgo / 60));
            }
        }
        return timeAgo;
    }
}
