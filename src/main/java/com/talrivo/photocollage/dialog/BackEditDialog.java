/*
 * Asks the user to confirm leaving the editor: OK closes the dialog and then calls sureBackEdit,
 * Cancel only closes it, and touches outside do nothing.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class BackEditDialog extends BaseDialog<BackEditDialog> {

    private TextView btOk;
    private TextView btCancel;
    public BackEditCallback callback;

    public BackEditDialog(Context context, BackEditCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // setUiBeforShow attaches listeners to the two buttons found here, so it relies on this
        // method having run first.
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_back_edit, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the OK button leaves the dialog open; with one, the dialog is
                // dismissed before sureBackEdit runs.
                if (callback != null) {
                    dismiss();
                    callback.sureBackEdit();
                }
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public interface BackEditCallback {
        void sureBackEdit();
    }
}
