/*
 * Fetches today's sunrise and sunset for a location and turns the XML reply into a SunInfo.
 * getTodaySunInfo looks first in the in-memory time-based cache, then in the shared-preferences
 * cache that holds raw XML text, and only when both miss does it call the web service for today's
 * date. A freshly downloaded non-blank reply is stored as raw text until end of day. Every parsed
 * result, from whichever source, is kept in memory for up to three hours but never past end of
 * day. Parsing walks astrodata, then time, then location, then sun, each step descending into the
 * first matching child.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.util.Xml;

import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.XmlPullParserBase;
import com.ixmevex.animatedwidgets.util.analytics.AppTracker;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends XmlPullParserBase so the element walk can use its inherited skip helper for children it
 * does not need.
 */
public class YrNoSunRiseXmlParser extends XmlPullParserBase {
    private static final String TAG = "YrNoSunRiseXmlParser";
    /**
     * Format string filled by constructUrl with latitude, longitude and a year-month-day date, in
     * that order; the query parameters are separated by semicolons.
     */
    private static final String URL = "https://api.met.no/weatherapi/sunrise/1.1/?lat=%s;lon=%s;date=%s";
    /**
     * Appended to every cache key so these entries carry their own tag in caches that the factory
     * also hands to the forecast parser.
     */
    private static final String YR_NO_SUN_RISE_SUFFIX = "YrNoSunRiseSuffix";
    private final SharedPreferencesCache sharedPreferencesCache;
    private final InputStreamConverter inputStreamConverter;
    private final TimeBasedCache<Object> timeBasedCache;
    private final AppTracker appTracker;
    private HttpConnectionUtil httpConnectionUtil;
    private DateTimeUtil dateTimeUtil;

    public YrNoSunRiseXmlParser(
            HttpConnectionUtil httpConnectionUtil,
            DateTimeUtil dateTimeUtil,
            SharedPreferencesCache sharedPreferencesCache,
            TimeBasedCache<Object> timeBasedCache,
            InputStreamConverter inputStreamConverter,
            AppTracker appTracker) {
        super();
        Validator.validateNotNull(httpConnectionUtil);
        Validator.validateNotNull(dateTimeUtil);
        Validator.validateNotNull(sharedPreferencesCache);
        Validator.validateNotNull(timeBasedCache);
        Validator.validateNotNull(appTracker);
        Validator.validateNotNull(inputStreamConverter);
        this.httpConnectionUtil = httpConnectionUtil;
        this.dateTimeUtil = dateTimeUtil;
        this.sharedPreferencesCache = sharedPreferencesCache;
        this.timeBasedCache = timeBasedCache;
        this.appTracker = appTracker;
        this.inputStreamConverter = inputStreamConverter;
    }

    /**
     * Closes the response reader after conversion. A close failure is caught and not rethrown, so
     * when called from a finally block it cannot replace an exception already thrown by the
     * conversion.
     */
    private void closeStream(final InputStreamReader inputStreamResponse) {
        if (inputStreamResponse != null) {
            try {
                inputStreamResponse.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Builds the one key used by both caches. A blank city, including whitespace only, switches to
     * coordinates and ignores the country: lat 59.91, lon 10.75 gives
     * "59.91_10.75_YrNoSunRiseSuffix". City "Oslo" with country "NO" gives
     * "Oslo_NO_YrNoSunRiseSuffix", and a blank country gives "Oslo_YrNoSunRiseSuffix". The date is
     * not part of the key; both caches expire their entries by end of day instead.
     */
    private String constructCacheKey(
            final double latitude,
            final double longitude,
            String city,
            final String country) {
        if (city == null || city.trim().length() <= 0) {
            city = String.valueOf(latitude) + "_" + String.valueOf(longitude);
        } else {
            if (country != null && country.trim().length() > 0) {
                city += "_" + country;
            }
        }
        city += "_" + YR_NO_SUN_RISE_SUFFIX;
        return city;
    }

    /**
     * Asks for the current date as formatted by convertToYmd, which is why a result stored under a
     * date-free key is only valid for the day it was fetched.
     */
    private String constructUrl(final double latitude, final double longitude) {
        final Time2 now = Time2.now();
        final String ymd = this.dateTimeUtil.convertToYmd(now);
        return String.format(URL, latitude, longitude, ymd);
    }

    /**
     * Returns the parsed SunInfo held in memory, or null on a miss. The cast relies on entries
     * under these keys being SunInfo, as putInMemoryCache stores them.
     */
    private SunInfo getMemoryCacheSunInfo(
            final double latitude,
            final double longitude,
            String city,
            final String country) {
        SunInfo sunInfo = null;
        final String key = this.constructCacheKey(latitude, longitude, city, country);
        sunInfo = (SunInfo) this.timeBasedCache.get(key);
        return sunInfo;
    }

    /**
     * Returns the raw XML text saved by putInSharedPreferencesCache, still unparsed; the caller
     * treats null or blank as a miss.
     */
    private String getSharedPreferencesSunInfo(
            final double latitude,
            final double longitude,
            final String city,
            final String country) {
        String sunInfo;
        final String key = this.constructCacheKey(latitude, longitude, city, country);
        sunInfo = this.sharedPreferencesCache.get(key);
        return sunInfo;
    }

    /**
     * Parses a whole XML document held in a string with namespace processing off, so tags match by
     * plain name. nextTag moves to the root start tag that readAstroData requires. Parser and I/O
     * errors are rethrown as ModelErrorException with the cause kept.
     */
    private SunInfo parseAstrodata(final String sunInfo) {
        try {
            final StringReader reader = new StringReader(sunInfo);
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            parser.nextTag();
            final SunInfo result = this.readAstroData(parser);
            return result;
        } catch (XmlPullParserException | IOException e) {
            throw new ModelErrorException("The xml response is invalid.", e);
        }
    }

    /**
     * Memory entries live 10800 seconds (three hours), cut short at end of day so a previous day's
     * times are not served. At 10:00 the entry expires at 13:00. At 22:30 three hours later falls
     * on the next day, so the entry expires at the end of today instead.
     */
    private void putInMemoryCache(
            final SunInfo sunInfo,
            final double latitude,
            final double longitude,
            final String city,
            final String country,
            final boolean wasFetchedFromNetwork) {
        final String key = this.constructCacheKey(latitude, longitude, city, country);


        Time2 expirationTime;
        final Time2 now = Time2.now();
        final Time2 in3Hours = now.plusSeconds(10800);
        if (in3Hours.isToday()) {
            expirationTime = in3Hours;
        } else {
            expirationTime = now.endOfDay();
        }

        this.timeBasedCache.put(key, sunInfo, expirationTime);
    }

    /**
     * Stores the raw reply rather than the parsed object, so it is parsed again after a memory
     * miss. It expires at the end of today whatever the fetch time.
     */
    private void putInSharedPreferencesCache(
            final String sunInfoResponse,
            final double latitude,
            final double longitude,
            final String city,
            final String country) {
        final String key = this.constructCacheKey(latitude, longitude, city, country);

        final Time2 now = Time2.now();
        final Time2 endOfDay = now.endOfDay();
        this.sharedPreferencesCache.put(key, sunInfoResponse, endOfDay);
    }

    /**
     * Requires the current event to be the astrodata start tag, then scans its direct children and
     * returns the result of the first time element. Text and other non-start events are passed
     * over by continue. Reaching astrodata's end tag without a time child throws
     * ModelErrorException.
     */
    private SunInfo readAstroData(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "astrodata");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tagName = parser.getName();
            if (tagName.equals("time")) {
                return this.readTime(parser);
            }

            // Any other child element is passed to the inherited skip helper before the loop reads
            // on.
            this.skip(parser);
        }

        throw new ModelErrorException("Could not find the sunrise sunset data.");
    }

    /**
     * Same scan one level down: the first sun child of location decides the result, and a location
     * without one throws.
     */
    private SunInfo readLocation(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "location");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tagName = parser.getName();
            if (tagName.equals("sun")) {
                return this.readSun(parser);
            } else {
                this.skip(parser);
            }
        }
        throw new ModelErrorException("Could not find the sunrise sunset data.");
    }

    /**
     * Reads the rise and set attributes of sun and converts each from ISO 8601 text via
     * DateTimeUtil. If either attribute is missing, both values are replaced, so the result always
     * holds a matching pair.
     */
    private SunInfo readSun(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "sun");
        final String strSunrise = parser.getAttributeValue(null, "rise");
        final String strSunset = parser.getAttributeValue(null, "set");
        final SunInfo result = new SunInfo();
        if (strSunrise != null && strSunset != null) {
            result.sunrise = this.dateTimeUtil.convertToTimeIso8601(strSunrise);
            result.sunset = this.dateTimeUtil.convertToTimeIso8601(strSunset);
        } else {
            // Default to sunrise at 8:00 and sunset at 20:00 of the current day
            final Time2 now = Time2.now();
            result.sunrise = Time2
                    .of(now.getYear(),
                            now.getMonth(),
                            now.getDayOfMonth(),
                            8,
                            0,
                            0).toAndroidTime();
            result.sunset = Time2
                    .of(now.getYear(),
                            now.getMonth(),
                            now.getDayOfMonth(),
                            20,
                            0,
                            0).toAndroidTime();
        }
        // Advances past the sun element. The callers return at once, so the rest of the document
        // is never read.
        parser.nextTag();
        return result;
    }

    /**
     * Same scan for the first location child of time.
     */
    private SunInfo readTime(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "time");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tagName = parser.getName();
            if (tagName.equals("location")) {
                return this.readLocation(parser);
            } else {
                this.skip(parser);
            }
        }

        throw new ModelErrorException("Could not find the sunrise sunset data.");
    }

    /**
     * Returns today's sun times from memory, then stored XML, then the network. A memory hit
     * returns at once without touching the other two sources. There is no catch here, so download,
     * conversion and parse failures propagate to the caller.
     */
    public SunInfo getTodaySunInfo(
            final double latitude,
            final double longitude,
            final String city,
            final String country) {
        boolean fetchedFromNetwork = false;
        String sunInfo;
        final SunInfo memoryCacheResult = this.getMemoryCacheSunInfo(latitude, longitude, city, country);
        if (memoryCacheResult != null) {
            return memoryCacheResult;
        }

        sunInfo = this.getSharedPreferencesSunInfo(latitude, longitude, city, country);

        // Blank stored text counts as a miss. Only then are the download and the analytics action
        // made.
        if (sunInfo == null || sunInfo.trim().isEmpty()) {
            fetchedFromNetwork = true;
            final String url = this.constructUrl(latitude, longitude);
            this.appTracker.sendActionService(TAG, "YrNoGetSunInfo");
            final InputStreamReader inputStreamResponse = this.httpConnectionUtil.getHttpInputStreamResponse(url);
            // The finally block closes the reader even when conversion throws.
            try {
                sunInfo = this.inputStreamConverter.convertToString(inputStreamResponse);
            } finally {
                this.closeStream(inputStreamResponse);
            }

            // Only a non-blank reply is persisted, so an empty download is not kept as the entry
            // for the rest of the day.
            if (sunInfo != null && !sunInfo.trim().isEmpty()) {
                this.putInSharedPreferencesCache(sunInfo, latitude, longitude, city, country);
            }
        }

        // Stored and downloaded text go through the same parse. The result is then cached in
        // memory, so later calls within its lifetime skip parsing.
        final SunInfo result = this.parseAstrodata(sunInfo);
        this.putInMemoryCache(result, latitude, longitude, city, country, fetchedFromNetwork);
        return result;
    }
}
