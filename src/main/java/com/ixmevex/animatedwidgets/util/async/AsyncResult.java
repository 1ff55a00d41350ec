package com.ixmevex.animatedwidgets.util.async;

import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
* Encapsulates the result of an asynchronous operation and allows to know if the operation has failed or not (success)
* with the corresponding exception if the operation fails.
**/
public class AsyncResult<R> {
    private final static String TAG = "AsyncResult";
    private final R result;
    private final Exception exception;

    private AsyncResult(Exception exception) {
        this.result = null;
        this.exception = exception;
    }

    private AsyncResult(R result) {
        this.result = result;
        this.exception = null;
    }

    /**
     * Accepts any combination. hasFailed looks only at exception, so a result paired with an
     * exception still counts as failed.
     */
    public AsyncResult(R result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The exception must be non-null; otherwise hasFailed would report success.
     */
    public static <R> AsyncResult<R> createFailureResult(Exception exception) {
        Validator.validateNotNull(exception);
        return new AsyncResult<R>(exception);
    }

    /**
     * A null result is allowed and still counts as success.
     */
    public static <R> AsyncResult<R> createSuccessResult(R result){
        return new AsyncResult<R>(result);
    }

    public Exception getException() {
        return exception;
    }

    public R getResult() {
        return result;
    }

    public boolean hasFailed() {
        return exception != null;
    }
}
