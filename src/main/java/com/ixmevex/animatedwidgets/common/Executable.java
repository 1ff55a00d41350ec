package com.ixmevex.animatedwidgets.common;

/**
 * Executable interface definition.
 * Implementations of this interface should make some operation when
 * the method "execute" is called.
 */
public interface Executable {

    /**
     * Runs the operation; it returns nothing and declares no checked exception.
     */
    void execute();
}
