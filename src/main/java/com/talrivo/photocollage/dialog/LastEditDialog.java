/*
 * A two-button prompt built on the flyco BaseDialog. onCreateView inflates the layout with the
 * application context and keeps both buttons, which setUiBeforShow then wires, so it depends on
 * onCreateView having run first. The No button stores false under the saveTemplate preference and
 * closes the dialog. The Yes button closes the dialog, then calls the optional callback's edit().
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.SharePreferenceUtil;

public class LastEditDialog extends BaseDialog<LastEditDialog> {
    public LastEditCallback callback;

    private TextView btNo, btYes;

    public LastEditDialog(Activity activity, LastEditCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_last_edit, null);
        btNo = view.findViewById(R.id.bt_no);
        btYes = view.findViewById(R.id.bt_yes);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps do not close it, so the user has to pick one of the buttons.
        setCanceledOnTouchOutside(false);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceUtil.save("saveTemplate", false);
                dismiss();
            }
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog is already closing when edit() runs, so anything edit() shows does
                // not sit under this prompt.
                dismiss();
                if (callback != null) {
                    callback.edit();
                }
            }
        });
    }

    /**
     * Routes every dismissal to the base class's superDismiss rather than its dismiss.
     */
    @Override
    public void dismiss() {
        super.superDismiss();
    }

    public interface LastEditCallback {
        void edit();
    }
}
