/*
 * Lets a caller assemble a fragment background task from commands instead of subclassing. Builder
 * collects the fragment, a required background ReturnCommand and optional success and error
 * VoidCommands. build then produces a task that keeps the fragment only weakly. Each execute call
 * wraps those commands in a new FragmentAsynchronousTask, which runs the background command off
 * the main thread and drops the callbacks if the fragment is gone.
 */
package com.ixmevex.animatedwidgets.util.async;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.lang.ref.WeakReference;

public class SimpleFragmentAsyncTask<Result, Fragment extends BaseFragment> {
    private final static String TAG = "SimpleFragmentAsyncTask";
    /**
     * Weak so that a built task kept around does not hold the fragment; the Builder itself still
     * holds it strongly.
     */
    private final WeakReference<Fragment> fragmentWeakReference;
    private final ReturnCommand<Result> executeInBackgroundCommand;
    private final VoidCommand<Result, Fragment> onSuccessCommand;
    private final VoidCommand<Exception, Fragment> onErrorCommand;

    private SimpleFragmentAsyncTask(Builder<Fragment, Result> builder){
        Validator.validateNotNull(builder);
        fragmentWeakReference = new WeakReference<>(builder.parentFragment);
        executeInBackgroundCommand = builder.executeInBackground;
        onSuccessCommand = builder.onSuccess;
        onErrorCommand = builder.onError;
    }

    public void execute() {
        // If the fragment has been collected, execute returns without running anything.
        Fragment fragment = fragmentWeakReference.get();
        if(fragment == null) {
            return;
        }

        new FragmentAsynchronousTask<Result, Fragment>(fragment) {
            @Override
            protected Result executeInBackground() {
                return executeInBackgroundCommand.execute();
            }

            @Override
            protected void onSuccess(Result result) {
               if(onSuccessCommand != null) {
                   // getParentFragment throws if the fragment was detached meanwhile;
                   // onPostExecute catches that, so the command is skipped.
                   onSuccessCommand.execute(result, getParentFragment());
               }
            }

            @Override
            protected void onError(Exception exception) {
               // This override replaces the default generic error display, so with no onError
               // command set, failures are dropped silently.
               if(onErrorCommand != null) {
                   onErrorCommand.execute(exception, getParentFragment());
               }
            }
        }.execute();
    }

    public static class Builder<ParentFragment extends BaseFragment, Result> {
        private final ReturnCommand<Result> executeInBackground;
        private VoidCommand<Result, ParentFragment> onSuccess;
        private VoidCommand<Exception, ParentFragment> onError;
        private final ParentFragment parentFragment;

        /**
         * The fragment and background command are required; onSuccess and onError may be set later
         * or not at all.
         */
        public Builder(ParentFragment parentFragment, ReturnCommand<Result> executeInBackground) {
            Validator.validateNotNull(executeInBackground);
            Validator.validateNotNull(parentFragment);
            this.executeInBackground = executeInBackground;
            this.parentFragment = parentFragment;
        }

        public Builder(@NonNull ParentFragment parentFragment,
                       @NonNull ReturnCommand<Result> executeInBackground,
                       @NonNull VoidCommand<Result, ParentFragment> onSuccess) {
            this(parentFragment, executeInBackground);
            Validator.validateNotNull(onSuccess);
            this.onSuccess = onSuccess;
        }

        /**
         * Replaces any success command given to the constructor; null is rejected.
         */
        public Builder onSuccess(VoidCommand<Result, ParentFragment> onSuccess){
            Validator.validateNotNull(onSuccess);
            this.onSuccess = onSuccess;
            return this;
        }

        public Builder onError(VoidCommand<Exception, ParentFragment> onError){
            Validator.validateNotNull(onError);
            this.onError = onError;
            return this;
        }

        public SimpleFragmentAsyncTask build(){
            return new SimpleFragmentAsyncTask<>(this);
        }
    }
}
