/*
 * A panel that plays a looping demo video with close and unlock buttons and reports the outcome
 * through CutoutDisplayViewCallback. initVideo must be called to start playback. Both buttons go
 * through dismiss, which notifies the host and stops the video, and unlock then also calls
 * unlockCutout.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class CutoutDisplayView extends FrameLayout {
    public VideoView videoView;
    private ImageView btnClose;
    private FrameLayout btnUnlock;
    public CutoutDisplayViewCallback cutoutDisplayViewCallback;

    public void setCutoutDisplayViewCallback(CutoutDisplayViewCallback callback) {
        this.cutoutDisplayViewCallback = callback;
    }

    public interface CutoutDisplayViewCallback {
        void unlockCutout();

        void dismiss();
    }

    public CutoutDisplayView(Context context) {
        this(context, null);
    }

    public CutoutDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with the application context and no parent, then added as the only child, so
        // the button fields are set once init returns.
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_cutout_display, null);
        videoView = view.findViewById(R.id.video_view);
        btnClose = view.findViewById(R.id.btn_close);
        btnUnlock = view.findViewById(R.id.btn_unlock);
        btnUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so the host receives dismiss before unlockCutout, and the
                // video is already stopped when unlocking begins.
                dismiss();
                if (cutoutDisplayViewCallback != null) {
                    cutoutDisplayViewCallback.unlockCutout();
                }
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(view);
    }

    public void initVideo() {
        // Plays a raw resource of this package, addressed by numeric id through an
        // android.resource URI.
        videoView.setVideoURI(Uri.parse("android.resource://" + MyApplication.appContext.getPackageName() + "/2131623964"));
        videoView.start();
        // Restarting on completion makes the clip loop until dismiss stops playback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
    }

    public void dismiss() {
        if (cutoutDisplayViewCallback != null) {
            // The host is told before playback stops; a failure while stopping is printed and
            // swallowed so dismiss still completes.
            cutoutDisplayViewCallback.dismiss();
        }
        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
