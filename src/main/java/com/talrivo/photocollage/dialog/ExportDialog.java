/*
 * Shows export progress set from outside through updateProgree; while it is showing, back does not
 * close it but opens the supplied back-edit dialog.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class ExportDialog extends BaseDialog<ExportDialog> {

    private ProgressBar pbSave;
    private TextView tvPrecent;
    private BackEditDialog backEditDialog;

    public ExportDialog(Context context, BackEditDialog backEditDialog) {
        super(context);

        this.backEditDialog = backEditDialog;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_export, null);
        pbSave = inflate.findViewById(R.id.pb_save);
        tvPrecent = inflate.findViewById(R.id.tv_precent);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
    }

    public void updateProgree(int precent) {
        // Sets the bar and the text to the same number, e.g. 30 shows "30%"; onCreateView must
        // have run first so both views exist.
        pbSave.setProgress(precent);
        tvPrecent.setText(precent + "%");
    }

    @Override
    public void onBackPressed() {
        if (!isShowing()) {
            super.onBackPressed();

        } else if (backEditDialog != null) {
            // Back opens this confirmation instead of closing the export dialog; with no back-edit
            // dialog, back does nothing while showing.
            backEditDialog.show();
        }
    }
}
