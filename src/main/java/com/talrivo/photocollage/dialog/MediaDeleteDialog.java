/*
 * A one-button notice for media deletion. onCreateView inflates the layout with the application
 * context and keeps the OK button. setUiBeforShow then turns off closing on outside taps and makes
 * that button dismiss the dialog. The button reference is set only in onCreateView, so
 * setUiBeforShow must run after it.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class MediaDeleteDialog extends BaseDialog<MediaDeleteDialog> {

    private TextView btOk;
    private Context context;

    public MediaDeleteDialog(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_media_delete, null);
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
