/*
 * Lets the user buy the remove-ads item through the billing helper and shows a thank-you message
 * once it is owned. onCreate starts the helper's setup, whose callback sets billingReady, and
 * onCreateView asks QueryRemoveAdsPurchasedTask whether the purchase is already stored. onResume
 * attaches the click handler that checks those two flags before launching the purchase flow. A
 * successful or already-owned purchase goes through setRemoveAdsBought, which stores it and sets
 * reloadConfigurationPending so that onPause asks TodayWeatherWidgetService to reload.
 * onActivityResult hands results to the helper, and onDestroy disposes it.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.removeads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.common.async.AsyncCallback;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.tasks.QueryRemoveAdsPurchasedTask;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.tasks.SetRemoveAdsPurchasedTask;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.animations.Animation;
import com.ixmevex.animatedwidgets.util.inapppayments.IabHelper;
import com.ixmevex.animatedwidgets.util.inapppayments.IabResult;
import com.ixmevex.animatedwidgets.util.inapppayments.Purchase;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Shows the remove ads purchase, or the thank-you message if the user has already bought it.
 */
public final class RemoveAdsFragment extends Fragment {
    TextView upgradeMessage;
    Context context;
    ApplicationSettingsAggregate applicationSettingsAggregate;
    IabHelper billingHelper;
    /**
     * Set only after the purchase is stored, and consumed by the next onPause.
     */
    boolean reloadConfigurationPending;
    /**
     * Stays false until setup succeeds. Every click checks it first, so launchPurchaseFlow is
     * never reached before setup.
     */
    boolean billingReady;
    /**
     * Set from the stored state or after a purchase. When true, a click replays the message
     * instead of starting a purchase.
     */
    boolean removeAdsBought;
    private View removeAdsLayout;

    public static RemoveAdsFragment newInstance() {
        final RemoveAdsFragment fragment = new RemoveAdsFragment();
        // An empty arguments bundle; the fragment reads no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The helper is null after onDestroy, so late results are ignored.
        if (billingHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Results the helper does not claim fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTrackerFactory.getSafeAppTracker(this).sendActionUi("RemoveAdsFragment", "onCreate");
        // The application context is held for toasts, the settings and the service intent.
        context = getActivity().getApplicationContext();
        applicationSettingsAggregate = ApplicationSettingsAggregateFactory.create(context);

        billingHelper = new IabHelper(context, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        try {
            // Setup finishes later in the callback, so clicks made before then show the
            // cannot-connect toast.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(final IabResult result) {
                    if (!result.isSuccess()) {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                        billingReady = false;
                    } else {
                        billingReady = true;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // Setup errors thrown at once leave billing unavailable, the same as a failed
            // callback.
            billingReady = false;
        } catch (NullPointerException e) {
            billingReady = false;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);
        removeAdsLayout = view.findViewById(R.id.enable_animations_layout);
        upgradeMessage = (TextView) view.findViewById(R.id.upgrade_message);
        // Kept hidden until the query below answers.
        upgradeMessage.setVisibility(View.GONE);

        // When the query fails, removeAdsBought stays false, so a click starts a purchase.
        new QueryRemoveAdsPurchasedTask(applicationSettingsAggregate).executeAsync(new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean bought) {
                removeAdsBought = bought;
                upgradeMessage.setVisibility(bought ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(final Exception exception) {
            }
        });
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // After dispose the field is nulled, so onActivityResult stops forwarding results to the
        // helper.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                billingHelper = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public final void onPause() {
        if (reloadConfigurationPending) {
            // This reload intent carries no widget ids.
            final Intent intent = new Intent(context, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            getActivity().startService(intent);
            // Cleared so that one purchase triggers a single reload.
            reloadConfigurationPending = false;
        }
        super.onPause();
    }

    /**
     * Records the purchase, then shows the thank-you message and reloads the widgets on pause.
     */
    void setRemoveAdsBought() {
        AppTrackerFactory.getSafeAppTracker(this).sendActionUi("RemoveAdsFragment", "setRemoveAdsBought");
        // The flags and the message change only in onSuccess, so a failed write leaves
        // removeAdsBought false and a later click tries the purchase again.
        new SetRemoveAdsPurchasedTask(applicationSettingsAggregate).executeAsync(new AsyncCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                removeAdsBought = true;
                reloadConfigurationPending = true;
                upgradeMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(final Exception exception) {
                Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Attached on every resume, replacing the previous listener.
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!billingReady) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_connect_to_google_play),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The item is already owned, so the message is shown and animated instead of
                // starting a purchase.
                if (removeAdsBought) {
                    upgradeMessage.setVisibility(View.VISIBLE);
                    Animation.startAnimator(R.animator.zoom_out, upgradeMessage, context);
                    return;
                }

                try {
                    // The helper matches request code 10001 when the result comes back through
                    // onActivityResult.
                    billingHelper.launchPurchaseFlow(getActivity(), Sku.SKU_REMOVE_ADS.getValue(), 10001,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                                    // Each failure code gets its own outcome: already owned counts
                                    // as bought, a cancel gets its own toast, and anything else is
                                    // an unknown error.
                                    if (result.isFailure()) {
                                        // 7: the item is already owned.
                                        if (result.getResponse() == 7) {
                                            setRemoveAdsBought();
                                            return;
                                        }
                                        // -1005: the user cancelled the purchase.
                                        final String errorMessage = context.getString(result.getResponse() == -1005
                                                ? R.string.canceled_enable_animations_operation : R.string.unknown_error);
                                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Even a successful result must carry a purchase for the
                                    // remove-ads SKU before it is recorded.
                                    if (purchase == null || !Sku.SKU_REMOVE_ADS.getValue().equals(purchase.getSku())) {
                                        Toast.makeText(context, context.getString(R.string.unknown_error),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    setRemoveAdsBought();
                                }
                            }, "payloadString");
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the helper gets the same toast as an unready
                    // helper.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_connect_to_google_play),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
