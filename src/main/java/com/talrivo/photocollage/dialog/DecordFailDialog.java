/*
 * Reports a failure and offers one button that restarts the app: it dismisses, launches
 * SplashActivity as a fresh task and kills the current process.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.activity.SplashActivity;

public class DecordFailDialog extends BaseDialog<DecordFailDialog> {


    private TextView btOk;
    public Activity activity;

    public DecordFailDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_decond_failed, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecordFailDialog.this.dismiss();



                Intent it = new Intent(activity, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing activity stack, so the splash screen
                // starts in a new task before the process is killed.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(it);
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });

    }

    @Override
    public void dismiss() {
        // Closes through BaseDialog.superDismiss rather than BaseDialog.dismiss, so every
        // dismissal of this dialog, including the one in the OK handler, takes that direct path.
        super.superDismiss();
    }
}
