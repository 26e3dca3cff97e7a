/*
 * Drives a download-progress dialog from EventBus posts. Each OpencvDownloadEvent updates the bar
 * and the percentage. A SUCCESS state turns the cancel button into a start button once, and a FAIL
 * state closes the dialog and reports the failure. The type given at construction picks the title
 * and button wording for the sticker or cutout case. Every exit path (cancel, back key, start,
 * failure) dismisses first and then calls the matching DownloadCallback method if a callback was
 * given.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.OpencvDownloadConfig;
import com.talrivo.photocollage.bean.event.OpencvDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.DownloadCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows plugin download progress from OpencvDownloadEvent posts. It stays registered on EventBus
 * from construction until dismiss() or until its window is detached.
 */
public class OpencvDownloadDialog extends BaseDialog<OpencvDownloadDialog> {
    public DownloadCallback callback;
    private TextView tvPrecent;
    private TextView btCancel;
    private ProgressBar pnDownload;
    private TextView tvTitle;

    /**
     * Any value other than OPENCV_STICKER gets the cutout wording, both in onCreateView and on
     * success.
     */
    private int type = OPENCV_CUTOUT;

    public static final int OPENCV_STICKER = 1;

    public static final int OPENCV_CUTOUT = 2;



    public OpencvDownloadDialog(Context context, DownloadCallback callback, int type) {
        super(context);
        this.type = type;
        this.callback = callback;
        // Registered here and unregistered in dismiss() or when the window is detached, so a dialog
        // that is built but never shown stays subscribed.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_download_opencv, null);
        btCancel = view.findViewById(R.id.bt_cancel);
        pnDownload = view.findViewById(R.id.pb_download);
        tvPrecent = view.findViewById(R.id.tv_precent);
        tvTitle = view.findViewById(R.id.tv_title);
        if( type == OPENCV_STICKER) {
            tvTitle.setText("Preparing AI plugin for\n Stroke Effect");
        }else {
            tvTitle.setText("Preparing AI plugin for\nSmart Cutout");
        }

        // The bar starts at zero until the first event arrives.
        pnDownload.setProgress(0);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onDownloadCancel();
                }
            }
        });



    }



    @Override
    public void dismiss() {
        super.superDismiss();
        // Unregistering here stops further progress events for a dialog that has closed.
        EventBus.getDefault().unregister(this);


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRegistered check skips unregistering when dismiss() has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Delivered on the main thread, so the views can be updated directly. Events that arrive while
     * the dialog is not showing are dropped, including any posted before show().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(OpencvDownloadEvent event) {
        if (!isShowing()) return;
        // A null target skips all updates.
        OpencvDownloadConfig config = (OpencvDownloadConfig) event.target;
        if (config != null) {
            // The same percent goes to the bar and the label: for example, 42 shows as "42%". On
            // SUCCESS the label is then overwritten with "100%".
            pnDownload.setProgress(config.getPercent());
            tvPrecent.setText(config.getPercent()+"%");
            if (config.downloadState == DownloadState.SUCCESS) {
                // The downloaded flag is stored on the config carried by the event, so the finish
                // UI and new listener are applied once per config. If SUCCESS is posted twice for
                // the same config, only the first post changes the button.
                if (!config.downloaded) {
                    config.downloaded = true;
                    tvPrecent.setText("100%");
                    tvTitle.setText("Finish Preparation!");
                    if( type == OPENCV_STICKER) {
                        btCancel.setText("Start");
                    }else {
                        btCancel.setText("Start Cutout");
                    }
                    btCancel.setTextColor(Color.parseColor("#A1AAFE"));
                    // This replaces the cancel listener, so after success the button calls
                    // onDownloadFinished and no longer calls onDownloadCancel.
                    btCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (callback != null) {
                                callback.onDownloadFinished();
                            }
                        }
                    });
                }


            } else if (config.downloadState == DownloadState.ING) {

            } else if (config.downloadState == DownloadState.FAIL) {
                // dismiss() also unregisters from EventBus before the failure is reported.
                dismiss();
                if (callback != null) {
                    callback.onDownloadFailed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, back acts like the cancel button. Otherwise the base class
        // handles the back press.
        if (isShowing()) {
            dismiss();
            if( callback != null ) callback.onDownloadCancel();
        } else {
            super.onBackPressed();
        }
    }

}
