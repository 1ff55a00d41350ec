package com.ixmevex.animatedwidgets.model.entities;

/**
 * The kind of entries a {@link ForecastData} holds: {@link HourlyDataEntity} for Hourly and
 * {@link DailyDataEntity} for Daily.
 */
public enum ForecastType {
    Hourly,
    Daily
}
