// Stand-in for the Google Play in-app billing v3 helper's Inventory.
package com.ixmevex.animatedwidgets.util.inapppayments;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public Purchase getPurchase(String sku) {
        return ownedSkus.contains(sku) ? new Purchase(sku) : null;
    }
}
