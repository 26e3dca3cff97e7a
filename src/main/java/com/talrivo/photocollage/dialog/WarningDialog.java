/*
 * Shows a warning text with a single OK button. The text and an optional listener come from the
 * constructors, and setUiBeforShow puts the text in place and wires the button. Pressing OK calls
 * the listener's onAny() first and only then dismisses, so the listener runs while the dialog is
 * still showing.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.R;

public class WarningDialog extends BaseDialog<WarningDialog> {
    /**
     * Stays null when the two-argument constructor is used, and the OK handler checks for that.
     */
    public DialogCommonListener listener = null;
    private TextView warningTipTextView;
    private TextView okBtn;
    private Context context;
    private String warningTip;


    public WarningDialog(Context context, String warningTip) {
        super(context);
        this.context = context;
        this.warningTip = warningTip;
    }

    public WarningDialog(Context context, String warningTip, DialogCommonListener listener) {
        super(context);
        this.context = context;
        this.warningTip = warningTip;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Inflated against mLlControlHeight without attaching, which gives the root layout params
        // from that parent.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_warning, mLlControlHeight, false);
        warningTipTextView = view.findViewById(R.id.tip_text);
        okBtn = view.findViewById(R.id.ok_btn);
        return view;
    }


    @Override
    public void setUiBeforShow() {
        warningTipTextView.setText(warningTip);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAny();
                }
                dismiss();
            }
        });
    }

    public void setOkBtnText(String okBtnText) {

    }
}
