/*
 * Store screen that sells a monthly and a yearly subscription plus a one-time forever item through
 * the Play Billing client, recording success as an isVip flag in the subs preferences. onCreate
 * binds views, fills skuList and connects the client. Once setup succeeds, loadAllSKUs queries
 * subscription and in-app details, shows their prices and gives each row a click listener that
 * launches the purchase flow. Results arrive in onPurchasesUpdated, which passes each purchase to
 * handle. handle acknowledges subscriptions or consumes the forever item, then sets the flag and
 * closes the screen.
 */
package com.talrivo.photocollage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acting as PurchasesUpdatedListener lets this activity register itself on the billing client, so
 * every launched purchase flow reports back to onPurchasesUpdated.
 */
public class StoreActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    public ImageView img_back;
    public LinearLayout layout_month, layout_year, layout_forever;
    public TextView txt_monthly, txt_yearly, txt_forever;
    /**
     * Filled by the detail queries; each row's click listener reads its field at click time, so a
     * row only works after its details have arrived.
     */
    public SkuDetails monthly_skuDetail, yearly_skuDetail, forever_skuDetai;
    public static final String SKU_MONTHLY = "com.talrivo.photocollage.monthly";
    public static final String SKU_YEARLY = "com.talrivo.photocollage.yearly";
    public static final String SKU_FOREVER = "com.talrivo.photocollage.forever";
    /**
     * All three ids go into both queries; each query handles only the ids it recognises by id.
     */
    public List skuList = new ArrayList<>();
    public BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        initView();

        skuList.add(SKU_MONTHLY);
        skuList.add(SKU_YEARLY);
        skuList.add(SKU_FOREVER);

        setupBillingClient();
    }

    private void setupBillingClient() {
        // The activity passes itself as the listener here; this is what routes purchase results
        // into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Products load only after a successful setup; on any other code no query runs,
                // and the price rows keep no click listeners.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs();
                    Log.d("qq", "onBillingSetupFinished");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(StoreActivity.this, "onBillingServiceDisconnected", Toast.LENGTH_SHORT).show();
                Log.d("qq", "onBillingServiceDisconnected");
            }
        });
    }

    private void loadAllSKUs() {
        // Called from the successful setup callback, so the client is normally ready; the else
        // branch reports the other case.
        if (billingClient.isReady()) {
            Log.d("qq", " ready");
            // The first query asks for subscription details; its callback fills only the monthly
            // and yearly rows.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Each returned detail is matched by id; ids other than monthly and yearly
                    // fall through both branches and are ignored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuList.isEmpty()) {
                        for (SkuDetails skuDetails : list) {
                            if (skuDetails.getSku().equals(SKU_MONTHLY)) {
                                monthly_skuDetail = skuDetails;
                                String price = monthly_skuDetail.getPrice();
                                // The localized price string from the detail is shown with a
                                // suffix, for example a price of $1.99 shows as "$1.99 / Month".
                                txt_monthly.setText(price + " / Month");
                                // The purchase listener is attached only now, so a tap before the
                                // details arrive does nothing.
                                layout_month.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(monthly_skuDetail).build();
                                        billingClient.launchBillingFlow(StoreActivity.this, params);
                                    }
                                });
                            } else if (skuDetails.getSku().equals(SKU_YEARLY)) {
                                yearly_skuDetail = skuDetails;
                                String price = yearly_skuDetail.getPrice();
                                txt_yearly.setText(price + " / Year (Sale 70% Off)");
                                layout_year.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(yearly_skuDetail).build();
                                        billingClient.launchBillingFlow(StoreActivity.this, params);
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // The second query asks for in-app products; it runs independently of the first, and
            // the two callbacks may finish in either order because they touch different fields and
            // views.
            SkuDetailsParams params1 = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params1, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Unlike the first callback, this one tests the returned list for emptiness
                    // before looping.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                        for (SkuDetails skuDetails : list) {
                            if (skuDetails.getSku().equals(SKU_FOREVER)) {
                                forever_skuDetai = skuDetails;
                                String price = skuDetails.getPrice();
                                // For example, a price of $9.99 shows as "$9.99 / Forever
                                // (HOTTEST)".
                                txt_forever.setText(price + " / Forever (HOTTEST)");
                                layout_forever.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(forever_skuDetai).build();
                                        billingClient.launchBillingFlow(StoreActivity.this, params);
                                    }
                                });
                            }
                        }
                    }
                }
            });

        } else {
            Toast.makeText(this, "Billing client not ready", Toast.LENGTH_SHORT).show();
            Log.d("qq", "Billing client not ready");
        }
    }

    /**
     * Only the back image gets this activity as its click listener; the three price rows are wired
     * in loadAllSKUs.
     */
    private void initView() {
        img_back = findViewById(R.id.img_back);
        layout_month = findViewById(R.id.layout_month);
        layout_year = findViewById(R.id.layout_year);
        layout_forever = findViewById(R.id.layout_forever);
        txt_monthly = findViewById(R.id.txt_monthly);
        txt_yearly = findViewById(R.id.txt_yearly);
        txt_forever = findViewById(R.id.txt_forever);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored here.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responssCode = billingResult.getResponseCode();
        Log.d("qq", "responssCode: " + responssCode);
        // Purchases are handled only with an OK code and a non-null list; a user cancel clears
        // isVip, and any other code leaves the flag untouched.
        if (responssCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handle(purchase);
            }
        } else if (responssCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // cancel
            SharePreferenceUtil.setBoolInPref(this, "subs", "isVip", false);
        }
    }

    /**
     * Dispatches on the purchase's id. Subscriptions are acknowledged and the forever item is
     * consumed, but only in the PURCHASED state. Any other state clears isVip at once. The flag is
     * set and the screen closed only inside the success callbacks.
     */
    private void handle(Purchase purchase) {
        if (purchase.getSku().equals(SKU_MONTHLY)) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d("qq", "PURCHASED");
                // The acknowledgement is keyed by the purchase token; the outcome arrives
                // asynchronously in the listener below.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("qq_billingResult", "" + billingResult.getResponseCode());
                        // This branch treats a response code of 0 as success, while the yearly
                        // branch compares against BillingResponseCode.OK.
                        if (billingResult.getResponseCode() == 0) {
                            SharePreferenceUtil.setBoolInPref(StoreActivity.this, "subs", "isVip", true);
                            Toast.makeText(StoreActivity.this, "Purchase done Monthly Subscription", 0).show();
                            Intent intent = new Intent();
                            // Only the monthly branch sets RESULT_OK with an empty intent before
                            // finishing; the yearly and forever branches finish without setting a
                            // result.
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                    }
                });

            } else {
                // pending or cancel
                SharePreferenceUtil.setBoolInPref(this, "subs", "isVip", false);
                Log.d("qq", "pending or cancel");
            }
        } else if (purchase.getSku().equals(SKU_YEARLY)) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // Same acknowledgement as for the monthly plan, but on success it closes the
                // screen without setting a result.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("qq_billingResult", "" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SharePreferenceUtil.setBoolInPref(StoreActivity.this, "subs", "isVip", true);
                            Toast.makeText(StoreActivity.this, "Purchase done Yearly Subscription", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            } else {
                // pending or cancel
                SharePreferenceUtil.setBoolInPref(this, "subs", "isVip", false);
                Log.d("qq", "pending or cancel");
            }
        } else if (purchase.getSku().equals(SKU_FOREVER)) {
            // The forever item is consumed rather than acknowledged; consuming also acknowledges
            // it in Play Billing and lets it be bought again, so the stored isVip flag is what
            // records the purchase.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SharePreferenceUtil.setBoolInPref(StoreActivity.this, "subs", "isVip", true);
                            Toast.makeText(StoreActivity.this, "You are VIP forever", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                };

                // The consume result arrives in the listener above; isVip is set and the screen
                // closed only when that result is OK.
                billingClient.consumeAsync(consumeParams, listener);
            } else {
                // pending or cancel
                SharePreferenceUtil.setBoolInPref(this, "subs", "isVip", false);
                // Leaves the screen open, so the user stays on the store after a pending or
                // non-purchased forever item.
                Log.d("qq", "pending or cancel");
            }
        }
    }
}
