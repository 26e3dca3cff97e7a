// Stand-in for the Google Play Billing Library (2.x/3.x API): it connects and lists SKUs, holds no purchase, and every purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.List;

/**
 * A purchase the store holds for the user. Only code in this package can make one (see
 * BillingClient.heldPurchases); the app never receives one from the stand-in's own flows.
 */
public class Purchase {
    private final String sku;
    final String skuType;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String sku, String skuType, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        /**
         * Null when the query failed (client not connected).
         */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
