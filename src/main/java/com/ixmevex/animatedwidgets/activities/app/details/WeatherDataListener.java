package com.ixmevex.animatedwidgets.activities.app.details;

import com.ixmevex.animatedwidgets.exception.WidgetException;

/**
 * Receives the outcome of a weather load. WeatherDataLoader calls one of these on the main thread,
 * unless the listener has already been collected.
 */
public interface WeatherDataListener {
    /**
     * The holder's fields may be null here too: when the loader is gone, the task reports success
     * with an all-null holder.
     */
    void onWeatherDataRetrievedSuccessfully(WeatherDataHolder allWeather);

    /**
     * Method invoked if an error happened between the fetching of data.
     *
     * @param allWeather    all weather data. Cannot be null. All the fields could be null.
     * @param widgetEx The occurred exception. Cannot be null.
     */
    void onWeatherDataRetrievedWithError(WeatherDataHolder allWeather,
                                         WidgetException widgetEx);
}
