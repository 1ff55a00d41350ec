package com.ixmevex.animatedwidgets.util;

import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

import java.util.Locale;

/**
 * Locale utilities class.
 */
public class LocaleUtil {

    private static final String TAG = "LocaleUtil";

    private static final String IMPERIAL_UNIT_COUNTRY_AMERICA = "US";
    private static final String IMPERIAL_UNIT_COUNTRY_BURMA = "MM";
    private static final String IMPERIAL_UNIT_COUNTRY_LIBERIA = "LR";

    /**
     * Returns the current language code.
     * @return the current language code.
     */
    public String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Get the current locale unit based on locale settings.
     * @return the current locale unit based on locale settings.
     */
    public WeatherMeasureUnits getCurrentUnit() {
        // The unit comes from the default locale's country, not from the device location. An empty
        // country gives METRIC.
        final String defaultCountry = Locale.getDefault().getCountry();

        // Only US, LR and MM map to IMPERIAL; every other country gets METRIC.
        if (IMPERIAL_UNIT_COUNTRY_AMERICA.equals(defaultCountry)) {
            return WeatherMeasureUnits.IMPERIAL;
        } else if (IMPERIAL_UNIT_COUNTRY_LIBERIA.equals(defaultCountry)) {
            return WeatherMeasureUnits.IMPERIAL;
        } else if (IMPERIAL_UNIT_COUNTRY_BURMA.equals(defaultCountry)) {
            return WeatherMeasureUnits.IMPERIAL;
        } else {
            return WeatherMeasureUnits.METRIC;
        }
    }

}
