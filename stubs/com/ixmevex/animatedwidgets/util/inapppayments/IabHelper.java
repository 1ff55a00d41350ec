// Stand-in for the Google Play in-app billing v3 helper (IabHelper). It answers unpaid: setup
// succeeds, the inventory holds no purchase and a purchase flow ends in a failed result.
package com.ixmevex.animatedwidgets.util.inapppayments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    /** Test-only hook: SKUs reported as owned. Production code never fills it. */
    static final Set<String> OWNED_SKUS = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        return new Inventory(new HashSet<>(OWNED_SKUS));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // 7: item already owned; 3: billing unavailable.
        listener.onIabPurchaseFinished(OWNED_SKUS.contains(sku)
                ? new IabResult(7, "Item Already Owned") : new IabResult(3, "Billing Unavailable"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
