package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.talrivo.photocollage.R;

/**
 * Debug menu opened by Debugger after five quick taps on the entrance view.
 */
public class DebugMenuDialog extends Dialog {

    public DebugMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_debug_menu);
        findViewById(R.id.tv_debug_crash_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the crash and ANR records collected by CrashDebugger.
                dismiss();
                Context context = getContext();
                context.startActivity(new Intent(context, CrashBrowseActivity.class));
            }
        });
        findViewById(R.id.tv_debug_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
