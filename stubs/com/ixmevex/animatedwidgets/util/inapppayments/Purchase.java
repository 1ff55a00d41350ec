// Stand-in for the Google Play in-app billing v3 helper's Purchase.
package com.ixmevex.animatedwidgets.util.inapppayments;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }
}
