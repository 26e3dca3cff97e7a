/*
 * Shows one full-size image over a loading indicator and splits the area into left and right tap
 * zones that report to a ClickListener. Children are added in this order: indicator, ImageView,
 * then the two transparent tap views. The tap zones sit on top and take every click, while the
 * image covers the spinner. showLoading hides the image to reveal the spinner, and setImage or
 * setImageBitmap makes it visible again.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivo.photocollage.util.DensityUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class Preview extends FrameLayout {

    private Context context;
    private ImageView imageView;
    private AVLoadingIndicatorView loadingView;
    public ClickListener listener;
    private static final String TAG = "Preview";

    public interface ClickListener {
        void onLeft();

        void onRight();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public Preview(Context context) {
        this(context, null);
    }

    public Preview(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Preview(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        loadingView = new AVLoadingIndicatorView(context);
        LayoutParams indicatorParam = new LayoutParams(200, 200);
        loadingView.setLayoutParams(indicatorParam);
        // The 200 px indicator is centred on the screen, not on this view: on a 1080 px wide
        // screen its left edge is 540 - 100 = 440.
        loadingView.setX(DensityUtil.getScreenWidth() / 2f - 100);
        loadingView.setY(DensityUtil.getScreenHeight() / 2f - 100);
        loadingView.setIndicator("BallTrianglePathIndicator");
        loadingView.setIndicatorColor(Color.BLACK);
        addView(loadingView);

        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        initView();
    }

    private void initView() {
        View left = new View(context);
        // Each zone is half the screen width. The right one is pushed over by the same amount, so
        // together they span the screen width.
        LayoutParams leftParams = new LayoutParams((int) (DensityUtil.getScreenWidth() / 2f), LayoutParams.MATCH_PARENT);
        left.setLayoutParams(leftParams);
        addView(left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeft();
                }
            }
        });
        View right = new View(context);
        LayoutParams rightParams = new LayoutParams((int) (DensityUtil.getScreenWidth() / 2f), LayoutParams.MATCH_PARENT);
        rightParams.leftMargin = (int) (DensityUtil.getScreenWidth() / 2f);
        right.setLayoutParams(rightParams);
        addView(right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRight();
                }
            }
        });
    }


    public void setImage(String path) {
        imageView.setVisibility(VISIBLE);
        // Decodes the file at full size on the calling thread, and FIT_CENTER then scales it.
        // decodeFile returns null when the file cannot be decoded, leaving the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public void showLoading() {
        loadingView.smoothToShow();
        // INVISIBLE keeps the image's layout space while the indicator shows through.
        imageView.setVisibility(INVISIBLE);
    }

}
