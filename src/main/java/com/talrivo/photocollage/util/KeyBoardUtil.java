/*
 * Focuses an EditText and asks the input method to show the keyboard for it, or asks it to hide
 * the keyboard of that EditText's window; null arguments do nothing.
 */
package com.talrivo.photocollage.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an EditText.
 */
public class KeyBoardUtil {

    public static void openKeybord(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        // Focus comes first so that the input method has a focused view to show the keyboard for.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeybord(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding is tied to the window token, not to focus, so the EditText need not hold
            // focus here.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
