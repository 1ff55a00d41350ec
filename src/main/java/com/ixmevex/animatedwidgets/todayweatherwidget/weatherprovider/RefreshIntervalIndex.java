package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import com.ixmevex.animatedwidgets.model.entities.RefreshInterval;

/**
 * Refresh intervals mapped to the indices in the refresh interval spinner
 */
public enum RefreshIntervalIndex {
    /**
     * Values are spinner positions and must follow the order of R.array.refresh_intervals.
     * Reordering either one means changing the other.
     */
    MANUAL(0, RefreshInterval.Manual),
    FIFTEEN_MINUTES(1, RefreshInterval.FifteenMinutes),
    THIRTY_MINUTES(2, RefreshInterval.ThirtyMinutes),
    ONE_HOUR(3, RefreshInterval.OneHour);

    private final int value;
    private final RefreshInterval refreshInterval;

    RefreshIntervalIndex(int value, RefreshInterval refreshInterval) {
        this.value = value;
        this.refreshInterval = refreshInterval;
    }

    public int toValue() {
        return value;
    }

    /**
     * Converts the refresh interval to its index in the spinner
     */
    public static RefreshIntervalIndex toSpinnerIndex(final RefreshInterval refreshInterval) {
        for (RefreshIntervalIndex item : RefreshIntervalIndex.values()) {
            if (item.refreshInterval == refreshInterval) {
                return item;
            }
        }
        throw new IllegalArgumentException("The refresh interval is invalid: " + String.valueOf(refreshInterval));
    }

    /**
     * Converts the spinner index to refresh interval
     */
    public static RefreshInterval toRefreshInterval(final int position) {
        for (RefreshIntervalIndex item : RefreshIntervalIndex.values()) {
            if (item.value == position) {
                return item.refreshInterval;
            }
        }
        throw new IllegalArgumentException("Invalid refresh interval position.");
    }
}
