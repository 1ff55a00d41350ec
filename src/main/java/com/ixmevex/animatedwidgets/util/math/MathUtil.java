package com.ixmevex.animatedwidgets.util.math;

/**
 * Math helpers.
 */
public class MathUtil {

    /**
     * Clamps value into [min, max].
     */
    public static float constrain(final float min, final float max, final float value) {
        return Math.max(min, Math.min(max, value));
    }
}
