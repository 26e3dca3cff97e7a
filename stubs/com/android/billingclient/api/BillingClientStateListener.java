// Stand-in for the Google Play Billing Library (2.x/3.x API): it connects and lists SKUs, holds no purchase, and every purchase flow ends unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
