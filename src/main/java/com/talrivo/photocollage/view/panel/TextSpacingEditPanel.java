/*
 * Edits word spacing and line spacing through a panel with two bars and done and cancel buttons.
 * It follows the same pattern as the shadow panel. Bar moves go live to TextEditCallback,
 * showSpacingEditPanel saves the starting values and sets the bars, and cancel sends the saved
 * values back through onCancelSpacing.
 */
package com.talrivo.photocollage.view.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.listener.TextEditCallback;

public class TextSpacingEditPanel extends BaseTextPanel implements View.OnClickListener {
    private ImageView btCancel;
    private ImageView btDone;
    private AppCompatSeekBar seekWordSpace;
    private AppCompatSeekBar seekLineSpace;

    private float wordSpace;
    /**
     * An int, so its bar holds two steps per unit and the round trip through progress is exact.
     */
    private int lineSpace;
    // True while showSpacingEditPanel moves the bars, so the listeners do not send truncated values back.
    private boolean settingProgress;

    public TextSpacingEditPanel(Activity activity, RelativeLayout panelLayout, TextEditCallback callback) {
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_spacing_edit_view, null, false);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btDone = panelView.findViewById(R.id.bt_done);
        seekWordSpace = panelView.findViewById(R.id.seek_word_space);

        panelLayout.addView(panelView);
        initPanel();
        // Makes the panel clickable, so background taps do not fall through to views beneath it.
        // onClick ignores ids other than the two buttons.
        panelView.setOnClickListener(this);
        seekWordSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (TextSpacingEditPanel.this.callback != null && !settingProgress) {
                    // Twenty steps per unit of word spacing. Progress 10 gives 0.5.
                    float space = progress / 20f;
                    TextSpacingEditPanel.this.callback.setWordSpace(space);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekLineSpace = panelView.findViewById(R.id.seek_line_space);
        seekLineSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (TextSpacingEditPanel.this.callback != null && !settingProgress) {
                    // Integer division, so an odd progress rounds down to the value of the even
                    // step below it. Progress 7 sends 3, the same as progress 6.
                    int space = progress / 2;
                    TextSpacingEditPanel.this.callback.setLineSpace(space);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    /**
     * The saved values must be stored before setProgress. setProgress fires the listeners, which
     * ignore the changes made here.
     */
    public void showSpacingEditPanel(float wordSpace, int lineSpace) {
        super.showTextEditPanel();
        this.wordSpace = wordSpace;
        this.lineSpace = lineSpace;
        settingProgress = true;
        // Truncated. Word space 0.33 gives 6.6, which sets progress 6, and that would echo back as
        // 0.3.
        seekWordSpace.setProgress((int) (wordSpace * 20));
        seekLineSpace.setProgress((int) (lineSpace * 2));
        settingProgress = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onCancel();
        } else if (id == R.id.bt_done) {
            // Done keeps the live values and only hides the panel and reports it.
            hideTextEditPanel();
            if (callback != null) {
                callback.onTextEditHide();
            }
        }
    }

    /**
     * Sends back the values saved by the last showSpacingEditPanel. If that was never called, they
     * are 0 and 0.
     */
    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            callback.onCancelSpacing(wordSpace, lineSpace);
            callback.selectTextVipAssets(false);
        }
    }
}
