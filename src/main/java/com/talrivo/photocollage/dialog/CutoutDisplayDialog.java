/*
 * Shows a looping tip video for the cutout feature, with a close button and an unlock button that
 * opens the purchase screen. The video is set up and started while the view is inflated, restarted
 * on every completion, and stopped when the dialog is dismissed.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.manager.VipManager;

public class CutoutDisplayDialog extends BaseDialog<CutoutDisplayDialog> {


    private ImageView btnClose;
    private FrameLayout btnUnlock;
    public VideoView videoView;
    public Activity activity;

    public CutoutDisplayDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_cutout_display, null);
        videoView = (VideoView) inflate.findViewById(R.id.video_view);
        btnClose = (ImageView) inflate.findViewById(R.id.btn_close);
        btnUnlock = (FrameLayout) inflate.findViewById(R.id.btn_unlock);


        try {
            // The video comes from a raw resource in this app's package, addressed by an
            // android.resource URI built from the package name and resource id.
            videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.cutout_tips)); //设置视频源
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves playback errors to VideoView's default handling,
                    // which informs the user.
                    return false;
                }
            });
            // Starting again from the completion listener makes the video loop until dismiss stops
            // playback.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        videoView.start();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
            videoView.start();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

        return inflate;
    }

    @Override
    public void dismiss() {
        // The window closes first; playback is stopped afterwards, with any exception from
        // stopPlayback printed and swallowed.
        super.dismiss();
        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog closes in any case, but the purchase screen opens only if the
                // activity has not been destroyed, passing a feature label and a product string to
                // VipManager.
                if (!activity.isDestroyed()) {
                    VipManager.getInstance().toPurchaseActivity(activity, "Cutout", "com.talrivo.photocollage.cutouttool");
                }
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
