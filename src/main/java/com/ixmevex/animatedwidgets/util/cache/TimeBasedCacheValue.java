/*
 * Wraps a cached value with the absolute time it expires, built either from a duration in seconds
 * from now or from a given time. Equality and hashing combine value and expiry, and the expiry
 * checks defer to Time2.
 */
package com.ixmevex.animatedwidgets.util.cache;

import com.ixmevex.animatedwidgets.util.Time2;

public class TimeBasedCacheValue<V> {

    private final Time2 expirationTime;
    private final V value;

    /**
     * Expiry is fixed at construction; for example, 30 gives now plus 30 seconds.
     */
    public TimeBasedCacheValue(V value, int durationInSeconds) {
        this.expirationTime = Time2.now().plusSeconds(durationInSeconds);
        this.value = value;
    }

    public TimeBasedCacheValue(V value, Time2 expirationTime) {
        this.expirationTime = expirationTime;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeBasedCacheValue that = (TimeBasedCacheValue) o;

        if (!expirationTime.equals(that.expirationTime)) return false;
        return value.equals(that.value);

    }

    public Time2 getExpirationTime() {
        return expirationTime;
    }

    public V getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = expirationTime.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    public boolean isExpired(){
        return expirationTime.isInThePast();
    }

    /**
     * Used to pick the entry that expires first.
     */
    public boolean isExpiringBefore(TimeBasedCacheValue otherValue){
        return getExpirationTime().isBefore(otherValue.getExpirationTime());
    }
}
