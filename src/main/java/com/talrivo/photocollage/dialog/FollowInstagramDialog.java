/*
 * Invites the user to follow on Instagram: the follow button closes the dialog, opens Instagram
 * through ShareBuilder and records "hasFollow" as true, while the close button only dismisses.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.util.ShareBuilder;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.SharePreferenceUtil;

public class FollowInstagramDialog extends BaseDialog<FollowInstagramDialog> {


    private FrameLayout btnFollow;
    private ImageView btnClose;
    public Activity activity;

    public FollowInstagramDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_follow_instagram, null);
        btnFollow = (FrameLayout) inflate.findViewById(R.id.btn_follow);
        btnClose = (ImageView) inflate.findViewById(R.id.btn_close);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog is gone before Instagram is opened.
                dismiss();
                //Jump to instagram
                ShareBuilder shareBuilder = new ShareBuilder(activity);
                // ShareBuilder gets the activity that created the dialog; the flag below is saved
                // as soon as jumpToIns returns, and nothing here checks whether Instagram opened.
                shareBuilder.jumpToIns();
                //Save
                SharePreferenceUtil.save("hasFollow", true);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
