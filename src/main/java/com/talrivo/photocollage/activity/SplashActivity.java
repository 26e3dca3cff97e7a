/*
 * Launch screen that sets up app-wide services when MyApplication has no context yet, copies
 * optional launch extras into GlobalVal, and then either closes or forwards to MainActivity. If
 * the activity is not the root of its task it just finishes. On SDK levels above 22 it checks the
 * read and write storage permissions and requests them when either is missing. In that case
 * MainActivity is opened from onRequestPermissionsResult, whatever the answer. Otherwise it is
 * opened directly. Request code 100 links the request to that callback.
 */
package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prilaren.AdLib;
import com.talrivo.photocollage.AdLibConfigGenerator;
import com.talrivo.photocollage.GlobalVal;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds the same value as the literal request code passed to requestPermissions and tested in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 100;
    private Activity activity;
    String TAG = "SplashActivity";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(1024, 1024);
        requestWindowFeature(1);
        activity = this;
        Log.e(TAG, "msg_source1: ");
        // A null appContext means setup has not run in this process yet; initApplication sets it
        // first, so later launches in the same process skip setup.
        if (MyApplication.appContext == null) {
            initApplication();
        }


        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is copied only when present, so a value already in GlobalVal survives a
            // launch intent that lacks it.
            if (intent.hasExtra("msg_source")) {
                GlobalVal.msg_source = intent.getStringExtra("msg_source");
                Log.e(TAG, "msg_source: " + GlobalVal.msg_source);
            }

            if (intent.hasExtra("op")) {
                GlobalVal.op = intent.getStringExtra("op");
                Log.e(TAG, "op: " + GlobalVal.op);
            }

            if (intent.hasExtra("params")) {
                GlobalVal.params = intent.getStringExtra("params");
                Log.e(TAG, "params: " + GlobalVal.params);
            }
        }


        // When another activity already roots this task, the splash closes without forwarding,
        // leaving the existing screens in place.
        if (!isTaskRoot()) {
            finish();
        } else if (Build.VERSION.SDK_INT > 22) {
            // All three names are requested together, but only the read and write permissions are
            // checked before deciding whether to ask.
            String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.STATUS_BAR"};
            boolean isWritePermission = true;
            // A checkSelfPermission result of 0 is treated as granted for both permissions.
            boolean isReadPermission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0;

            if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                isWritePermission = false;
            }
            // If either permission is missing, forwarding waits for onRequestPermissionsResult;
            // otherwise MainActivity opens right away.
            if (!isReadPermission || !isWritePermission) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 100);
            } else {
                toMainActivity();
            }
        } else {
            toMainActivity();
        }
    }
    /**
     * The context is stored before AdLib and ConfigManager are initialised, and ConfigManager.init
     * runs on the calling thread before initConfig is queued.
     */
    private void initApplication() {
        MyApplication.appContext = getApplicationContext();
        AdLib.init(this, AdLibConfigGenerator.getConfig());
        ConfigManager.getInstance().init();
        // initConfig runs on a background thread, so onCreate goes on to forwarding without
        // waiting for it to finish.
        ThreadHelper.runBackground(new Runnable() {
            public void run() {
                ConfigManager.getInstance().initConfig();
            }
        });
    }

    /**
     * Finishing removes the splash from the back stack, so going back from MainActivity does not
     * return here.
     */
    private void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void onResume() {
        super.onResume();
        // Called on every resume so the bottom UI stays hidden after the screen comes back to the
        // foreground.
        SystemUtil.hideBottomUIMenu(this);
    }

    /**
     * Only the first result, the read permission, decides whether the warning toast appears.
     * MainActivity is started for request 100 in every case, including an empty result array.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] != 0) {
                ToastUtil.showMessageShort("\u8bf7\u6c42\u8bfb\u5199\u5185\u5b58\u6743\u9650\u906d\u5230\u7981\u6b62\uff0c\u53ef\u80fd\u4f1a\u5f71\u54cdapp\u4f7f\u7528\uff0c\u8bf7\u5f00\u542f\u76f8\u5173\u6743\u9650");
            }
            toMainActivity();
        }
    }
}
