/*
 * Checks through the in-app billing helper whether the animations SKU is owned, and records the
 * outcome in the application settings aggregate. A static starter sends a start intent.
 * onStartCommand then spawns one worker thread per service instance. The worker takes the lock it
 * shares with the remove-ads checker, sets up the helper, and blocks on a latch until the setup
 * callback has queried the inventory and written the result. It then disposes the helper and stops
 * the service, so each started instance performs at most one check.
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

public class UserBoughtAnimationsCheckerService extends Service {
    /**
     * Created by the worker inside the locked block and written from the setup callback; it
     * receives either the bought state or the checked flag.
     */
    ApplicationSettingsAggregate purchaseStore;
    /**
     * Set on the first onStartCommand call so that later start requests to the same running
     * instance do not spawn a second worker thread.
     */
    private boolean started;

    public static void startCheckIfUserBoughtAnimationsService(
            Context context) {
        Validator.validateNotNull(context, "context");
        Intent serviceIntent = new Intent(context, UserBoughtAnimationsCheckerService.class);
        context.startService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the check is still running returns at once without touching the
        // worker.
        if (started) {
            return Service.START_NOT_STICKY;
        }

        started = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared lock is held for the whole setup, query and dispose sequence, so this
                // check never overlaps the remove-ads check; a second worker waits here until the
                // first one has finished.
                synchronized (ServiceLock.LOCK) {
                    final String base64EncodedPublicKey =
                            "YOUR_BASE64_ENCODED_PUBLIC_KEY";
                    IabHelper tempIabHelper = null;
                    // Has a count of one, released only by the setup callback; this lets the
                    // worker wait for the asynchronous result before it disposes the helper.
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
                                            // When setup fails, nothing is written, so neither the
                                            // bought state nor the checked flag changes.
                                            if (result.isSuccess()) {
                                                try {
                                                    List<String> skuList = new ArrayList<String>();
                                                    skuList.add(
                                                            Sku.SKU_ENABLE_ANIMATIONS.getValue());
                                                    Purchase result2 = iabHelper.queryInventory(true, skuList)
                                                            .getPurchase(
                                                            Sku.SKU_ENABLE_ANIMATIONS.getValue());
                                                    // There are three outcomes: no purchase for the SKU,
                                                    // or a purchase whose state is not 0, only marks the
                                                    // check as done, while state 0 marks the animations
                                                    // as bought.
                                                    if (result2 != null) {
                                                        if (result2.getPurchaseState() == 0) {
                                                            purchaseStore.setUserBoughtAnimationsState();
                                                        } else {
                                                            purchaseStore.setCheckedIfUserBoughtTheAnimations(true);
                                                        }
                                                    } else {
                                                        purchaseStore.setCheckedIfUserBoughtTheAnimations(true);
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
                                            // Counting down in finally releases the waiting worker
                                            // on every path through this callback, including when
                                            // the query throws.
                                            countDownLatch.countDown();
                                        }
                                    }
                                });

                        // Blocks until the callback has run; if startSetup itself throws, this
                        // wait is skipped and control goes straight to the cleanup.
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        // The helper is still null if the factory or the constructor threw;
                        // dispose has its own try so that a failure there cannot skip stopSelf.
                        if (tempIabHelper != null) {
                            try {
                                tempIabHelper.dispose();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // Runs on the worker thread whether the check succeeded or failed.
                        stopSelf();
                    }
                }
            }
        }).start();

        // Returned right after the thread starts, while the check continues in the background;
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }
}
