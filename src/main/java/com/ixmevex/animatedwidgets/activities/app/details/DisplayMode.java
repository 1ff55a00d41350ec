/*
 * Integer constants; FIRST doubles as the native ad loader's id.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

public final class DisplayMode {
    public static final int FIRST = 1;
    public static final int SECOND = 2;


    protected DisplayMode() {

    }
}
