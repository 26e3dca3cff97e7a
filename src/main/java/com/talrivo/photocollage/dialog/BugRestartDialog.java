/*
 * Tells the user the app must restart; showing it records a per-version launch flag, and its only
 * button ends the process.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;

public class BugRestartDialog extends BaseDialog<BugRestartDialog> {


    private TextView btOk;
    private Activity activity;

    public BugRestartDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_bug_restart, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Runs each time the dialog is prepared for showing, storing true under a key built from
        // the version code, e.g. version 42 gives "isFirstLaunchApp42".
        SharePreferenceUtil.save("isFirstLaunchApp"+ SystemUtil.getVersionCode(activity), true);
        setCanceledOnTouchOutside(false);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // killProcess ends this process; System.exit is reached only if that call returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
        });

    }
    public interface BackEditCallback {
        void sureBackEdit();
    }
}
