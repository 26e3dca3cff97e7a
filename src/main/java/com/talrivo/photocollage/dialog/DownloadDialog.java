/*
 * Shows progress for an asset download driven by MyWorkDownloadEvent posts from EventBus, with a
 * cancel button. Each event updates the bar and percent text on the main thread; SUCCESS or FAIL
 * closes the dialog and reports onDownloadFinished or onDownloadFailed, while cancel and back
 * report onDownloadCancel. dismiss unregisters from EventBus, and detaching from the window
 * unregisters too if that is still needed.
 */
package com.talrivo.photocollage.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.MyWorkConfig;
import com.talrivo.photocollage.bean.event.MyWorkDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadDialog extends BaseDialog<DownloadDialog> {


    private ProgressBar pnDownload;
    private TextView tvPrefect;
    /**
     * Highest percent shown so far; starts at 0 and never decreases.
     */
    private int precent = 0;
    public AssetsDownloadCallback callback;
    private TextView btCancel;

    public DownloadDialog(Context context, AssetsDownloadCallback callback) {
        super(context);
        this.callback = callback;
        // Registers once, in the constructor, and dismiss or a detached window unregisters. A
        // dismissed instance gets no further events, so use a new dialog for each download.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_download_assets, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        pnDownload = inflate.findViewById(R.id.pb_download);
        tvPrefect = inflate.findViewById(R.id.tv_precent);
        pnDownload.setProgress(0);
        // The bar and text start at 0 each time the view is built.
        tvPrefect.setText("0%");
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes and unregisters before telling the caller, so no further progress event
                // reaches this dialog after onDownloadCancel.
                dismiss();
                if (callback != null) {
                    callback.onDownloadCancel();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // superDismiss closes the window directly; unregistering here is what stops later events
        // for this instance.
        superDismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only unregisters when dismiss has not already done it, e.g. when the window goes away
        // without dismiss.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MyWorkDownloadEvent event) {
        // Events arriving while the dialog is not showing are dropped; the event's target is cast
        // to MyWorkConfig.
        if (isShowing()) {
            MyWorkConfig myWorkConfig = (MyWorkConfig) event.target;
            // Progress only moves forward. An event whose percent is not above the last one shown
            // leaves the shown percent as it is, but its download state is still handled.
            if (myWorkConfig != null) {
                if (myWorkConfig.getPercent() > precent) {
                    precent = myWorkConfig.getPercent();
                }
                Log.e("AssetsDownload", "onReceiveDownloadEvent: " + myWorkConfig.getPercent());
                // With 40 shown, an event at 55 moves both bar and text to 55, and a later event
                // at 50 keeps them at 55.
                pnDownload.setProgress(precent);
                Log.e("dialog", "onReceiveDownloadEvent: " + myWorkConfig.getPercent());
                tvPrefect.setText(precent + "%");
                if (myWorkConfig.downloadState == DownloadState.SUCCESS) {
                    // downloaded is set on the config object itself, so a repeated SUCCESS for the
                    // same config finishes and calls back only once.
                    if (!myWorkConfig.downloaded) {
                        myWorkConfig.downloaded = true;
                        dismiss();
                        if (callback != null) {
                            callback.onDownloadFinished();
                        }
                    }
                } else if (myWorkConfig.downloadState == DownloadState.ING) {
                } else if (myWorkConfig.downloadState == DownloadState.FAIL) {
                    dismiss();
                    if (callback != null) {
                        callback.onDownloadFailed();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back while showing acts like the cancel button; otherwise the default back handling
        // runs.
        if (isShowing()) {
            dismiss();
            if (callback != null) {
                callback.onDownloadCancel();
            }
        } else {
            super.onBackPressed();
        }

    }

    public interface AssetsDownloadCallback {
        void onDownloadFinished();

        void onDownloadFailed();

        void onDownloadCancel();
    }

}
