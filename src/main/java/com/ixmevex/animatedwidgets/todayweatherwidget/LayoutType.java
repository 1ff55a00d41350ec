/*
 * Names layout kinds, each tied to a fixed integer code.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * Layout types keys.
 */

public enum LayoutType {
    NoLayout(0),
    Translate(1),
    Rotate(2),
    ScaleTranslate(3),
    ScaleRotate(4);

    private int value;

    LayoutType(int value) {
        this.value = value;
    }

    /**
     * Gives the code as decimal text instead of the constant name, e.g. ScaleRotate yields "4".
     */
    @Override
    public final String toString() {
        return Integer.toString(this.value);
    }
}
