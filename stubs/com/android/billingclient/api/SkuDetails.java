// Stand-in for the Google Play Billing Library (2.x/3.x API): it connects and lists SKUs, holds no purchase, and every purchase flow ends unpaid.
package com.android.billingclient.api;

/**
 * A product as the store lists it. With no store catalogue to read, every SKU asked for is listed
 * at the stand-in's own price.
 */
public class SkuDetails {
    static final String STAND_IN_PRICE = "$0.99";

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
