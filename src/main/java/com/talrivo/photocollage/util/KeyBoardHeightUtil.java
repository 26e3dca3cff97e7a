package com.talrivo.photocollage.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible area and reports when the soft keyboard opens, changes height or
 * closes.
 */
public class KeyBoardHeightUtil {

    public interface KeyBoardHigthListener {
        /**
         * @param hight      keyboard height in pixels, 0 when it closed
         * @param flag       true while the keyboard is showing
         * @param clickView1 the focused view, may be null
         */
        void keyBoardHigthListener(int hight, boolean flag, View clickView1);
    }

    /**
     * The part of the window hidden below the visible area while no keyboard shows (a navigation
     * bar, for example) is the baseline; the keyboard counts as open when more than a fifth of
     * the window height is hidden beyond it. The listener hears of each opening, each change of
     * height while open, and each closing.
     */
    public static void setKeyBoardHeigthListener(final Activity activity, final KeyBoardHigthListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();
            private int baseline = -1;
            private boolean showing = false;
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                int rootHeight = decorView.getRootView().getHeight();
                if (rootHeight <= 0) {
                    return;
                }
                decorView.getWindowVisibleDisplayFrame(rect);
                int hidden = Math.max(0, rootHeight - rect.bottom);
                // The smallest hidden part seen while no keyboard shows is the baseline.
                if (!showing && (baseline < 0 || hidden < baseline)) {
                    baseline = hidden;
                }
                int keyboardHeight = hidden - baseline;
                boolean open = keyboardHeight > rootHeight / 5;
                if (open) {
                    if (!showing || keyboardHeight != lastHeight) {
                        showing = true;
                        lastHeight = keyboardHeight;
                        listener.keyBoardHigthListener(keyboardHeight, true, activity.getCurrentFocus());
                    }
                } else if (showing) {
                    showing = false;
                    lastHeight = 0;
                    listener.keyBoardHigthListener(0, false, activity.getCurrentFocus());
                }
            }
        });
    }
}
