/*
 * Checks through the in-app billing helper whether the remove-ads SKU is owned, and stores the
 * answer in the application settings aggregate. The flow is the same as in the animations checker.
 * A static starter sends a start intent, and the first onStartCommand launches one worker thread.
 * The worker holds the shared service lock and waits on a latch while the helper's setup callback
 * queries the inventory. Afterwards it disposes the helper and stops the service, so one started
 * instance performs at most one check.
 */
package com.ixmevex.animatedwidgets.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.inapppayments.IabException;
import com.ixmevex.animatedwidgets.util.inapppayments.IabHelper;
import com.ixmevex.animatedwidgets.util.inapppayments.IabResult;
import com.ixmevex.animatedwidgets.util.inapppayments.Purchase;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UserBoughtRemoveAdsPackageCheckerService extends Service {
    /**
     * Assigned by the worker while it holds the lock; the setup callback writes the purchase
     * result into it.
     */
    ApplicationSettingsAggregate purchaseStore;
    /**
     * Guards against spawning a second worker when the running instance receives another start
     * request.
     */
    private boolean started;

    public static void startCheckIfTheUserBoughtTheRemoveAdsPackage(
            Context context) {
        Validator.validateNotNull(context, "context");
        Intent serviceIntent = new
                Intent(context, UserBoughtRemoveAdsPackageCheckerService.class);
        context.startService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start requests to this instance are ignored while its single check is in progress.
        if (started) {
            return Service.START_NOT_STICKY;
        }

        started = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for any running animations check to finish, because both services lock the
                // same object around their whole billing sequence.
                synchronized (ServiceLock.LOCK) {
                    final String base64EncodedPublicKey =
                            "YOUR_BASE64_ENCODED_PUBLIC_KEY";
                    IabHelper tempIabHelper = null;
                    // The latch lets the worker block until the asynchronous setup callback has
                    // finished writing the result, before the helper is disposed.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    try {
                        purchaseStore = ApplicationSettingsAggregateFactory.
                                create(getApplicationContext());

                        tempIabHelper = new
                                IabHelper(getApplicationContext(), base64EncodedPublicKey);
                        // Let's access it so it can be easily used in anonymous classes.
                        final IabHelper iabHelper = tempIabHelper;
                        iabHelper.startSetup(
                                new IabHelper.OnIabSetupFinishedListener() {
                                    public void onIabSetupFinished(IabResult result) {
                                        try {
                                            // On failed setup the callback writes nothing, leaving
                                            // both the bought flag and the checked flag as they
                                            // were.
                                            if (result.isSuccess()) {
                                                try {
                                                    List<String> skuList = new ArrayList<String>();
                                                    skuList.add(
                                                            Sku.SKU_REMOVE_ADS.getValue());
                                                    // Queries the inventory for a list holding only the
                                                    // remove-ads SKU, then looks up the purchase for
                                                    // that same SKU; the lookup yields null when it is
                                                    // not owned.
                                                    Purchase result2 = iabHelper.queryInventory(true, skuList)
                                                            .getPurchase(
                                                            Sku.SKU_REMOVE_ADS.getValue());
                                                    // Only purchase state 0 records the package as
                                                    // bought; a missing purchase or any other state
                                                    // records just that the check was made.
                                                    if (result2 != null) {
                                                        if (result2.getPurchaseState() == 0) {
                                                            purchaseStore.setUserBoughtRemoveAdsPackage();
                                                        } else {
                                                            purchaseStore.
                                                                    setCheckedIfTheUserBoughtTheRemoveAdsPackage(true);
                                                        }
                                                    } else {
                                                        purchaseStore.
                                                                setCheckedIfTheUserBoughtTheRemoveAdsPackage(true);
                                                    }
                                                } catch (IllegalStateException e) {
                                                    e.getMessage();
                                                } catch (IabException e) {
                                                    e.getMessage();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        } finally {
                                            // Releasing the latch in finally means the worker
                                            // wakes up on success, on failed setup and on any
                                            // exception thrown inside the callback.
                                            countDownLatch.countDown();
                                        }
                                    }
                                });

                        // If startSetup throws before the callback is reached, this wait is
                        // skipped and the finally block cleans up straight away.
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        // The helper is null when its construction or the settings factory threw;
                        // a failing dispose is caught separately so that stopSelf still runs.
                        if (tempIabHelper != null) {
                            try {
                                tempIabHelper.dispose();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // Ends this instance from the worker once the check is over, whatever its
                        // outcome.
                        stopSelf();
                    }
                }

            }
        }).start();

        // The method returns immediately while the worker continues; START_NOT_STICKY keeps the
        // system from recreating the service after killing it.
        return Service.START_NOT_STICKY;
    }
}
