/*
 * Activity base that gives subclasses an empty purchase callback to override.
 */
package com.talrivo.photocollage.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseBillingActivity extends AppCompatActivity {
    public void onPurchased(String type) {
    }
}
