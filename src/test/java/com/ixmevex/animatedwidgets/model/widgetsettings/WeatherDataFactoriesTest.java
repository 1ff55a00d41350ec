/*
 * Exercises the weather model factories against the test server and compares each result with
 * values the test reads straight from the same server. It covers current conditions, hourly and
 * daily forecasts and their cached copies, for Oslo and Madrid, with the OpenWeather and Yr.no
 * providers. The service base URL is a system property: tests swap it for an unreachable port or a
 * local rewriting server, and restore it in finally because later tests read the same property.
 * Further tests cover the demo provider for a widget and for the app, the exceptions for an
 * unreachable server and for no active network, and the unit conversions the details screen shows.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.HourlyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.text.WeatherDetailsTexts;
import com.ixmevex.animatedwidgetsfree.R;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Weather data through the model factories, as WeatherDataLoader and the widget updaters call them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataFactoriesTest {
    /**
     * Two places whose server answers the first test expects to differ.
     */
    private static final LocationEntity OSLO = new LocationEntity("Oslo", "NO", 59.91273, 10.74609, 0.0, "Norway");
    private static final LocationEntity MADRID = new LocationEntity("Madrid", "ES", 40.4165, -3.70256, 0.0, "Spain");
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Puts the simulated wall clock at the host's real time, so "now" and today's date line up
        // with the server's times.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestServer.start();
    }

    /**
     * Fetches a path from the configured base URL and returns the whole body: with the \A
     * delimiter, next() returns everything up to the end of input. An empty body would make next()
     * throw NoSuchElementException.
     */
    private static String server(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("animatedwidgets.serviceUrl") + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The server's met.no point temperatures of a place by epoch ms. */
    private static TreeMap<Long, Double> yrTemperatures(LocationEntity place) throws Exception {
        TreeMap<Long, Double> temps = new TreeMap<>();
        // Matches only point entries, where "to" equals "from" through the \1 back-reference, and
        // takes the first temperature in each. A later entry with the same time overwrites an
        // earlier one in the map.
        Matcher m = Pattern.compile("from=\"([^\"]+)\" to=\"\\1\"><location[^>]*><temperature[^>]*value=\"([-\\d.]+)\"")
                .matcher(server("/weatherapi/locationforecastlts/1.3/?lat=" + place.getLatitude() + ";lon=" + place.getLongitude()));
        while (m.find()) temps.put(Instant.parse(m.group(1)).toEpochMilli(), Double.parseDouble(m.group(2)));
        return temps;
    }

    /**
     * Local calendar date of an epoch time in the JVM's default zone; every day comparison in
     * these tests uses it.
     */
    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Stores the place and provider, with metric units, as the app's selected settings that the
     * factories then read.
     */
    private void select(LocationEntity place, WeatherProvider provider) {
        ApplicationSettingsAggregateFactory.create(context)
                .setSettingsForUserSelectedLocation(place, provider, WeatherMeasureUnits.METRIC);
    }

    @Test
    public void defaultProviderMergesOpenWeatherWithYrNoMinMaxForTwoPlaces() throws Exception {
        // Fresh app settings default to the OpenWeather provider.
        assertEquals(WeatherProvider.OPEN_WEATHER, ApplicationSettingsAggregateFactory.create(context).getWeatherProvider());
        double[] temps = new double[2];
        int i = 0;
        for (LocationEntity place : new LocationEntity[]{OSLO, MADRID}) {
            select(place, WeatherProvider.OPEN_WEATHER);
            CurrentWeatherData weather = CurrentConditionsCacheFactory.create(context).getTodayWeatherData();
            JSONObject json = new JSONObject(server("/data/2.5/weather?lat=" + place.getLatitude() + "&lon="
                    + place.getLongitude() + "&units=metric")), owm = json.getJSONObject("main");
            // Start of the current hour in the system zone. The expected min and max use points at
            // or after it on the same date; at 14:30, for example, only the points from 14:00 to
            // 23:00 count.
            long hour = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli();
            // Extreme start values, so any real temperature replaces them; if no point were left
            // today they would stay at these extremes.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (Map.Entry<Long, Double> e : yrTemperatures(place).tailMap(hour).entrySet()) {
                if (day(e.getKey()).equals(day(hour))) {
                    min = Math.min(min, e.getValue());
                    max = Math.max(max, e.getValue());
                }
            }
            assertEquals(place.getName(), weather.getLocation());
            assertEquals(owm.getDouble("temp"), weather.getTemperature(), 1e-9);
            assertEquals(owm.getDouble("pressure"), weather.getPressure(), 1e-9);
            // Only OpenWeather gives these, so the Yr.no fallback did not answer.
            assertEquals(owm.getDouble("feels_like"), weather.getFeelsLikeTemperature(), 1e-9);
            // OpenWeather gives visibility in metres, divided here as an integer by 1000; 10000
            // gives 10, compared with the value cast to int.
            assertEquals(json.getInt("visibility") / 1000, (int) weather.getVisibility());
            assertEquals(min, weather.getMinTemperature(), 1e-9);
            assertEquals(max, weather.getMaxTemperature(), 1e-9);
            temps[i++] = weather.getTemperature();
        }
        // The two places must give different temperatures, which shows the place reached the
        // request.
        assertNotEquals(temps[0], temps[1], 1e-9);
    }

    @Test
    public void yrNoCurrentHourlyAndDailyWithSunTimesForTwoPlacesAndCacheRoundTrip() throws Exception {
        for (LocationEntity place : new LocationEntity[]{OSLO, MADRID}) {
            select(place, WeatherProvider.YRNO);
            TreeMap<Long, Double> yr = yrTemperatures(place);
            // Floors the epoch time to the whole hour; 10:37:12 becomes 10:00:00. That key gives
            // the point temperature that current weather must equal.
            long hour = System.currentTimeMillis() / 3600000L * 3600000L;
            // The order of WeatherDataLoader: current weather (it stores the last location), then both forecasts.
            TodayWeatherDataFetcher current = CurrentConditionsCacheFactory.create(context);
            ForecastDataCache hourlyCache = HourlyForecastFactory.createForApplication(context);
            ForecastDataCache dailyCache = DailyForecastFactory.createForApplication(context);
            CurrentWeatherData weather = current.getTodayWeatherData();
            ForecastData hourly = hourlyCache.getForecastData(false);
            ForecastData daily = dailyCache.getForecastData(false);

            assertEquals(yr.get(hour), weather.getTemperature(), 1e-9);
            // Sunrise and sunset are read from the server's sunrise answer for today's date at the
            // same coordinates.
            Matcher m = Pattern.compile("rise=\"([^\"]+)\" set=\"([^\"]+)\"").matcher(server("/weatherapi/sunrise/1.1/?lat="
                    + place.getLatitude() + ";lon=" + place.getLongitude() + ";date=" + LocalDate.now()));
            assertTrue(m.find());
            assertEquals(Instant.parse(m.group(1)).toEpochMilli(), hourly.getSunrise().toMillis(false));
            assertEquals(Instant.parse(m.group(2)).toEpochMilli(), weather.getSunset());
            // Each of the next 7 hourly entries must carry the point temperature at its end time.
            List<WeatherDataEntity> nextHours = hourly.getWeatherDataEntitiesStartingFromNow(7);
            assertEquals(7, nextHours.size());
            for (WeatherDataEntity entry : nextHours) {
                assertEquals(yr.get(entry.getTo().toMillis(false)), ((HourlyDataEntity) entry).getTemperatureValue(), 1e-9);
            }
            // Tomorrow's daily high is the highest hourly temperature of the hours starting tomorrow.
            LocalDate tomorrow = LocalDate.now().plusDays(1);
            double high = -Double.MAX_VALUE;
            for (Map.Entry<Long, Double> e : yr.entrySet()) {
                // Shifting back one hour before taking the date makes tomorrow's 00:00 point count
                // as today (23:00) and the next day's 00:00 point count as tomorrow.
                if (day(e.getKey() - 3600000L).equals(tomorrow)) high = Math.max(high, e.getValue());
            }
            DailyDataEntity tomorrowEntry = null;
            for (WeatherDataEntity entry : daily.getForecastData()) {
                // Keeps the last daily entry that starts on tomorrow's date; if there is none it
                // stays null, and the assert below throws.
                if (day(entry.getFrom().toMillis(false)).equals(tomorrow)) tomorrowEntry = (DailyDataEntity) entry;
            }
            assertEquals(high, tomorrowEntry.getMaxTemperature(), 1e-9);

            // Cache round trip, read first as WeatherDataLoader does: with the server out of reach the cached
            // copies come back fresh enough to be used, the forecasts rebuilt from JSON as hourly and daily entries.
            String url = System.getProperty("animatedwidgets.serviceUrl");
            // With the base URL on port 1 of loopback, the reads below are checked against the
            // copies stored by the fetches above.
            System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:1");
            try {
                CurrentWeatherData cached = CurrentConditionsCacheFactory.create(context).getLastKnownCurrentWeatherData();
                assertEquals(weather.toString(), cached.toString());
                // The cached update time must still be within the minimum caching period, so the
                // copy counts as fresh.
                assertFalse(new DateTimeUtil(context).areNumberOfMillisecondsPassedSinceLastTime(ApplicationSettingsAggregateFactory
                        .create(context).getMinimumMinutesToCacheWeather().toMilliseconds(), cached.getLastUpdateTime()));
                ForecastData cachedHourly = HourlyForecastFactory.createForApplication(context).getLastKnownForecastData();
                ForecastData cachedDaily = DailyForecastFactory.createForApplication(context).getLastKnownForecastData();
                assertEquals(hourly.toString(), cachedHourly.toString());
                assertEquals(daily.toString(), cachedDaily.toString());
                // Index 3 needs at least four cached hourly entries; the type check shows the JSON
                // was rebuilt as hourly entries.
                assertTrue(cachedHourly.getForecastData().get(3) instanceof HourlyDataEntity);
                assertEquals(tomorrowEntry.getMaxTemperature(), ((DailyDataEntity) cachedDaily.getMaxTempWeatherDataEntity(
                        tomorrowEntry.getFrom())).getMaxTemperature());
            } finally {
                System.setProperty("animatedwidgets.serviceUrl", url);
            }
        }
    }

    @Test
    public void aMalformedYrNoValueLosesOnlyItsOwnEntry() throws Exception {
        select(new LocationEntity("Trondheim", "NO", 63.43049, 10.39506, 0.0, "Norway"), WeatherProvider.YRNO);
        // A server that answers as the local one, but with the humidity of the third hour made unreadable.
        String url = System.getProperty("animatedwidgets.serviceUrl");
        // Port 0 lets the system pick a free port, which is read back when the URL is set.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Proxies each request to the real test server and returns its body, altered when it holds
        // at least three humidity values.
        bad.createContext("/", exchange -> {
            String body;
            try (InputStream in = new URL(url + exchange.getRequestURI()).openStream()) {
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Matcher humidity = Pattern.compile("<humidity value=\"[-\\d.]+\"").matcher(body);
            // Three finds leave the matcher on the third humidity, whose start and end bound the
            // splice of the unreadable value.
            if (humidity.find() && humidity.find() && humidity.find()) {
                body = body.substring(0, humidity.start()) + "<humidity value=\"x\"" + body.substring(humidity.end());
            }
            byte[] bytes = body.getBytes("UTF-8");
            // The content length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        bad.start();
        System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:" + bad.getAddress().getPort());
        try {
            ForecastData hourly = HourlyForecastFactory.createForApplication(context).getForecastData(false);
            // Seven upcoming hours are still returned despite the bad value.
            assertEquals(7, hourly.getWeatherDataEntitiesStartingFromNow(7).size());
        } finally {
            System.setProperty("animatedwidgets.serviceUrl", url);
            bad.stop(0);
        }
    }

    @Test
    public void demoProviderOfAWidgetGivesTheDemoConditions() {
        // Widget 7 gets its own place and the demo provider; the app-wide settings are left as
        // they are.
        WidgetSettingsAccessor widget = WidgetSettingsAccessorFactory.create(context, 7);
        widget.setLocation(OSLO);
        widget.setWeatherProvider(WeatherProvider.DEMO);
        CurrentWeatherData weather = CurrentConditionsCacheFactory.create(context, 7).getTodayWeatherData();
        // The demo answers with a fixed condition, its description string and the location text
        // "Location", whatever place was set.
        assertEquals(WeatherConditions.FewCloudsNight, weather.getWeatherCondition());
        assertEquals(context.getString(R.string.few_clouds), weather.getWeatherDescription());
        assertEquals("Location", weather.getLocation());
        // Values the demo leaves out stay out of the cached copy (not NaN).
        assertNull(CurrentConditionsCacheFactory.create(context, 7).getLastKnownCurrentWeatherData().getPressure());
    }

    @Test
    public void demoProviderOfTheAppGetsTheForecastsOfTheOtherProviders() throws Exception {
        select(OSLO, WeatherProvider.DEMO);
        // With the demo provider chosen for the app, hourly still gives seven upcoming entries and
        // daily is not empty.
        assertEquals(7, HourlyForecastFactory.createForApplication(context).getForecastData(false)
                .getWeatherDataEntitiesStartingFromNow(7).size());
        assertFalse(DailyForecastFactory.createForApplication(context).getForecastData(false).getForecastData().isEmpty());
    }

    @Test
    public void unreachableServerAndNoNetworkGiveTheAppsExceptions() {
        LocationEntity bergen = new LocationEntity("Bergen", "NO", 60.39299, 5.32415, 0.0, "Norway");
        select(bergen, WeatherProvider.YRNO);
        String url = System.getProperty("animatedwidgets.serviceUrl");
        System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:1");
        try {
            CurrentConditionsCacheFactory.create(context).getTodayWeatherData();
            // Reached only if no exception was thrown; another exception type would escape and
            // fail the test.
            throw new AssertionError("no exception");
        } catch (IoHttpConnectionException expected) {
        } finally {
            System.setProperty("animatedwidgets.serviceUrl", url);
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the hourly fetch must throw NoNetworkConnectionException.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            HourlyForecastFactory.createForApplication(context).getForecastData(false);
            throw new AssertionError("no exception");
        } catch (NoNetworkConnectionException expected) {
        }
    }

    @Test
    public void unitConversionsAsTheDetailsScreenShowsThem() {
        UnitConverter converter = new UnitConverter();
        WeatherDetailsTexts texts = new WeatherDetailsTexts(context, converter);
        // 22.4 °C is 72.32 °F, shown rounded as "72"; -4.6 °C rounds to "-5".
        assertEquals("72", converter.convertToTemperatureString(22.4, WeatherMeasureUnits.IMPERIAL));
        assertEquals("-5", converter.convertToTemperatureString(-4.6, WeatherMeasureUnits.METRIC));
        // 10 m/s times 3.6 is 36.00 km/h, times about 2.2369 is 22.37 mph, and falls in Beaufort 5
        // (8.0 to 10.7 m/s).
        assertEquals("36.00 km/h", texts.convertToWindSpeed(10.0, WindSpeedUnit.KMH));
        assertEquals("22.37 mph", texts.convertToWindSpeed(10.0, WindSpeedUnit.MPH));
        assertEquals("5 Bft", texts.convertToWindSpeed(10.0, WindSpeedUnit.BEAUFORT));
        // 1013 hPa is shown as whole mbar; times about 0.02953 it is 29.91 inHg, and times about
        // 0.75006 it is 759.81 mmHg.
        assertEquals("1013 mbar", texts.convertToPressureText(1013.0, PressureUnit.MBAR));
        assertEquals("29.91 inHg", texts.convertToPressureText(1013.0, PressureUnit.INHG));
        assertEquals("759.81 mmHg", texts.convertToPressureText(1013.0, PressureUnit.MMHG));
        // 10 km is 6.21 mi when the chosen unit is MPH.
        assertEquals("6.21 mi", texts.convertToDistance(10.0, WindSpeedUnit.MPH));
    }
}
