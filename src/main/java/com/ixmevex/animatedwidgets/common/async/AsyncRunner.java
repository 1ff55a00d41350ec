package com.ixmevex.animatedwidgets.common.async;

import android.support.annotation.NonNull;

/**
 * Interface for async task runners.
 *
 * @param <Result> The result of the operation.
 * @param <Params> The type of the object used by the async task to do parameterized operations.
 */
public interface AsyncRunner<Result, Params> {

    /**
     * Runs the operation asynchronously.
     * @param callback The callback to handle the async operation events.
     * @param params  The object used by the method to do parameterized operations.
     */
    void executeAsync(@NonNull AsyncCallback<Result> callback, Params... params);
}
