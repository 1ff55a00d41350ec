package com.ixmevex.animatedwidgets.model.repositories.util;

import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.exceptions.IoException;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * This is a cache which stores data in memory and shared preferences.
 * Take into consideration that if we are using getMemoryValue and getSharedPreferencesValue methods for the same
 * element, we may get different values if the element has expired in memory but it is still available on shared
 * preferences.
 * </p>
 */
public class MemoryAndSharedPreferencesCache {

    private final static String TAG = MemoryAndSharedPreferencesCache.class.getSimpleName();

    private final TimeBasedCache<Object> timeBasedCache;
    private final SharedPreferencesCache appSharedPreferencesCache;
    private final InputStreamConverter inputStreamConverter;

    /**
     * Both stores use the same key. Memory holds the object, shared preferences hold its string
     * form, and each store has its own expiry.
     */
    public MemoryAndSharedPreferencesCache(
            SharedPreferencesCache appSharedPreferencesCache,
            TimeBasedCache<Object> timeBasedCache,
            InputStreamConverter inputStreamConverter) {
        Validator.validateNotNull(appSharedPreferencesCache);
        Validator.validateNotNull(timeBasedCache);
        Validator.validateNotNull(inputStreamConverter);
        this.appSharedPreferencesCache = appSharedPreferencesCache;
        this.timeBasedCache = timeBasedCache;
        this.inputStreamConverter = inputStreamConverter;
    }

    /**
     * Gets a value from the timeBasedCache.
     *
     * @param key key of the object to get.
     * @return The value from the timeBasedCache. Returns null if there is no value available.
     */
    public Object getMemoryValue(String key) {
        Validator.validateNotNullOrEmpty(key);
        Object theMemoryValue = null;
        // Expiry is left to the time-based cache; null means absent or expired.
        Object value = this.timeBasedCache.get(key);
        if (value != null) {
            theMemoryValue = value;
        }
        return theMemoryValue;
    }

    /**
     * Gets a value from the shared preferences cache.
     *
     * @param key key of the object to get.
     * @return The value from the shared preferences cache. Returns null if there is no value available.
     */
    public String getSharedPreferencesValue(String key) {
        Validator.validateNotNullOrEmpty(key);
        String theSharedPreferencesValue = null;
        String value = this.appSharedPreferencesCache.get(key);
        if (value != null) {
            theSharedPreferencesValue = value;
        }

        return theSharedPreferencesValue;
    }

    /**
     * Put a value into the caches.
     *
     * @param key                 key of the element to put.
     * @param value               value to put.
     * @param sharedPrefsValue    shared preferences value to put.
     * @param memoryExpiration    timeBasedCache time duration.
     * @param unit                the time unit of the timeBasedCache time duration.
     * @param sharedPrefsTimeout  shared preferences time duration.
     * @param sharedPrefsTimeUnit the time unit of the shared preferences time duration.
     */
    public void put(String key, Object value, String sharedPrefsValue, long memoryExpiration, TimeUnit unit, long sharedPrefsTimeout, TimeUnit sharedPrefsTimeUnit) {
        Validator.validateNotNullOrEmpty(key);
        Validator.validateNotNull(sharedPrefsValue);
        // These arguments are primitive longs, boxed for the call, so these two checks always
        // pass.
        Validator.validateNotNull(memoryExpiration);
        Validator.validateNotNull(sharedPrefsTimeout);
        Validator.validateNotNull(value);
        put(
                key,
                value,
                sharedPrefsValue,
                Time2.now().plusSeconds((int) unit.toSeconds(memoryExpiration)),
                Time2.now().plusSeconds((int) sharedPrefsTimeUnit.toSeconds(sharedPrefsTimeout)));
    }

    /**
     * Put a value into the caches.
     *
     * @param key                    key of the element to put.
     * @param value                  value to put.
     * @param sharedPreferencesValue expression to store.
     * @param memoryExpiration       timeBasedCache time duration.
     * @param unit                   the time unit of the timeBasedCache time duration.
     * @param sharedPreferencesExp   shared preferences expiration date.
     */
    public void put(String key, Object value, String sharedPreferencesValue, long memoryExpiration, TimeUnit unit, Time2 sharedPreferencesExp) {
        Validator.validateNotNullOrEmpty(key);
        Validator.validateNotNull(sharedPreferencesValue);
        Validator.validateNotNull(memoryExpiration);
        Validator.validateNotNull(sharedPreferencesExp);
        Validator.validateNotNull(value);
        put(
                key,
                value,
                sharedPreferencesValue,
                Time2.now().plusSeconds((int) unit.toSeconds(memoryExpiration)),
                sharedPreferencesExp);
    }

    /**
     * Put a value into the caches.
     *
     * @param key                    key of the element to put.
     * @param value                  value to put.
     * @param sharedPreferencesValue expression to store.
     * @param memoryExpiration       timeBasedCache time stamp for expiration.
     * @param sharedPreferencesExp   shared preferences expiration date.
     */
    public void put(String key, Object value, String sharedPreferencesValue, Time2 memoryExpiration, Time2 sharedPreferencesExp) {
        Validator.validateNotNullOrEmpty(key);
        Validator.validateNotNull(sharedPreferencesValue);
        Validator.validateNotNull(memoryExpiration);
        Validator.validateNotNull(sharedPreferencesExp);
        Validator.validateNotNull(value);

        //the value is put in memory first and then in the shared preferences
        try {
            // If the shared preferences put throws IoException, the memory entry stays. The two
            // stores then disagree until that entry expires.
            this.timeBasedCache.put(key, value, memoryExpiration);
            this.appSharedPreferencesCache.put(key, sharedPreferencesValue, sharedPreferencesExp);
        } catch (IoException e) {
            //a failed put is ignored
            e.getMessage();
        }
    }
}
