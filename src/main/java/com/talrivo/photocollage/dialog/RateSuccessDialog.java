/*
 * A single-button confirmation. onCreateView inflates the rate-success layout with the application
 * context and keeps its OK button. setUiBeforShow turns off closing on outside taps and makes the
 * button dismiss the dialog. The Activity passed in goes to the base class and is also kept in a
 * field.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class RateSuccessDialog extends BaseDialog<RateSuccessDialog> {
    private TextView btOk;
    private Activity activity;

    public RateSuccessDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.pop_success_rate, null);
        btOk = view.findViewById(R.id.bt_ok);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
