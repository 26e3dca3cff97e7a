/*
 * Provides a text-entry bar, added hidden to a RelativeLayout host, for editing a piece of text
 * and reporting the result through KeyboardInputPanelCallback. showKeyboardPanel loads the current
 * text and remembers it, Done sends the edited text with the isNew flag, and Cancel sends back the
 * remembered text. tip holds a localized placeholder, and text equal to it is treated as empty
 * when editing starts.
 */
package com.talrivo.photocollage.view.panel;

import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;

public class KeyboardInputPanel implements View.OnClickListener {

    public EditText editText;
    private ImageView btDone, btCancel;
    /**
     * Inflated in the field initializer, which runs before the constructor body, so it already
     * exists when the constructor adds it to the parent.
     */
    private RelativeLayout panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext)
            .inflate(R.layout.panel_keyboard_input_view, null, false);

    /**
     * Only read to be passed along to onDoneClick.
     */
    private boolean isNew;

    private String lastText;
    public String tip;

    private KeyboardInputPanelCallback callback;

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public KeyboardInputPanel(RelativeLayout parentView, KeyboardInputPanelCallback callback) {
        this.callback = callback;
        parentView.addView(panelView);
        setTip();
        // INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
        panelView.setVisibility(View.INVISIBLE);

        editText = (EditText) panelView.findViewById(R.id.edit);
        btDone = (ImageView) panelView.findViewById(R.id.bt_done);
        btCancel = (ImageView) panelView.findViewById(R.id.bt_cancel);

        editText.setBackground(null);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(true);

        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    private void setTip() {
        // Any language code not listed falls back to the English tip.
        if ("ru".equals(MyApplication.language)) {
            tip = "Дважды нажмите,\n чтобы редактировать";
        } else if ("th".equals(MyApplication.language)) {
            tip = "แตะสองครั้งเพื่อแก้ไข";
        } else if ("pt".equals(MyApplication.language)) {
            tip = "Clique duas vezes\n para editar";
        } else if ("in".equals(MyApplication.language)) {
            tip = "Ketuk dua kali \nuntuk mengedit";
        } else {
            tip = "Double Tap to Edit Text";
        }

    }

    public void showKeyboardPanel(String text) {
        panelView.setVisibility(View.VISIBLE);
        lastText = text;
        // When the incoming text is the placeholder, the field starts empty and lastText is null,
        // so a later Cancel passes null to onCancel.
        if (tip.equals(text)) {
            editText.setText(null);
            lastText = null;
        } else {
            editText.setText(text);
        }
    }

    /**
     * Needs the panel to be in a RelativeLayout already, as done in the constructor, because the
     * cast expects RelativeLayout.LayoutParams.
     */
    public void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.bottomMargin = margin;
        panelView.setLayoutParams(layoutParams);
    }

    public void hideKeyboardPanel() {
        Log.e("keyboard", "hideKeyboardPanel: ");
        panelView.setVisibility(View.INVISIBLE);

    }

    public boolean isShowPanel() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Same call as tapping Done, for callers outside the panel.
     */
    public void onDone() {
        if (callback != null) {
            callback.onDoneClick(editText.getText().toString(), isNew);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_done:
                if (callback != null) {
                    callback.onDoneClick(editText.getText().toString(), isNew);
                }
                break;
            case R.id.bt_cancel:
                if (callback != null) {
                    // Sends the text as it was when showKeyboardPanel ran; this method does not
                    // hide the panel itself.
                    callback.onCancel(lastText);
                }
                break;
        }
    }

    public interface KeyboardInputPanelCallback {
        void onDoneClick(String text, boolean isNew);

        void onCancel(String lastText);
    }
}
