/*
 * Collapses a list of multi-hour weather predictions into a single daily forecast for a given
 * date. extractDailyForecast first narrows the list to that date; for today it keeps only the
 * predictions that have not ended yet. It then picks one representative prediction from a time
 * window, which is noon to 18:00 by default or a short span after the current hour once today is
 * past noon. The representative is the middle prediction when all entries in the window share one
 * condition, and otherwise the middle occurrence of the most frequent condition. Its fields are
 * combined with the day's lowest and highest temperatures and midnight-to-23:59:59 bounds into a
 * DailyDataEntity, and null is returned whenever no prediction fits.
 */
package com.ixmevex.animatedwidgets.model.repositories.util;

import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class contains useful methods to extract the daily forecasts.
 * The idea is to transform prediction data points which cover a few hours each into
 * one forecast per day.
 * To achieve this result we implemented a strategy which tries to get:
 * 1) The minimum and maximum temperatures of the day.
 * 2) The most probable weather condition.
 */
public class DailyForecastsUtil {

    private final static String TAG = DailyForecastsUtil.class.getSimpleName();

    /**
     * Extract a daily forecast. This is done by finding the predictions for a specific day.
     * For today only the predictions which have not ended yet are used.
     *
     * @param date             input date.
     * @param weatherForecasts input WeatherForecasts.
     * @return the Weather forecast.
     */
    public WeatherDataEntity extractDailyForecast(Time2 date, ArrayList<WeatherDataEntity> weatherForecasts) {
        Assertion.assertNotNull(date);
        Assertion.assertNotNull(weatherForecasts);

        ArrayList<WeatherDataEntity> weatherForecastsForDay;
        // The default window is 12:00 to 18:00 of the given date, and only an afternoon call for
        // today replaces it.
        Time2 start = Time2.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 12, 0, 0);
        Time2 end = Time2.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 18, 0, 0);
        Time2 now = null;
        if (date.isToday()) {
            now = Time2.now();
            // Here the reference time is the current moment: predictions starting on another day,
            // or ending at or before now, are dropped, so the temperatures computed below also
            // cover only the rest of today.
            weatherForecastsForDay = filterPredictionsForDateTime(weatherForecasts, now);
            // Before noon the default window stays, since it still lies entirely ahead.
            if (now.isAfter(start)) {
                int maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay = now.getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay();
                // When the helper reports no hours left in the day, nothing is produced for today.
                if (maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay == 0) {
                    return null;
                } else if (maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay == 1) {
                    // With exactly one hour left, moving to the next hour would leave the day, so
                    // the window starts at the current hour instead.
                    start = Time2.ofCurrentDate(now.getHourOfDay(), 0, 0);
                } else {
                    start = Time2.ofCurrentDate(now.getHourOfDay() + 1, 0, 0);
                }
                int hoursToAdd;
                // The window end is capped at five hours past the current hour. For example, at
                // 14:30 with a reported 9 the window becomes 15:00 to 19:00, and with a reported 3
                // it becomes 15:00 to 17:00.
                if (maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay > 5) {
                    hoursToAdd = 5;
                } else {
                    hoursToAdd = maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay;
                }
                end = Time2.ofCurrentDate(now.getHourOfDay() + hoursToAdd, 0, 0);
            }
        } else {
            // For other dates every prediction whose start falls on that date is kept, whatever
            // its end.
            weatherForecastsForDay = filterPredictionsForDate(weatherForecasts, date);
        }
        // Both branches build a new list, so this mostly catches a day without any usable
        // prediction.
        if (weatherForecastsForDay == null || weatherForecastsForDay.size() == 0) {
            return null;
        } else {
            //we are trying to find an accurate weather forecast for the period between start and end.
            WeatherDataEntity weather = extractForecastForTimeInterval(start, end, weatherForecastsForDay);
            // A window that no prediction overlaps yields null even when the day has other
            // predictions.
            if (weather == null) {
                return null;
            }
            // Minimum and maximum span all predictions kept for the day, not just the window, so
            // they can come from different entries than the other fields copied below.
            double minimumTemperature = getMinimumTemperature(weatherForecastsForDay);
            double maximumTemperature = getMaximumTemperature(weatherForecastsForDay);
            // The daily entry covers the whole calendar day of the input date, independent of the
            // window used above.
            Time2 startOfDay = Time2.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 0, 0, 0);
            Time2 endOfDay = Time2.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 23, 59, 59);
            return new DailyDataEntity(
                    weather.getHumidityUnit(),
                    weather.getWindDirectionDeg(),
                    weather.getWeatherCondition(),
                    weather.getCloudsDescription(),
                    maximumTemperature,
                    weather.getHumidity(),
                    weather.getWindDescription(),
                    weather.getCloudsPercent(),
                    weather.getPrecipitation(),
                    weather.getPressureUnit(),
                    weather.getWindSpeed(),
                    weather.getPrecipitationUnit(),
                    startOfDay.toAndroidTime(),
                    endOfDay.toAndroidTime(),
                    weather.getPrecipitationType(),
                    weather.getWindDirectionCode(),
                    minimumTemperature,
                    weather.getWindDirectionDescription(),
                    weather.getWeatherDescription(),
                    weather.getPressure(),
                    null,
                    null,
                    null,
                    null);

        }
    }

    /**
     * Returns one representative prediction among those overlapping the window, or null when none
     * overlap.
     */
    private WeatherDataEntity extractForecastForTimeInterval(Time2 timeStart, Time2 timeEnd, ArrayList<WeatherDataEntity> weatherForecasts) {
        Assertion.assertNotNull(weatherForecasts);
        int medianIndex;
        ArrayList<WeatherDataEntity> weatherForecastsForPeriodTime = filterForecastPredictionBetween(weatherForecasts, timeStart, timeEnd);
        if (weatherForecastsForPeriodTime != null && weatherForecastsForPeriodTime.size() != 0) {
            Map<WeatherConditions, Integer> weatherFrequencies = findForecastFrequency(weatherForecastsForPeriodTime);
            // All entries share one condition, so the lower middle entry by list order is taken:
            // four entries give index 1, five give index 2.
            if (weatherFrequencies.size() == 1) {
                if (weatherForecastsForPeriodTime.size() % 2 == 0) {
                    medianIndex = (weatherForecastsForPeriodTime.size() / 2) - 1;
                } else {
                    medianIndex = weatherForecastsForPeriodTime.size() / 2;
                }
                return weatherForecastsForPeriodTime.get(medianIndex);
            } else {
                // With mixed conditions the most frequent one wins, ties going to the condition
                // seen first, and findWeatherPrediction returns its middle occurrence.
                WeatherConditions weatherConditions = getMostFrequentCondition(weatherFrequencies);
                Assertion.assertNotNull(weatherConditions);
                Integer maximumFrequency = weatherFrequencies.get(weatherConditions);
                return findWeatherPrediction(weatherConditions, maximumFrequency, weatherForecastsForPeriodTime);
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps predictions whose start lies in [start, end) or whose end lies in (start, end]; one
     * that begins before start and ends after end matches neither test and is left out.
     */
    private ArrayList<WeatherDataEntity> filterForecastPredictionBetween(ArrayList<WeatherDataEntity> weatherForecasts, Time2 start, Time2 end) {
        Assertion.assertNotNull(start);
        Assertion.assertNotNull(end);
        Time2 weatherPredictionFrom;
        Time2 weatherPredictionTo;

        ArrayList<WeatherDataEntity> filteredForecastForPeriodTime = new ArrayList<>();
        for (WeatherDataEntity weatherForecastForDay : weatherForecasts) {
            weatherPredictionFrom = Time2.from(weatherForecastForDay.getFrom());
            weatherPredictionTo = Time2.from(weatherForecastForDay.getTo());

            if (
                    (weatherPredictionFrom.isAfterOrEqual(start) && (weatherPredictionFrom.isBefore(end))) //the prediction starts inside the interval
                            || (weatherPredictionTo.isAfter(start) && (weatherPredictionTo.isBeforeOrEqual(end)))//the prediction ends inside the interval
                    ) {
                filteredForecastForPeriodTime.add(weatherForecastForDay);
            }
        }
        return filteredForecastForPeriodTime;
    }

    //filter the weather predictions which start in the same day as startDate.
    private ArrayList<WeatherDataEntity> filterPredictionsForDate(ArrayList<WeatherDataEntity> weatherForecasts, Time2 startDate) {
        Assertion.assertNotNull(startDate);
        Assertion.assertNotNull(weatherForecasts);
        ArrayList<WeatherDataEntity> filteredForecasts = new ArrayList<>();
        for (WeatherDataEntity weatherForecastForADay : weatherForecasts) {
            // Only the start of each prediction decides membership, so a prediction running past
            // midnight still counts for the day it starts on.
            if (startDate.isInTheSameDayWith(weatherForecastForADay.getFrom())) {
                filteredForecasts.add(weatherForecastForADay);
            }
        }
        return filteredForecasts;
    }

    private ArrayList<WeatherDataEntity> filterPredictionsForDateTime(ArrayList<WeatherDataEntity> weatherForecasts, Time2 startDate) {
        Assertion.assertNotNull(startDate);
        Assertion.assertNotNull(weatherForecasts);
        Time2 weatherPredictionTo;
        ArrayList<WeatherDataEntity> filteredForecasts = new ArrayList<>();
        for (WeatherDataEntity weatherForecastForADay : weatherForecasts) {
            weatherPredictionTo = Time2.from(weatherForecastForADay.getTo());
            // startDate is the current time here, so an entry is kept only if it starts today and
            // is still running or yet to come.
            if (
                //filter only data from today
                    (startDate.isInTheSameDayWith(weatherForecastForADay.getFrom())) &&
                            //filter only the data which end after the current time
                            (startDate.isBefore(weatherPredictionTo))
                    ) {
                filteredForecasts.add(weatherForecastForADay);
            }
        }
        return filteredForecasts;
    }

    //this method counts how often each type of weather occurs.
    private Map<WeatherConditions, Integer> findForecastFrequency(ArrayList<WeatherDataEntity> weatherForecastsForDay) {
        Assertion.assertNotNull(weatherForecastsForDay);
        // LinkedHashMap keeps conditions in first-seen order, which decides ties in
        // getMostFrequentCondition.
        Map<WeatherConditions, Integer> weatherFrequencies = new LinkedHashMap<>();
        for (WeatherDataEntity weatherPrediction : weatherForecastsForDay) {
            WeatherConditions weatherConditions = weatherPrediction.getWeatherCondition();
            // A condition's first occurrence stores 1, and each later occurrence adds one to the
            // stored count.
            weatherFrequencies.put(weatherConditions, weatherFrequencies.containsKey(weatherConditions) ?
                    weatherFrequencies.get(weatherConditions) + 1 : 1);
        }
        return weatherFrequencies;
    }

    private WeatherConditions getMostFrequentCondition(Map<WeatherConditions, Integer> weatherFrequencies) {
        Assertion.assertNotNull(weatherFrequencies);
        Assertion.assertIsFalse(weatherFrequencies.size() == 0);
        WeatherConditions weatherConditions = null;
        int maximumFrequency = 0;
        for (Map.Entry<WeatherConditions, Integer> weatherFrequency : weatherFrequencies.entrySet()) {
            //find the maximum frequency
            if (weatherFrequency.getValue() > maximumFrequency) {
                weatherConditions = weatherFrequency.getKey();
                maximumFrequency = weatherFrequency.getValue();
            }
        }
        return weatherConditions;
    }

    private WeatherConditions getMostFrequentBadWeatherCondition(Map<WeatherConditions, Integer> weatherFrequencies) {
        Assertion.assertNotNull(weatherFrequencies);
        Assertion.assertIsFalse(weatherFrequencies.size() == 0);
        WeatherConditions weatherConditions = null;
        for (Map.Entry<WeatherConditions, Integer> weatherFrequency : weatherFrequencies.entrySet()) {
            //keep the last bad weather condition that occurs
            if (weatherFrequency.getKey().isBadWeather()) {
                if (weatherFrequency.getValue() > 0) {
                    weatherConditions = weatherFrequency.getKey();
                }
            }
        }
        return weatherConditions;
    }

    private WeatherDataEntity findWeatherPrediction(WeatherConditions weatherConditions, int totalFrequency, ArrayList<WeatherDataEntity> predictionsForADay) {
        Assertion.assertNotNullOrEmpty(predictionsForADay);
        Assertion.assertIsFalse(totalFrequency <=0);
        int medianFrequency;
        int currentIndex;

        // medianFrequency is the 1-based occurrence to return, rounded up: a count of 4 gives the
        // 2nd match, 3 gives the 2nd, and 1 gives the 1st.
        if (totalFrequency % 2 == 0) {
            medianFrequency = totalFrequency / 2;
        } else {
            medianFrequency = (totalFrequency / 2) + 1;
        }
        // Only entries with the wanted condition advance the position, so other conditions in
        // between do not shift the choice.
        currentIndex = 1;
        //find the weather prediction
        for (WeatherDataEntity weatherPrediction : predictionsForADay) {
            if (weatherPrediction.getWeatherCondition() == weatherConditions) {
                if (currentIndex == medianFrequency) {
                    return weatherPrediction;
                }
                currentIndex++;
            }
        }
        return null;
    }

    private double getMaximumTemperature(ArrayList<WeatherDataEntity> predictionsForADay) {
        //this method is called only if the predictionsForADay is not null and size != 0.
        Assertion.assertNotNullOrEmpty(predictionsForADay);
        // Starts from the first entry and scans the rest; the list is never empty here because
        // extractDailyForecast returns earlier on an empty day.
        double maximumTemperature = predictionsForADay.get(0).getMaxTemperature();
        WeatherDataEntity weatherPrediction;
        for (int predictionIndex = 1; predictionIndex < predictionsForADay.size(); predictionIndex++) {
            weatherPrediction = predictionsForADay.get(predictionIndex);
            if (maximumTemperature < weatherPrediction.getMaxTemperature()) {
                maximumTemperature = weatherPrediction.getMaxTemperature();
            }
        }
        return maximumTemperature;
    }

    private double getMinimumTemperature(ArrayList<WeatherDataEntity> predictionsForADay) {
        //this method is called only if the predictionsForADay is not null and size !=0.
        Assertion.assertNotNullOrEmpty(predictionsForADay);
        // Mirrors getMaximumTemperature, using each entry's minimum temperature and keeping the
        // lowest.
        double minimumTemperature = predictionsForADay.get(0).getMinTemperature();
        WeatherDataEntity weatherPrediction;
        for (int predictionIndex = 1; predictionIndex < predictionsForADay.size(); predictionIndex++) {
            weatherPrediction = predictionsForADay.get(predictionIndex);
            if (minimumTemperature > weatherPrediction.getMinTemperature()) {
                minimumTemperature = weatherPrediction.getMinTemperature();
            }
        }
        return minimumTemperature;
    }
}
