/*
 * Confirms deleting a layer: OK closes the dialog and then calls delete on the callback, Cancel
 * only closes, and outside touches are ignored.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class DeleteLayerDialog extends BaseDialog<DeleteLayerDialog> {

    private TextView btOk;
    private TextView btCancel;
    /**
     * Public, so the callback can be replaced after construction; the OK handler reads it at click
     * time.
     */
    public Callback callback;

    public DeleteLayerDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_delete_layer, null);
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
                // The dialog closes even with no callback; delete runs only after dismiss and only
                // when a callback was given.
                dismiss();

                if (callback != null) {
                    callback.delete();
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

    public interface Callback {
        void delete();
    }
}
