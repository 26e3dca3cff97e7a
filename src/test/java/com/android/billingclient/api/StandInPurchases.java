package com.android.billingclient.api;

/**
 * Tests only: puts a paid purchase into the billing stand-in (BillingClient.heldPurchases is
 * package-private, so only code in this package can), to see the app's paid branch.
 */
public final class StandInPurchases {

    private StandInPurchases() {
    }

    /** The store now holds a PURCHASED item of this SKU and type (BillingClient.SkuType). */
    public static void hold(String sku, String skuType) {
        synchronized (BillingClient.heldPurchases) {
            BillingClient.heldPurchases.add(new Purchase(sku, skuType, Purchase.PurchaseState.PURCHASED, "token-" + sku));
        }
    }

    /** Back to a store holding nothing. */
    public static void clear() {
        synchronized (BillingClient.heldPurchases) {
            BillingClient.heldPurchases.clear();
        }
    }
}
