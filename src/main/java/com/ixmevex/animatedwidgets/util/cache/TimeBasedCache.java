/*
 * Contract for string-keyed caches whose entries expire after a duration or at a given time.
 */
package com.ixmevex.animatedwidgets.util.cache;

import com.ixmevex.animatedwidgets.util.Time2;

import java.util.concurrent.TimeUnit;

public interface TimeBasedCache<V> {
    void destroy();
    V get(String key);
    void put(String key, V value, long cacheDuration, TimeUnit timeUnit);
    void put(String key, V value, Time2 expirationTime);
    void remove(String key);
}
