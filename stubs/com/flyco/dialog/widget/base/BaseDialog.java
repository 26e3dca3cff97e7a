// Stand-in for FlycoDialog's BaseDialog (com.flyco.dialog): own small replacement.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A dialog with no title and a transparent, dimmed full-screen window. Its content is the view
 * from {@link #onCreateView()}, placed in {@link #mLlControlHeight} and centred on the screen;
 * {@link #setUiBeforShow()} runs once that view exists, each time the dialog is attached to its
 * window (so, before it shows). When cancelable on touch outside, a tap beside the content
 * dismisses it.
 *
 * @param <T> the subclass, as in the library's builder-style API
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /**
     * Holds the content view. It exists before {@link #onCreateView()} runs, so subclasses can
     * inflate against it (without attaching) to keep their root's layout parameters.
     */
    protected LinearLayout mLlControlHeight;
    private boolean mCancel;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // As for any framework dialog, a tap outside the content closes it until told otherwise.
        setCanceledOnTouchOutside(true);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout llTop = new LinearLayout(getContext());
        llTop.setGravity(Gravity.CENTER);
        mLlControlHeight = new LinearLayout(getContext());
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);

        View content = onCreateView();
        mLlControlHeight.addView(content);
        llTop.addView(mLlControlHeight, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(llTop, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Taps on the content itself must not reach the outer layout and close the dialog.
        content.setClickable(true);
        llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancel) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforShow();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        mCancel = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Closes the dialog with the framework's dismiss, so that subclasses overriding
     * {@link #dismiss()} can still close it directly.
     */
    public void superDismiss() {
        super.dismiss();
    }
}
