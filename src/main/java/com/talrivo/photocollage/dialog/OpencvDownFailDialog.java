/*
 * Reports a failed plugin download, showing a title supplied by the caller and two buttons.
 * onCreateView inflates the layout, looks up the views and writes the title, so the title must be
 * given at construction. setUiBeforShow wires one button to close the dialog and the other to
 * close it and then call the optional callback's retry().
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class OpencvDownFailDialog extends BaseDialog<OpencvDownFailDialog> {
    public opencvDownfailCallback callback;

    private TextView btRetry;
    private TextView btCancel;
    private TextView tvTitle;
    private String title;

    public OpencvDownFailDialog(Context context, opencvDownfailCallback callback, String  title) {
        super(context);
        this.callback = callback;
        this.title = title;

    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_opencv_down_fail, null);
        btRetry = view.findViewById(R.id.btn_cancel);
        btCancel = view.findViewById(R.id.btn_retry);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps are ignored, so only the buttons close this dialog from the UI.
        setCanceledOnTouchOutside(false);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before retry() is called, and a null callback just
                // leaves the dialog closed.
                if( callback != null )  callback.retry();
            }
        });

    }
    
    /**
     * Implemented by the caller to start the download again when the user picks retry.
     */
    public interface opencvDownfailCallback {
        void retry();
    }

}
