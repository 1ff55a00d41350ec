package com.ixmevex.animatedwidgets.util;

import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for handling json fields.
 */
public class JsonUtil {

    /**
     * Create a {@link Time} from the time value in milliseconds specified by {@code key}. If the
     * key is null (i.e the json object does not contains a value associated with {@code key}) then
     * null is returned. This method is opposite to {@code putTime}.
     *
     * @param key            the value of the time value.
     * @param jsonObject this json object will be searched for {@code key}.
     * @return a {@link Time} from the time value in milliseconds specified by {@code key} from
     * {@code jsonObject}.
     */
    public static Time getTimeField(final String key, final JSONObject jsonObject)
            throws JSONException {
        Time res = new Time();

        // isNull is true both for a missing key and for a JSON null; both give null.
        if (!jsonObject.isNull(key)) {
            // getLong throws JSONException when the value cannot be read as a long. The value is
            // epoch milliseconds.
            long time = jsonObject.getLong(key);
            res.set(time);
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Create a {@link Time} from the time value in seconds specified by {@code key} from.
     * If the key is null (i.e the json object does not contains a value associated with
     * {@code key}) then null is returned.
     *
     * @param key            the value of the time value.
     * @param jsonObject this json object will be searched for {@code key}.
     * @return a {@link Time} from the time value in seconds specified by {@code key} from
     * {@code jsonObject}.
     */
    public static Time getTimeFieldSeconds(final String key,
                                           final JSONObject jsonObject)
            throws JSONException {
        Time res = new Time();
        if (!jsonObject.isNull(key)) {
            final long timeInSeconds = jsonObject.getLong(key);
            // For example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
            final long timeInMilliseconds = timeInSeconds * 1000L;
            res.set(timeInMilliseconds);
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Get the double value associated with a key. If the key is missing or null, null is
     * returned; if the value is not numeric, NaN is returned.
     *
     * @param key            access the double value contained by this key.
     * @param jsonObject this json will be search for {@code key}.
     * @return the double value or null.
     */
    public static Double optDouble(final String key,
                                   final JSONObject jsonObject) {

        Double res = null;

        if (!jsonObject.isNull(key)) {
            // A non-numeric value gives NaN rather than an exception.
            res = jsonObject.optDouble(key);
        }

        return res;
    }

    /**
     * Gets the int value associated with a key. If the key is missing or null,
     * <code>null</code> is returned; if the value is not numeric, 0 is returned.
     *
     * @param key            access an integer value contained by this key.
     * @param jsonObject this json object will be used for searching {@code key}
     * @return an integer value contained by this key, or
     * <code>null</code> if the key is missing or null.
     */
    public static Integer optInteger(final String key,
                                     final JSONObject jsonObject) {
        Integer res = null;
        if (!jsonObject.isNull(key)) {
            // A non-numeric value gives 0, which cannot be told apart from a stored 0.
            res = jsonObject.optInt(key);
        }
        return res;
    }

    /**
     * Store the time in milliseconds for the specified {@code time} instance using {@code key} and
     * {@code jObj}. If the time instance is null nothing will be put into the {@code jObj}
     * json.
     *
     * @param key current value will be received using this key.
     * @param time the time value.
     * @param jObj   the json object containing the time value.
     */
    public static void putTime(final String key,
                               final Time time,
                               final JSONObject jObj) throws JSONException {
        // With a null time the key stays absent, so getTimeField reads it back as null.
        if(time == null) {
            return;
        }

        // The value is stored in milliseconds, matching getTimeField, not getTimeFieldSeconds.
        jObj.put(key, time.toMillis(false));
    }
}
