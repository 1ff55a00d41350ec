package com.ixmevex.animatedwidgets.services;

/**
 * Lock shared by the purchase checker services so that only one check runs at a time.
 */
final class ServiceLock {
    /**
     * Held for the whole setup, query and dispose of each check.
     */
    public static final Object LOCK = new Object();
}
