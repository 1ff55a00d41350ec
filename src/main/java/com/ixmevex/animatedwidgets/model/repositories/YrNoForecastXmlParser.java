/*
 * Fetches a point weather forecast as XML from the met.no location forecast service and parses it
 * into a list of WeatherForecast entries. From that list it derives a current-condition pair and
 * today's minimum and maximum temperature. getHourlyForecastConditions looks first in the
 * in-memory TimeBasedCache, then in the raw XML kept in SharedPreferencesCache, and only then
 * makes an HTTP request. Both caches hold entries for 15 minutes under a key built from the place
 * name or the coordinates. Parsing walks the weatherdata, product, time and location elements with
 * one reader method per element, each reading the attributes of an empty element and then checking
 * its end tag. A list counts as usable only when a full entry for the current hour is followed by
 * one that lacks full info, and the same rule picks the current-condition pair.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.util.Xml;

import com.facebook.appevents.AppEventsLogger;
import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.XmlPullParserBase;
import com.ixmevex.animatedwidgets.util.analytics.AppTracker;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * skip() is not declared here, so it comes from XmlPullParserBase; every reader relies on it to
 * pass over elements it does not handle.
 */
public class YrNoForecastXmlParser extends XmlPullParserBase {
    /**
     * Appended to every weather-data key, both in memory and in shared preferences, so changing it
     * leaves entries stored under the old keys unreachable.
     */
    private static final String YR_NO_WEATHER_DATA_SUFFIX = "YrNoWeatherDataSuffix1";
    /**
     * Appended without a separator to the weather-data key to form the key of the
     * current-condition pair, e.g. "Home_YrNoWeatherDataSuffix1YrNoCurrentConditionSuffix".
     */
    private static final String CURRENT_CONDITION_SUFFIX = "YrNoCurrentConditionSuffix";
    private static final String TAG = "YrNoForecastXmlParser";

    /**
     * Altitude query parameter; constructUrl appends it only for a non-null, non-zero altitude.
     */
    private static final String MSL = ";msl=";
    /**
     * Represents the yr.no url format, without the altitude.
     */
    private static final String URL = "https://api.met.no/weatherapi/locationforecastlts/1.3/?lat=%s;lon=%s";

    private final HttpConnectionUtil httpConnectionUtil;
    private final DateTimeUtil dateTimeUtil;
    private final Context context;
    /**
     * Holds the raw XML text rather than parsed objects, so every read from it has to be parsed
     * again.
     */
    private final SharedPreferencesCache sharedPreferencesCache;
    /**
     * Holds both the parsed hourly list and the current-condition pair, each for 15 minutes and
     * under different keys; values are cast back to ArrayList on read.
     */
    private final TimeBasedCache<Object> timeBasedCache;
    private final InputStreamConverter inputStreamConverter;
    private final AppTracker appTracker;

    /**
     * App Events logger built from the context in the constructor rather than injected; its single
     * call is wrapped so that a failure cannot stop a fetch.
     */
    private final AppEventsLogger logger;

    public YrNoForecastXmlParser(HttpConnectionUtil httpConnectionUtil,
                                 DateTimeUtil dateTimeUtil,
                                 Context context,
                                 SharedPreferencesCache sharedPreferencesCache,
                                 TimeBasedCache<Object> timeBasedCache,
                                 InputStreamConverter inputStreamConverter,
                                 AppTracker appTracker) {
        // Each of the seven injected dependencies is checked before any field is set.
        Validator.validateNotNull(httpConnectionUtil);
        Validator.validateNotNull(dateTimeUtil);
        Validator.validateNotNull(context);
        Validator.validateNotNull(timeBasedCache);
        Validator.validateNotNull(sharedPreferencesCache);
        Validator.validateNotNull(inputStreamConverter);
        Validator.validateNotNull(appTracker);

        this.httpConnectionUtil = httpConnectionUtil;
        this.dateTimeUtil = dateTimeUtil;
        this.context = context;
        this.sharedPreferencesCache = sharedPreferencesCache;
        this.timeBasedCache = timeBasedCache;
        this.inputStreamConverter = inputStreamConverter;
        this.appTracker = appTracker;

        this.logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Close failures are ignored, because by this point the content has been read or the read has failed.
     */
    private void closeStream(InputStreamReader inputReader){
        try {
            // A null reader is allowed, so the finally block in getHourlyForecastConditions can
            // call this whatever the HTTP helper returned.
            if (inputReader != null) {
                inputReader.close();
            }
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * Builds the key shared by both caches. A null or blank place name falls back to the
     * coordinates; otherwise the coordinates are left out and the key is added only when it is not
     * blank. Altitude never takes part, so requests that differ only in altitude share entries.
     * Example: 59.91 and 10.75 with no place give "59.91_10.75_YrNoWeatherDataSuffix1"; place
     * "Home" with key "a" gives "Home_a_YrNoWeatherDataSuffix1".
     */
    private String constructCacheKey(double latitude, double longitude, String placeName, String key){

        String cacheKey;

        if(placeName == null || placeName.trim().length() <= 0) {

            cacheKey = String.valueOf(latitude) + '_' + String.valueOf(longitude);
        }
        else{
            cacheKey = placeName;

            if(key != null && key.trim().length() > 0) {
                cacheKey += "_" + key;
            }
        }

        cacheKey += "_" + YR_NO_WEATHER_DATA_SUFFIX;

        return cacheKey;
    }

    /**
     * %s formats each Double with its toString, so the decimal point does not depend on the
     * locale. Example: 59.91, 10.75 and altitude 123.9 give "...?lat=59.91;lon=10.75;msl=123"; a
     * null or zero altitude adds nothing.
     */
    private String constructUrl(double latitude, double longitude, Double altitude) {
        String fullUrl = String.format(URL, latitude, longitude);
        if (altitude != null) {
            if (altitude != 0) {
                // The inner cast unboxes the Double and the cast to long drops the fraction,
                // truncating toward zero.
                fullUrl += MSL + (long) (double) altitude;
            }
        }
        return fullUrl;
    }

    /**
     * Returns whatever the memory cache holds under the current-condition key;
     * getCurrentWeatherCondition treats null as a miss.
     */
    private ArrayList<WeatherForecast> getCurrentConditionFromMemoryCache(double latitude, double longitude, String placeName, String key){
        String weatherDataKey = constructCacheKey(latitude, longitude, placeName, key);
        String currentConditionKey = weatherDataKey + CURRENT_CONDITION_SUFFIX;
        return (ArrayList<WeatherForecast>)this.timeBasedCache.get(currentConditionKey);
    }

    /**
     * Builds the current-condition pair from the hourly list: the entry chosen by
     * getStartIndexForCurrentWeatherCondition and the entry right after it, which must lack full
     * info. Altitude is passed as null, so any fetch started from here sends no msl parameter.
     * Returns an empty list, not null, when there is no data or the rule fails.
     */
    private ArrayList<WeatherForecast> getCurrentWeatherConditionFromHourlyForecasts(double latitude, double longitude, String placeName, String key){
        ArrayList<WeatherForecast> currentConditionList = new ArrayList<>();
        ArrayList<WeatherForecast> hourlyForecast = getHourlyForecastConditions(latitude, longitude, null, placeName, key);
        if(hourlyForecast == null){
            return currentConditionList;
        }

        int startIndex = getStartIndexForCurrentWeatherCondition(hourlyForecast);

        int futureWeatherIndex = startIndex + 1;
        // The list may come from the memory cache, stored up to 15 minutes earlier, so the rule is
        // checked again against the present hour rather than taken as given.
        if(startIndex >= 0 && futureWeatherIndex < hourlyForecast.size() && !hourlyForecast.get(futureWeatherIndex).hasFullInfo){
            currentConditionList.add(hourlyForecast.get(startIndex));
            currentConditionList.add(hourlyForecast.get(futureWeatherIndex));
        }

        return currentConditionList;
    }

    /**
     * Maps a symbol number to a localized description. Numbers above 100 are reduced by 100 first,
     * so 101 reads as 1 and 146 as 46; any number without a case, including 100, yields an empty
     * string. The cases must be kept in step with getWeatherCondition, which maps the same numbers
     * to WeatherConditions; at 7 this table gives light sleet where the other gives Sleet.
     */
    private String getDescription(int symbol){
        String description = "";
        if(symbol > 100){
            symbol = symbol - 100;
        }
        switch (symbol) {
            case 1:
            case 16:
                description = this.context.getString(R.string.sky_is_clear);
                break;
            case 2:
            case 17:
                description = this.context.getString(R.string.few_clouds);
                break;
            case 3:
                description = this.context.getString(R.string.scatterd_clouds);
                break;
            case 4:
                description = this.context.getString(R.string.overcast_clouds);
                break;
            case 5:
            case 9:
            case 18:
                description = this.context.getString(R.string.light_rain);
                break;
            case 6:
            case 22:
            case  23:
            case 25:
            case 26:
            case 31:
                description = this.context.getString(R.string.thunderstorm_with_light_rain);
                break;
            case 7:
                description = this.context.getString(R.string.light_sleet);
                break;
            case 8:
            case 19:
            case 21:
            case 28:
            case 33:
                description = this.context.getString(R.string.light_snow);
                break;
            case 10:
                description = this.context.getString(R.string.heavy_intensity_rain);
                break;
            case 11:
            case 20:
                description = this.context.getString(R.string.thunderstorm_with_rain);
                break;
            case 12:
                description = this.context.getString(R.string.sleet);
                break;
            case 13:
            case 14:
                description = this.context.getString(R.string.snow);
                break;
            case 15:
                description = this.context.getString(R.string.fog);
                break;
            case 29:
            case 34:
                description = this.context.getString(R.string.heavy_snow);
                break;
            case 24:
                description = this.context.getString(R.string.thunderstorm_with_light_drizzle);
                break;
            case 27:
            case 32:
                description = this.context.getString(R.string.thunderstorm_with_heavy_rain);
                break;
            case 30:
                description = this.context.getString(R.string.thunderstorm_with_drizzle);
                break;
            case 40:
                description = this.context.getString(R.string.light_intensity_drizzle);
                break;
            case 41:
                description = this.context.getString(R.string.light_rain);
                break;
            case 42:
            case 43:
            case 47:
            case 48:
                description = this.context.getString(R.string.sleet);
                break;
            case 44:
            case 49:
                description = this.context.getString(R.string.light_snow);
                break;
            case 45:
            case 50:
                description = this.context.getString(R.string.heavy_snow);
                break;
            case 46:
                description = this.context.getString(R.string.drizzle);
                break;
        }

        return description;
    }

    /**
     * Returns the parsed list stored by putHourlyForecastsInMemoryCache, or null when the cache
     * holds nothing under the key.
     */
    private ArrayList<WeatherForecast> getForecastConditionsFromMemory(double latitude, double longitude, String placeName, String key) {
        String cacheKey = constructCacheKey(latitude, longitude, placeName, key);
        return (ArrayList<WeatherForecast>)this.timeBasedCache.get(cacheKey);
    }

    /**
     * Returns the raw XML stored by putHourlyForecastInSharedPreferencesCache, under the same key
     * as the parsed list in memory.
     */
    private String getHourlyForecastFromSharedPreferences(double latitude, double longitude, String placeName, String key) {
        String cacheKey = constructCacheKey(latitude, longitude, placeName, key);
        return this.sharedPreferencesCache.get(cacheKey);
    }

    /**
     * Truncates the current time to the start of its hour, e.g. 14:25:37 becomes 14:00:00, so that
     * all comparisons work on whole hours.
     */
    private Time2 getNowWithMinuteAndSecondZero(){

        Time2 now = Time2.now();
        return Time2.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), now.getHourOfDay(), 0, 0);
    }

    /**
     * Finds the full-info entry that covers the current hour. In list order, each full entry whose
     * from is not after the truncated now becomes the candidate. At the first full entry after
     * now, the latest candidate is returned, or that entry's own index if none came before it.
     * Entries without full info are passed over. Returns -1 for a null list or when no full entry
     * lies after now. Example at 14:25 with full entries 13:00 at index 0 and 15:00 at index 2:
     * index 0 becomes the candidate, 15:00 is after 14:00, so 0 is returned.
     */
    private int getStartIndexForCurrentWeatherCondition(ArrayList<WeatherForecast> weatherForecasts){

        Time2 now = getNowWithMinuteAndSecondZero();

        if(weatherForecasts == null){
            return -1;
        }

        int startIndexForCurrentWeatherCondition = -1;

        for(int i = 0; i < weatherForecasts.size(); i++) {
            WeatherForecast weatherForecast = weatherForecasts.get(i);
            if(weatherForecast.hasFullInfo) {
               if(weatherForecast.from.isAfter(now)){
                   if(startIndexForCurrentWeatherCondition == -1){
                       startIndexForCurrentWeatherCondition = i;
                   }
                   return startIndexForCurrentWeatherCondition;
               }

               startIndexForCurrentWeatherCondition = i;
            }
        }

        // No forecast after the current hour was found.
        return -1;
    }

    /**
     * Uses the same reduction by 100 as getDescription and maps to the WeatherConditions enum;
     * unmatched numbers give NoData. For 1 to 4, 16 and 17 the Day values are returned whatever
     * the forecast time.
     */
    private WeatherConditions getWeatherCondition(int symbol){

        WeatherConditions  weatherConditions = WeatherConditions.NoData;
        if(symbol > 100){
            symbol = symbol - 100;
        }
        switch (symbol) {
            case 1:
            case  16:
                weatherConditions = WeatherConditions.SkyIsClearDay;
                break;
            case 2:
            case 17:
                weatherConditions = WeatherConditions.FewCloudsDay;
                break;
            case 3:
                weatherConditions = WeatherConditions.ScatteredCloudsDay;
                break;
            case 4:
                weatherConditions = WeatherConditions.OvercastCloudsDay;
                break;
            case 5:
            case 9:
            case 18:
                weatherConditions = WeatherConditions.LightRain;
                break;
            case 6:
            case 22:
            case  23:
            case 25:
            case 26:
            case 31:
                weatherConditions = WeatherConditions.ThunderstormWithLightRain;
                break;
            case 7:
            case 12:
                weatherConditions = WeatherConditions.Sleet;
                break;
            case 8:
            case 19:
            case  21:
            case 28:
            case 33:
                weatherConditions = WeatherConditions.LightSnow;
                break;
            case 10:
                weatherConditions = WeatherConditions.HeavyIntensityRain;
                break;
            case 11:
            case 20:
                weatherConditions = WeatherConditions.ThunderstormWithRain;
                break;
            case 29:
            case 34:
            case 45:
            case 50:
                weatherConditions = WeatherConditions.HeavySnow;
                break;
            case 13:
            case 14:
                weatherConditions = WeatherConditions.Snow;
                break;
            case 15:
                weatherConditions = WeatherConditions.Fog;
                break;
            case 24:
                weatherConditions = WeatherConditions.ThunderstormWithLightDrizzle;
                break;
            case 27:
            case 32:
                weatherConditions = WeatherConditions.ThunderstormWithHeavyRain;
                break;
            case 30:
                weatherConditions = WeatherConditions.ThunderstormWithDrizzle;
                break;
            case 40:
                weatherConditions = WeatherConditions.LightIntensityDrizzle;
                break;
            case 41:
                weatherConditions = WeatherConditions.LightRain;
                break;
            case 42:
            case 43:
            case 47:
            case 48:
                weatherConditions = WeatherConditions.Sleet;
                break;
            case 44:
            case 49:
                weatherConditions = WeatherConditions.LightSnow;
                break;
            case 46:
                weatherConditions = WeatherConditions.Drizzle;
                break;
        }

        return weatherConditions;
    }

    /**
     * Applies the same rule as getCurrentWeatherConditionFromHourlyForecasts: a start index must
     * exist, and the next entry must exist and lack full info. An empty list fails because its
     * start index is -1. A failing list is neither returned from the shared-preferences path nor
     * cached after a fetch.
     */
    private boolean isWeatherDataValid(ArrayList<WeatherForecast> weatherForecasts) {
        if(weatherForecasts == null){
            return false;
        }

        int startIndex = getStartIndexForCurrentWeatherCondition(weatherForecasts);

        int futureWeatherIndex = startIndex + 1;
        return startIndex >= 0 &&
                futureWeatherIndex < weatherForecasts.size() &&
                !weatherForecasts.get(futureWeatherIndex).hasFullInfo;
    }

    /**
     * With namespace processing off, element names are matched exactly as written. nextTag moves
     * past the prolog and whitespace to the root element, which readWeatherData requires to be
     * weatherdata. Parser and I/O errors become ModelErrorException with the xml message and date
     * errors with the date message. A number error inside a time entry is handled by readProduct
     * and does not reach here.
     */
    private ArrayList<WeatherForecast> parseWeatherXml(String xmlString) {
        try {
            StringReader xmlStringReader = new StringReader(xmlString);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(xmlStringReader);
            parser.nextTag();
            return readWeatherData(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new ModelErrorException("The xml response is invalid.", e);
        } catch (ParseException e) {
            throw new ModelErrorException("The date format is invalid.", e);
        }
    }

    /**
     * Stores the pair for 15 minutes; the only caller passes a non-empty list.
     */
    private void putCurrentConditionInMemoryCache(ArrayList<WeatherForecast> currentConditionList, double latitude, double longitude, String placeName, String key) {
        String weatherDataKey = constructCacheKey(latitude, longitude, placeName, key);
        this.timeBasedCache.put(weatherDataKey + CURRENT_CONDITION_SUFFIX, currentConditionList, 15L, TimeUnit.MINUTES);
    }

    /**
     * Null or empty text is not stored.
     */
    private void putHourlyForecastInSharedPreferencesCache(String xmlString, double latitude, double longitude, String placeName, String key){
        if(xmlString != null && !xmlString.isEmpty()){
            String cacheKey = constructCacheKey(latitude, longitude, placeName, key);
            this.sharedPreferencesCache.put(cacheKey, xmlString, 15L, TimeUnit.MINUTES);
        }
    }

    /**
     * Stores the list for 15 minutes under the same key as the shared-preferences copy; the two
     * are separate stores, so the keys do not collide.
     */
    private void putHourlyForecastsInMemoryCache(ArrayList<WeatherForecast> forecasts, double latitude, double longitude, String placeName, String key){
        String cacheKey = constructCacheKey(latitude, longitude , placeName, key);
        this.timeBasedCache.put(cacheKey, forecasts, 15L, TimeUnit.MINUTES);
    }

    /**
     * A blank or missing percent leaves cloudsPercent null. A malformed one throws
     * NumberFormatException, which makes readProduct drop the whole time entry. Sets hasFullInfo,
     * as the temperature, fog, dew point and precipitation readers do.
     */
    private void readCloudiness(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "cloudiness");
        String percentStr = parser.getAttributeValue(null, "percent");
        if(percentStr != null && percentStr.trim().length() != 0) {
            weatherForecast.cloudsPercent = Double.parseDouble(percentStr);
        } else{
            weatherForecast.cloudsPercent = null;
        }

        weatherForecast.hasFullInfo = true;
        // nextTag must land on the matching end tag, so the element has to be empty apart from
        // whitespace, or require throws XmlPullParserException.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "cloudiness");
    }

    /**
     * Same pattern as readCloudiness, applied to the value attribute.
     */
    private void readDewpointTemperature(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "dewpointTemperature");
        String dewpointTemperature = parser.getAttributeValue(null, "value");
        if(dewpointTemperature != null && dewpointTemperature.trim().length() != 0) {
            weatherForecast.dewpointTemperature = Double.parseDouble(dewpointTemperature);
        }
        else{
            weatherForecast.dewpointTemperature = null;
        }

        weatherForecast.hasFullInfo = true;
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "dewpointTemperature");
    }

    /**
     * Same pattern as readCloudiness: blank or missing percent gives null, and the element sets
     * hasFullInfo.
     */
    private void readFog(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "fog");
        String percentStr = parser.getAttributeValue(null, "percent");
        if(percentStr != null && percentStr.trim().length() != 0) {
            weatherForecast.fogPercent = Double.parseDouble(percentStr);
        } else{
            weatherForecast.fogPercent = null;
        }

        weatherForecast.hasFullInfo = true;
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "fog");
    }

    /**
     * Unlike the optional readers, value is parsed without a blank check, so a missing or
     * non-numeric value throws. The unit may be null. Does not change hasFullInfo.
     */
    private void readHumidity(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "humidity");
        String humidityValue = parser.getAttributeValue(null, "value");
        weatherForecast.humidity = Double.parseDouble(humidityValue);
        weatherForecast.humidityUnit = parser.getAttributeValue(null, "unit");

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "humidity");
    }

    /**
     * Sends each child element of location to its reader and skips unknown ones; text and other
     * events are passed over. Each reader consumes its own end tag, so the loop stops at the
     * location end tag. Readers run in document order, so the last reader that sets hasFullInfo
     * decides it: a location whose last such child is symbol ends without full info.
     */
    private void readLocation(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "location");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "temperature":
                    readTemperature(parser, weatherForecast);
                    break;
                case "windDirection":
                    readWindDirection(parser, weatherForecast);
                    break;
                case "windSpeed":
                    readWindSpeed(parser, weatherForecast);
                    break;
                case "humidity":
                    readHumidity(parser, weatherForecast);
                    break;
                case "pressure":
                    readPressure(parser, weatherForecast);
                    break;
                case "cloudiness":
                    readCloudiness(parser, weatherForecast);
                    break;
                case "fog":
                    readFog(parser, weatherForecast);
                    break;
                case "dewpointTemperature":
                    readDewpointTemperature(parser, weatherForecast);
                    break;
                case "precipitation":
                    readPrecipitation(parser, weatherForecast);
                    break;
                case "symbol":
                    readSymbol(parser, weatherForecast);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
    }

    /**
     * value is required, as in readHumidity, and unit may be null. Sets hasFullInfo, so a symbol
     * element read later in the same location clears it again.
     */
    private void readPrecipitation(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "precipitation");
        String precipitationStr = parser.getAttributeValue(null, "value");
        weatherForecast.precipitation = Double.parseDouble(precipitationStr);
        weatherForecast.hasFullInfo = true;
        weatherForecast.precipitationUnit = parser.getAttributeValue(null, "unit");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "precipitation");
    }

    /**
     * An optional value becomes null when blank; the unit is stored as given and may be null.
     */
    private void readPressure(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "pressure");

        String pressureValue = parser.getAttributeValue(null, "value");
        if(pressureValue != null && pressureValue.trim().length() != 0){
            weatherForecast.pressureValue = Double.parseDouble(pressureValue);
        }
        else{
            weatherForecast.pressureValue = null;
        }

        weatherForecast.pressureUnit = parser.getAttributeValue(null, "unit");

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "pressure");
    }

    /**
     * Collects one WeatherForecast per time child of product, in document order, and skips other
     * children. depth is taken at the time start tag before reading, so that recovery can find
     * where the entry ends.
     */
    private void readProduct(XmlPullParser parser, ArrayList<WeatherForecast> dataList) throws IOException, XmlPullParserException, ParseException {

        parser.require(XmlPullParser.START_TAG, null, "product");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            int depth = parser.getDepth();
            //Starts by tag "time".
            try {
                if (name.equals("time")) {
                    dataList.add(readTimeWeatherForecast(parser));
                } else {
                    skip(parser);
                }
            }catch(NumberFormatException exception){
                exception.getMessage();
                skip(parser);
                while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                    parser.next();
                }
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing or non-integer number, which
     * drops the entry. Clearing hasFullInfo marks the entry as one carrying a symbol, which
     * isWeatherDataValid and the current-condition pair need right after the current full entry.
     * weatherConditions and description both come from this one number.
     */
    private void readSymbol(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "symbol");
        String symbolStr = parser.getAttributeValue(null, "number");
        weatherForecast.symbol = Integer.parseInt(symbolStr);
        weatherForecast.hasFullInfo = false;
        weatherForecast.weatherConditions = getWeatherCondition(weatherForecast.symbol);
        weatherForecast.description = getDescription(weatherForecast.symbol);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "symbol");
    }

    /**
     * Reads a temperature.
     */
    private void readTemperature(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "temperature");
        String temperature = parser.getAttributeValue(null, "value");
        // equalsIgnoreCase is called on the unit attribute, so it must be present. isCelsius is
        // true for celsius in any casing and false for every other unit.
        weatherForecast.isCelsius = parser.getAttributeValue(null, "unit").equalsIgnoreCase("celsius");
        // value is required; a non-numeric one throws NumberFormatException and drops the entry.
        weatherForecast.temperature = Double.parseDouble(temperature);
        weatherForecast.hasFullInfo = true;
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "temperature");
    }

    /**
     * Reads a "time" entity.
     */
    private WeatherForecast readTimeWeatherForecast(XmlPullParser parser)
            throws IOException, XmlPullParserException, ParseException {
        // from and to are converted as ISO 8601 before any child is read; a bad date throws
        // ParseException, which fails the whole parse.
        WeatherForecast weatherForecast = new YrNoForecastXmlParser.WeatherForecast();
        parser.require(XmlPullParser.START_TAG, null, "time");
        String from = parser.getAttributeValue(null, "from");
        weatherForecast.from = this.dateTimeUtil.convertToTime2Iso8601(from);
        String to = parser.getAttributeValue(null, "to");
        weatherForecast.to = this.dateTimeUtil.convertToTime2Iso8601(to);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only location children are read; a second location in the same time element
            // overwrites the fields set by the first.
            if (name.equals("location")) {
                readLocation(parser, weatherForecast);
            } else {
                skip(parser);
            }
        }
        return weatherForecast;
    }

    /**
     * The root must be weatherdata. The entries of every product child go into one list, so
     * several products are joined in document order.
     */
    private ArrayList<WeatherForecast> readWeatherData(XmlPullParser parser) throws IOException, XmlPullParserException, ParseException {
        ArrayList<WeatherForecast> dataList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "weatherdata");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by product tag.
            if (name.equals("product")) {
                readProduct(parser, dataList);
            } else {
                skip(parser);
            }
        }
        return dataList;
    }

    /**
     * deg is optional and left null when blank; name is stored as given and may be null.
     */
    private void readWindDirection(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "windDirection");
        String degreeStr = parser.getAttributeValue(null, "deg");
        if(degreeStr != null && degreeStr.trim().length() != 0) {
            weatherForecast.windDirectionDeg = Double.parseDouble(degreeStr);
        } else{
            weatherForecast.windDirectionDeg = null;
        }

        weatherForecast.windDirection = parser.getAttributeValue(null, "name");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "windDirection");
    }

    /**
     * Speed comes from the mps attribute and is required.
     */
    private void readWindSpeed(XmlPullParser parser, WeatherForecast weatherForecast) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "windSpeed");
        String windSpeed = parser.getAttributeValue(null, "mps");
        weatherForecast.windSpeed = Double.parseDouble(windSpeed);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "windSpeed");
    }

    /**
     * Returns the current-condition pair from the memory cache when present, otherwise rebuilt
     * from the hourly list, which may mean an HTTP request. Only a non-empty result is cached, so
     * an empty one is computed again on the next call.
     */
    public ArrayList<WeatherForecast>getCurrentWeatherCondition(double latitude, double longitude, String placeName, String key){

        ArrayList<WeatherForecast> currentConditionList = getCurrentConditionFromMemoryCache(latitude, longitude, placeName, key);
        if(currentConditionList != null){
            return currentConditionList;
        }

        currentConditionList = getCurrentWeatherConditionFromHourlyForecasts(latitude,longitude, placeName, key);
        if(currentConditionList != null && !currentConditionList.isEmpty()) {
            putCurrentConditionInMemoryCache(currentConditionList, latitude, longitude, placeName, key);
        }
        return currentConditionList;
    }

    /**
     * Get the weatherForecastList with some information missed.
     */
    public ArrayList<WeatherForecast>getHourlyForecastConditions(double latitude, double longitude, Double altitude, String placeName, String key){

       // A memory hit is returned without checking it against the present hour; it lives at most
       // 15 minutes.
       ArrayList<WeatherForecast> weatherForecasts = getForecastConditionsFromMemory(latitude, longitude, placeName, key);
        if(weatherForecasts != null){
            return weatherForecasts;
        }

        //Try to load the xml, from the shared preferences cache.
        String xmlString = getHourlyForecastFromSharedPreferences(latitude, longitude, placeName, key);
        // Stored XML is parsed again and used only if it still passes the validity rule for the
        // present hour. A parse error here throws ModelErrorException instead of falling back to
        // the network.
        if(xmlString != null && !xmlString.trim().isEmpty()){
            weatherForecasts = parseWeatherXml(xmlString);
            if(isWeatherDataValid(weatherForecasts)){
                return weatherForecasts;
            }
        }

        // Altitude affects only the URL, not the cache key.
        String fullUrl = constructUrl(latitude, longitude, altitude);

        //Send analytics before calling the service.
        this.appTracker.sendActionService("YrNoForecastXmlParser", "YrNoGetWeatherData");

        // A failure of the event logger is swallowed so that it cannot stop the request.
        try {
            this.logger.logEvent("calledYrNoService");
        }
        catch(Exception exception){
        }

        // The reader is closed in the finally block even when conversion throws.
        InputStreamReader inputStreamReader = this.httpConnectionUtil.getHttpInputStreamResponse(fullUrl);
        try {
            xmlString = this.inputStreamConverter.convertToString(inputStreamReader);
        } finally {
            closeStream(inputStreamReader);
        }

        // Both caches are written only when the fetched data passes the validity rule, and the XML
        // and the parsed list share one key.
        if(xmlString != null && !xmlString.isEmpty()) {
            weatherForecasts = parseWeatherXml(xmlString);

            if (isWeatherDataValid(weatherForecasts)) {
                putHourlyForecastInSharedPreferencesCache(xmlString, latitude, longitude, placeName, key);
                putHourlyForecastsInMemoryCache(weatherForecasts, latitude, longitude, placeName, key);
                return weatherForecasts;
            }
        }

        // Null means no usable data from any source; getCurrentWeatherConditionFromHourlyForecasts
        // turns it into an empty list.
        return null;
    }

    /**
     * Only full entries from the current hour to the end of today take part. Example: at 14:25,
     * entries starting from 14:00 to 23:00 count. With no data or no match, -Double.MAX_VALUE is
     * returned unchanged.
     */
    double getMaxTemperatureForCurrentDay(double latitude, double longitude, Double altitude, String placeName, String key){
        ArrayList<WeatherForecast> weatherForecasts = getHourlyForecastConditions(latitude, longitude, altitude, placeName, key);
        // -Double.MAX_VALUE is used rather than Double.MIN_VALUE, which is the smallest positive
        // double, so any real temperature, even a negative one, replaces it.
        double maxTemperature = -Double.MAX_VALUE;

        if(weatherForecasts != null && !weatherForecasts.isEmpty()) {
            Time2 now = getNowWithMinuteAndSecondZero();
            for (WeatherForecast weatherForecast : weatherForecasts) {
                // Entries without full info are skipped, since their temperature may never have
                // been read and would then be 0.
                if (weatherForecast.hasFullInfo) {
                    if (weatherForecast.from.isInTheSameDayWith(now)
                            && weatherForecast.from.isAfterOrEqual(now)) {
                        if(maxTemperature < weatherForecast.temperature){
                            maxTemperature = weatherForecast.temperature;
                        }
                    }
                }
            }

        }
        return maxTemperature;
    }

    /**
     * Mirrors getMaxTemperatureForCurrentDay with the opposite comparison, returning
     * Double.MAX_VALUE unchanged when nothing matches. Example at 14:25 with full entries today at
     * 13:00 (5.0), 15:00 (8.0) and 16:00 (6.5): 13:00 is before 14:00 and ignored, so the result
     * is 6.5.
     */
    double getMinTemperatureForCurrentDay(double latitude, double longitude, Double altitude, String placeName, String key){
        ArrayList<WeatherForecast> weatherForecasts = getHourlyForecastConditions(latitude, longitude, altitude, placeName, key);
        double minTemperature = Double.MAX_VALUE;

        if(weatherForecasts != null && !weatherForecasts.isEmpty()) {
            Time2 now = getNowWithMinuteAndSecondZero();
            for (WeatherForecast weatherForecast : weatherForecasts) {
                if (weatherForecast.hasFullInfo) {
                    if (weatherForecast.from.isInTheSameDayWith(now) && weatherForecast.from.isAfterOrEqual(now)) {
                        if (minTemperature > weatherForecast.temperature) {
                            minTemperature = weatherForecast.temperature;
                        }
                    }
                }
            }

        }
        return minTemperature;
    }

    /**
     * Mutable holder filled field by field by the reader methods. Boxed Double fields stay null
     * when their attribute is blank or missing, while primitive fields keep 0 or false when their
     * element is absent. weatherConditions and description stay null for entries without a symbol
     * element.
     */
    public static class WeatherForecast {
        public WeatherConditions weatherConditions;
        /**
         * Compared with the truncated current hour to pick the current entry and the entries for
         * today's temperatures.
         */
        public Time2 from;
        public Time2 to;
        public double temperature;
        public double precipitation;
        public double windSpeed;
        public String windDirection;
        public Double windDirectionDeg;
        /**
         * Raw number from the symbol element, before the reduction by 100 that the mapping methods
         * apply.
         */
        public int symbol;
        public String description;
        public double humidity;
        public String humidityUnit;
        public Double cloudsPercent;
        /**
         * True only when the temperature unit was celsius in any casing.
         */
        public boolean isCelsius;
        public Double dewpointTemperature;
        public String precipitationUnit;
        public String pressureUnit;
        public Double pressureValue;
        /**
         * Set true by the temperature, precipitation, cloudiness, fog and dew point readers and
         * false by readSymbol, so it reflects whichever of them came last in the location element.
         */
        public boolean hasFullInfo;
        public Double fogPercent;
    }
}
