package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.animations.Animation;
import com.ixmevex.animatedwidgets.util.inapppayments.IabHelper;
import com.ixmevex.animatedwidgets.util.inapppayments.IabResult;
import com.ixmevex.animatedwidgets.util.inapppayments.Purchase;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Shows the upgrade message to the user or the animations test if he has already bought it.
 */
public final class UpgradeFragment extends Fragment {
    TextView upgradeMessage;
    TextView testAnimationsMessage;
    Context context;
    ApplicationSettingsAggregate applicationSettingsAggregate;
    IabHelper billingHelper;
    boolean reloadConfigurationPending;
    boolean billingReady;
    private ImageView upgradeIconImage;
    private RelativeLayout enableAnimationsLayout;
    private RelativeLayout testAnimationsLayout;

    /**
     * Static factory method to create new fragments.
     *
     * @return The new create fragment.
     */
    public static UpgradeFragment newInstance() {
        final UpgradeFragment fragment = new UpgradeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Called when a fragment is receiving an activity's result.
     *
     * @param requestCode int with the "request code"
     * @param resultCode  int with the "result code"
     * @param data        Intent with the data from the activity.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",")
                .append(data);
        if (billingHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(android.app.Activity)} and before
     * {@link #onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)}.
     * <p/>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(android.os.Bundle)}.
     * <p/>
     * <p>If your app's <code>Application</code> supports
     * {@link android.app.Application.ActivityLifecycleCallbacks Application.ActivityLifecycleCallbacks},
     * registering an <code>ActivityLifecycleCallbacks</code> before
     * a fragment's <code>Activity</code> has completed its own
     * <code>Activity.onCreate(Bundle)</code> will result in the
     * <code>Activity</code>'s <code>onActivityCreated</code> callback
     * being issued before <code>Fragment.onCreate</code>, reversing
     * the normal order. Improper use of this method while performing
     * initialization that should occur at
     * <code>ActivityCreated</code> should be avoided.
     * </p>
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTrackerFactory.getSafeAppTracker(this).sendActionUi("UpgradeFragment", "onCreate");
        context = getActivity().getApplicationContext();
        applicationSettingsAggregate = ApplicationSettingsAggregateFactory.create(context);

        billingHelper = new IabHelper(context, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        try {
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(final IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        new StringBuilder("Problem setting up In-app Billing: ").append(result);
                        Toast toast = Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        billingReady = false;
                    } else {
                        billingReady = true;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.getMessage();
            billingReady = false;
        } catch (NullPointerException e) {
            e.getMessage();
            billingReady = false;
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(android.os.Bundle)} and {@link #onActivityCreated(android.os.Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_enable_animations, container, false);
        enableAnimationsLayout = (RelativeLayout) view.findViewById(R.id.enable_animations_layout);
        testAnimationsLayout = (RelativeLayout) view.findViewById(R.id.test_animations_layout);
        upgradeIconImage = (ImageView) view.findViewById(R.id.upgrade_icon_image);
        testAnimationsMessage = (TextView) view.findViewById(R.id.test_animations_message);
        testAnimationsMessage.setVisibility(View.GONE);
        upgradeMessage = (TextView) view.findViewById(R.id.upgrade_message);
        if (!applicationSettingsAggregate.isAdsOrAnimationsPackageBought()) {
            upgradeMessage.setVisibility(View.GONE);
        } else {
            upgradeMessage.setVisibility(View.VISIBLE);
        }

        testAnimationsLayout.getLayoutTransition().addTransitionListener(
                new LayoutTransition.TransitionListener() {
                    @Override
                    public void startTransition(final LayoutTransition transition, final ViewGroup container,
                                                final View view, final int transitionType) {
                    }

                    @Override
                    public void endTransition(final LayoutTransition transition, final ViewGroup container,
                                              final View view, final int transitionType) {
                        if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                            Animation.startAnimator(R.animator.zoom_out, testAnimationsMessage, context);
                        }
                    }
                }
        );
        enableAnimationsLayout.getLayoutTransition().addTransitionListener(
                new LayoutTransition.TransitionListener() {
                    @Override
                    public void startTransition(final LayoutTransition transition, final ViewGroup container,
                                                final View view, final int transitionType) {
                    }

                    @Override
                    public void endTransition(final LayoutTransition transition, final ViewGroup container,
                                              final View view, final int transitionType) {
                        if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                            Animation.startAnimator(R.animator.zoom_out, upgradeMessage, context);
                        }
                    }
                }
        );

        return view;
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                billingHelper = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link android.app.Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public final void onPause() {
        if (reloadConfigurationPending) {
            final Intent intent = new Intent(context, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            getActivity().startService(intent);
            reloadConfigurationPending = false;
        }
        super.onPause();
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     * This is generally
     * tied to {@link android.app.Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public final void onResume() {
        super.onResume();

        enableAnimationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!billingReady) {
                    final Toast toast = Toast.makeText(getActivity(), getActivity().
                            getString(R.string.cannot_connect_to_google_play), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                if (applicationSettingsAggregate.isAdsOrAnimationsPackageBought()) {
                    upgradeMessage.setVisibility(View.VISIBLE);
                    Animation.startAnimator(R.animator.zoom_out, upgradeMessage, context);
                    return;
                }

                final Context context = UpgradeFragment.this.context;
                try {
                    final IabHelper.OnIabPurchaseFinishedListener
                            onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                            new StringBuilder("Purchase finished: ").append(result).append(", purchase: ")
                                    .append(purchase);
                            if (result.isFailure()) {
                                final String errorMsg = context.getString(R.string.unknown_error);
                                // 7: the item is already owned.
                                if (result.getResponse() == 7) {
                                    AppTrackerFactory.getSafeAppTracker(UpgradeFragment.this).
                                            sendActionUi("UpgradeFragment", "setAnimationsAreBought");
                                    final UpgradeAsyncTasks.BoughtAnimationsTask
                                            boughtAnimationsTask = new UpgradeAsyncTasks.BoughtAnimationsTask(
                                            applicationSettingsAggregate, UpgradeFragment.this);
                                    boughtAnimationsTask.execute();
                                    return;
                                }
                                String errorMessage = errorMsg;
                                // -1005: the user cancelled the purchase.
                                if (result.getResponse() == -1005) {
                                    errorMessage = context.getString(R.string.canceled_enable_animations_operation);
                                }
                                final Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
                                toast.show();
                                AppTrackerFactory.getSafeAppTracker(context).
                                        sendActionUi("UpgradeFragment", "CanceledPurchase");
                                return;
                            }
                            if (purchase == null
                                    || !Sku.SKU_ENABLE_ANIMATIONS.getValue().equals(purchase.getSku())) {
                                final Toast toast = Toast.makeText(context,
                                        context.getString(R.string.unknown_error), Toast.LENGTH_LONG);
                                toast.show();
                                return;
                            }
                            AppTrackerFactory.getSafeAppTracker(UpgradeFragment.this).
                                    sendActionUi("UpgradeFragment", "setAnimationsAreBought");
                            final UpgradeAsyncTasks.BoughtAnimationsTask
                                    boughtAnimationsTask = new UpgradeAsyncTasks.BoughtAnimationsTask(
                                    applicationSettingsAggregate, UpgradeFragment.this);
                            boughtAnimationsTask.execute();
                        }
                    };
                    billingHelper.launchPurchaseFlow(getActivity(), Sku.SKU_ENABLE_ANIMATIONS.getValue(),
                            10001, onIabPurchaseFinishedListener, "payloadString");
                } catch (IllegalStateException e) {
                    e.getMessage();
                    final Toast toast = Toast.makeText(getActivity(), getActivity().
                            getString(R.string.cannot_connect_to_google_play), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        testAnimationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                reloadConfigurationPending = true;
                final UpgradeAsyncTasks.AllowTestAnimationsTask allowTestAnimationsTask = new
                        UpgradeAsyncTasks.AllowTestAnimationsTask(applicationSettingsAggregate, UpgradeFragment.this);
                allowTestAnimationsTask.execute();

                final ChildFragmentListener childFragmentListener = (ChildFragmentListener) getActivity();
                childFragmentListener.onUpdateChildFragment();
            }
        });

        upgradeIconImage.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        final AnimatorSet rotationAnim = (AnimatorSet)
                                AnimatorInflater.loadAnimator(context, R.animator.rotate_double_time);
                        rotationAnim.setTarget(upgradeIconImage);
                        rotationAnim.start();
                    }
                }, 1000L
        );
    }
}
