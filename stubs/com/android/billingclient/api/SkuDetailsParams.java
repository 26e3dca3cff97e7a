// Stand-in for the Google Play Billing Library (2.x/3.x API): it connects and lists SKUs, holds no purchase, and every purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Which SKUs to list. The stand-in has no catalogue split by type: each SKU asked for is listed
 * whatever the type, and the app picks out the ones it knows.
 */
public class SkuDetailsParams {
    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (skusList == null || skuType == null) {
                throw new IllegalArgumentException("SKU list and SKU type must be set");
            }
            return new SkuDetailsParams(skusList);
        }
    }
}
