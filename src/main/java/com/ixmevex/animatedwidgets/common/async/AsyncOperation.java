/*
 * Runs a subclass's execute on an AsyncTask background thread. The value or thrown exception is
 * wrapped in an AsyncResult and delivered on the main thread to the callback's onSuccess or
 * onError. A null callback skips delivery. Each executeAsync builds a new task, since an AsyncTask
 * can run only once.
 */
package com.ixmevex.animatedwidgets.common.async;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.async.AsyncResult;

public abstract class AsyncOperation<Result, Params> implements AsyncRunner<Result, Params> {

    protected abstract Result execute(Params... params);

    @Override
    public void executeAsync(@Nullable AsyncCallback<Result> callback, Params... parameters) {
        final AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner(callback);
        asyncTaskRunner.execute(parameters);
    }

    final class AsyncTaskRunner extends AsyncTask<Params, Void, AsyncResult<Result>> {

        private final AsyncCallback<Result> callback;

        private AsyncTaskRunner(AsyncCallback<Result> callback) {
            this.callback = callback;

        }

        @Override
        protected final AsyncResult<Result> doInBackground(Params... params) {
            // Catching here routes any exception to onError instead of letting it escape the
            // background thread.
            try {
                Result result = AsyncOperation.this.execute(params);
                return new AsyncResult<>(result, null);
            } catch (Exception exception) {
                return new AsyncResult<>(null, exception);
            }
        }

        @Override
        protected final void onPostExecute(AsyncResult<Result> result) {
            super.onPostExecute(result);
            // With no callback the result is simply discarded.
            if (callback == null) {
                return;
            }
            if (result.hasFailed()) {
                callback.onError(result.getException());
            } else {
                callback.onSuccess(result.getResult());
            }
        }
    }

}
