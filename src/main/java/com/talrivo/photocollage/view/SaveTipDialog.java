/*
 * A BaseDialog with save and share buttons; each button calls the matching SaveDialogCallback
 * method and then dismisses the dialog.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.listener.SingleClick;

public class SaveTipDialog extends BaseDialog<SaveTipDialog> implements View.OnClickListener {

    private SaveDialogCallback    callback;
    private static final String   TAG = "SaveTipDialog";
    private LinearLayout               saveBtn;
    private LinearLayout               shareBtn;
    private Context                    context;

    public interface SaveDialogCallback {
        void onSave();

        void onShare();

        void onClose();
    }


    public SaveTipDialog(Context context, SaveDialogCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // Inflated against mLlControlHeight without attaching, so the layout's XML params are
        // resolved for that container; the view is returned rather than added here.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_tip2, mLlControlHeight, false);
        saveBtn = (LinearLayout) inflate.findViewById(R.id.save_btn);
        shareBtn = (LinearLayout) inflate.findViewById(R.id.share_btn);
        saveBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    // 用annotation就是定义了一个切入点
    @SingleClick
    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it sees the dialog still showing. With no callback,
        // a click only closes the dialog.
        switch (v.getId()) {
            case R.id.save_btn:
                Log.e(TAG, "onClick: 111");
                if (callback != null)
                    callback.onSave();
                dismiss();
                break;
            case R.id.share_btn:
                if (callback != null)
                    callback.onShare();
                dismiss();
                break;
            default:
                break;
        }
    }
}
