package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.os.AsyncTask;
import android.view.View;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.animations.Animation;
import com.ixmevex.animatedwidgets.util.validator.Assertion;
import com.ixmevex.animatedwidgetsfree.R;

import java.lang.ref.WeakReference;

/**
 * Upgrade activity async tasks.
 */
final class UpgradeAsyncTasks {

    /***
     * Async task to set in the settings that the user allows to test animations.
     */
    static final class AllowTestAnimationsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ApplicationSettingsAggregate> applicationSettingsAggregateRef;
        private final WeakReference<UpgradeFragment> upgradeFragmentRef;

        /**
         * AllowTestAnimationsTask constructor.
         *
         * @param applicationSettingsAggregate The application settings aggregate.
         * @param upgradeFragment              The upgrade application fragment.
         */
        AllowTestAnimationsTask(final ApplicationSettingsAggregate applicationSettingsAggregate,
                                final UpgradeFragment upgradeFragment) {
            Assertion.assertNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
            Assertion.assertNotNull(upgradeFragment, "upgradeFragment");
            this.applicationSettingsAggregateRef = new WeakReference<ApplicationSettingsAggregate>(
                    applicationSettingsAggregate);
            this.upgradeFragmentRef = new WeakReference<UpgradeFragment>(upgradeFragment);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        public final Void doInBackground(final Void... params) {
            if (applicationSettingsAggregateRef.get() != null) {
                applicationSettingsAggregateRef.get().setAllowUserToTestAnimations();
            }
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected final void onPostExecute(final Void result) {
            if (upgradeFragmentRef.get() != null) {
                final UpgradeFragment upgradeFragment = upgradeFragmentRef.get();
                upgradeFragment.reloadConfigurationPending = true;
                if (upgradeFragment.testAnimationsMessage.getVisibility() == View.GONE) {
                    upgradeFragment.testAnimationsMessage.setVisibility(View.VISIBLE);
                } else {
                    Animation.startAnimator(R.animator.zoom_out, upgradeFragment.testAnimationsMessage,
                            upgradeFragment.context);
                }
            }

            super.onPostExecute(result);
        }
    }

    /***
     * Async task to set in the settings that the user bought animations.
     */
    static final class BoughtAnimationsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ApplicationSettingsAggregate> applicationSettingsAggregateRef;
        private final WeakReference<UpgradeFragment> upgradeFragmentRef;

        /**
         * BoughtAnimationsTask constructor.
         *
         * @param applicationSettingsAggregate The application settings aggregate.
         * @param upgradeFragment              The upgrade fragment.
         */
        BoughtAnimationsTask(final ApplicationSettingsAggregate applicationSettingsAggregate,
                             final UpgradeFragment upgradeFragment) {
            Assertion.assertNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
            Assertion.assertNotNull(upgradeFragment, "upgradeFragment");
            this.applicationSettingsAggregateRef = new WeakReference<ApplicationSettingsAggregate>(
                    applicationSettingsAggregate);
            this.upgradeFragmentRef = new WeakReference<UpgradeFragment>(upgradeFragment);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        public final Void doInBackground(final Void... params) {
            if (applicationSettingsAggregateRef.get() != null) {
                applicationSettingsAggregateRef.get().setUserBoughtAnimationsState();
            }
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected final void onPostExecute(final Void result) {
            if (upgradeFragmentRef.get() != null) {
                final UpgradeFragment upgradeFragment = upgradeFragmentRef.get();
                upgradeFragment.reloadConfigurationPending = true;
                upgradeFragment.upgradeMessage.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }
}
