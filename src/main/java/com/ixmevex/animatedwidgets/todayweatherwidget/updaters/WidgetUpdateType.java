package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

/**
 * Enumeration which represents the update type of widget.
 */
public enum WidgetUpdateType {
    /**
     * The Widget is updated during setup process.
     */
    SETUP,
    /**
     * The Widget is updated during update the time event.
     */
    UPDATE_TIME,
    /**
     * The Widget is updated when phone is unlocked.
     */
    ON_USER_PRESENT,
    /**
     * The Widget is updated and its weather data is refreshed automatically.
     */
    AUTOMATIC_UPDATE_WEATHER,
    /**
     * The Widget is updated and its weather data is refreshed manually by the user.
     */
    MANUAL_UPDATE_WEATHER,
    /**
     * The Widget is updated when its configuration changes.
     */
    ON_CHANGE_CONFIGURATION
}
