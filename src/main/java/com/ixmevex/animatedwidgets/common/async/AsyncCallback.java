package com.ixmevex.animatedwidgets.common.async;

/**
 * Used to notify to the clients when a background async operation has finished.
 *
 * @param <T> The generic type of the object used by this callback.
 */
public interface AsyncCallback<T> {
    /**
     * Callback method invoked when result a async operation has been successful.
     * @param object The type of the object used by this callback.
     */
    void onSuccess(T object);

    /**
     * Callback method invoked when result a async operation has not been successful.
     * @param exception The exception to notify.
     */
    void onError(Exception exception);
}
