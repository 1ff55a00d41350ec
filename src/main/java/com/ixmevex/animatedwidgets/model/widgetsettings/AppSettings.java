package com.ixmevex.animatedwidgets.model.widgetsettings;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;

/**
 * Used to get application settings data.
 */
public interface AppSettings {
    /**
     * Gets the weather measures units.
     * @return The WeatherMeasureUnits.
     */
    WeatherMeasureUnits getWeatherMeasureUnit();

    /**
     * Gets the user selected location.
     * @return The user selected location.
     */
    LocationEntity getUserSelectedLocation();
    /**
     * Indicates if use current location.
     * @return true if must use the device location, false if not.
     */
    boolean isUseCurrentLocation();

    /**
     * Gets the user selected language.
     * @return The user selected language.
     */
    String getLanguage();

    /**
     * Gets the last location.
     * @return The last location.
     */
    LocationEntity getLastLocation();

    /**
     * Sets the last location.
     * @param lastLocation The location to store as last location.
     */
    void setLastLocation(LocationEntity lastLocation);

    /**
     * Gets the weather provider.
     * @return The weather provider.
     */
    WeatherProvider getWeatherProvider();

    /**
     * Sets the weather provider;
     * @param weatherProvider The weather provider to store.
     */
    void setWeatherProvider(WeatherProvider weatherProvider);
}
