/*
 * Runs a subclass's executeInBackground off the main thread and delivers the outcome to onSuccess
 * or onError on the main thread, through a new AsyncTask per execute call. The fragment is held
 * through a WeakReference. getReference throws WeakReferenceNullException when the fragment has
 * been collected, and getParentFragment also throws it when the fragment is detached. Both stages
 * of the inner task catch that exception and drop the result quietly instead of delivering it.
 */
package com.ixmevex.animatedwidgets.util.async;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.util.exceptions.WeakReferenceNullException;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.lang.ref.WeakReference;

public abstract class FragmentAsynchronousTask<Result, Fragment extends BaseFragment> {
    private final static String TAG = "FragmentAsynchronousTask";

    private final WeakReference<Fragment> parentFragmentWeakReference;

    public FragmentAsynchronousTask(Fragment parentFragment) {
        Validator.validateNotNull(parentFragment);
        parentFragmentWeakReference = new WeakReference<>(parentFragment);
    }

    protected abstract Result executeInBackground();

    public void execute() {
        new FragmentAsyncTask().execute();
    }

    protected Fragment getParentFragment(){
        Fragment fragment = getReference(parentFragmentWeakReference);
        // A fragment that is still referenced but detached is treated the same as one that has
        // been collected.
        if(!fragment.isAttachedToParent()) {
            throw new WeakReferenceNullException("The fragment is not attached to the activity.");
        }
        return fragment;
    }

    protected <R> R getReference(WeakReference<R> weakReference) {
        R reference = weakReference.get();
        if(reference == null) {
            throw new WeakReferenceNullException("The weak reference was disposed.");
        }
        return reference;
    }

    protected abstract void onSuccess(Result result);

    /**
     * Default error handling; if the fragment is gone or detached, getParentFragment throws,
     * onPostExecute catches it, and no error is shown.
     */
    protected void onError(Exception exception) {
        Fragment fragment = getParentFragment();
        fragment.showGenericError();
    }

    class FragmentAsyncTask extends AsyncTask<Void, Void, AsyncResult<Result>> {
        private FragmentAsyncTask() {}

        @Override
        protected AsyncResult<Result> doInBackground(Void... params) {
            // Stays null when the fragment is gone or detached; onPostExecute treats null as
            // nothing to deliver.
            AsyncResult<Result> result = null;
            try {
                Fragment fragment = getReference(parentFragmentWeakReference);
                if(fragment.isAttachedToParent()) {
                    Result doInBackgroundResult = executeInBackground();
                    // A null result still counts as success, because hasFailed looks only at the
                    // exception.
                    result = new AsyncResult<>(doInBackgroundResult, null);
                }
            } catch (WeakReferenceNullException e) {
                e.getMessage();
            } catch (Exception e) {
                // A background failure is wrapped rather than thrown, so onError receives it on
                // the main thread.
                result = new AsyncResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<Result> resultAsyncResult) {
            super.onPostExecute(resultAsyncResult);
            if(resultAsyncResult == null) {
                return;
            }
            try {
                // Rechecks the reference, because the fragment may have been collected while the
                // background work ran; in that case neither callback runs. Only
                // WeakReferenceNullException is caught here, so any other exception from onSuccess
                // or onError propagates.
                Fragment fragment = getReference(parentFragmentWeakReference);
                if(resultAsyncResult.hasFailed()) {
                    onError(resultAsyncResult.getException());
                } else {
                    onSuccess(resultAsyncResult.getResult());
                }
            } catch (WeakReferenceNullException e) {
                e.getMessage();
            }
        }
    }
}
