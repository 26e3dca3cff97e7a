package com.prilaren.feedback.misc;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's root view and reports when the soft keyboard opens or closes. The keyboard
 * counts as open when it covers more than 15% of the root view's height.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private final Listener listener;
    private boolean keyboardOpened;
    private final Rect visibleFrame = new Rect();

    public KeyboardHelper(View rootView, Listener listener) {
        this.rootView = rootView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        if (rootHeight <= 0) {
            return;
        }
        int keyboardHeight = rootHeight - visibleFrame.bottom;
        boolean opened = keyboardHeight > rootHeight * 0.15f;
        // Only changes are reported, not every layout pass.
        if (opened == keyboardOpened) {
            return;
        }
        keyboardOpened = opened;
        if (listener == null) {
            return;
        }
        if (opened) {
            listener.onKeyboardOpened(keyboardHeight);
        } else {
            listener.onKeyboardClosed();
        }
    }

    public interface Listener {
        void onKeyboardClosed();

        void onKeyboardOpened(int keyboardHeightInPx);
    }
}
