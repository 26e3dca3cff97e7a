/*
 * Tells the user that a video clip's size is over the editing limit. The width and height given at
 * construction fill a formatted message in setUiBeforShow, and the cancel button dismisses the
 * dialog. The dismiss listener set in the constructor calls the optional callback's onAny() on
 * every dismissal, however it was triggered.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.R;

public class ResolutionLimitDialog extends BaseDialog<ResolutionLimitDialog> {

    private TextView content;
    private TextView cancelBtn;
    private int width;
    private int height;

    private Context context;
    public DialogCommonListener callback;

    public ResolutionLimitDialog(Context context, int width, int height, DialogCommonListener callback) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.callback = callback;
        // Because this listener covers every dismissal, the cancel button below does not call the
        // callback itself.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onAny();
                }
            }
        });
        
    }

    @Override
    public View onCreateView() {
        // Inflated against the base class's mLlControlHeight with attach set to false. The root's
        // layout params are computed for that parent, but the view is not added to it here.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_resolution_limit, mLlControlHeight, false);
        content = view.findViewById(R.id.content);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        return view;
    }


    @Override
    public void setUiBeforShow() {
        // For example, a width of 3840 and a height of 2160 give "This video clip( 3840 X 2160 )
        // is over...". The 1920*1080 limit in the sentence is fixed text and is not compared with
        // the values.
        content.setText(String.format("This video clip( %s X %s ) is over the maximun supported resolution for editing on this device(1920*1080).", width, height));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
