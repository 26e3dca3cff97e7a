/*
 * Builds a bottom panel of text-editing buttons and turns each tap into a call on the stored
 * callback. The constructor inflates the tool_text layout and adds it to the given RelativeLayout.
 * It pins the panel to the parent's bottom at full width and 115dp high, then registers this
 * object as the click listener for all eight buttons. onClick picks the callback method from the
 * tapped view's id.
 */
package com.talrivo.photocollage.view.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.util.DensityUtil;

public class TextTool  extends BaseTool implements View.OnClickListener{
    private LinearLayout btKeyboard,btColor, btFont,btStyle, btDelete,btDuplicate,btNudge,btOpacity;

    public TextTool(RelativeLayout parentView, BaseToolCallback callback){
        // The callback is stored before any listener is registered, so a tap can never reach
        // onClick ahead of this assignment.
        this.callback = callback;
        this.panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_text, null, false);
        // Inflating with a null root leaves the panel without layout params; addView then gives it
        // the parent's default params, which is why the RelativeLayout.LayoutParams cast below
        // succeeds.
        parentView.addView(panelView);
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The 115dp height is converted to pixels and truncated to an int.
        params.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(params);
        panelView.setY(0);
        btKeyboard = panelView.findViewById(R.id.bt_keyboard);
        btColor = panelView.findViewById(R.id.bt_color);
        btFont = panelView.findViewById(R.id.bt_font);
        btStyle = panelView.findViewById(R.id.bt_style);
        btDelete = panelView.findViewById(R.id.bt_delete);
        btDuplicate = panelView.findViewById(R.id.bt_duplicate);
        btNudge = panelView.findViewById(R.id.bt_nudge);
        btOpacity = panelView.findViewById(R.id.bt_opacity);

        // All eight buttons share one listener, so onClick must tell them apart by view id.
        btKeyboard.setOnClickListener(this);
        btFont.setOnClickListener(this);
        btColor.setOnClickListener(this);
        btStyle.setOnClickListener(this);

        btDelete.setOnClickListener(this);
        btDuplicate.setOnClickListener(this);
        btNudge.setOnClickListener(this);
        btOpacity.setOnClickListener(this);

        initBtn();
    }

    public void showTextTool(){
        // Delegates to showTool from BaseTool.
        showTool();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Each case checks the callback for null, so a panel built without one ignores taps.
        // Duplicate, nudge and opacity pass the constant 2, while the other five calls take no
        // argument. An unmatched id does nothing.
        switch (v.getId()){
            case R.id.bt_keyboard:
                if (callback!=null){
                    callback.keyboardClick();
                }
                break;
            case R.id.bt_font:
                if (callback!=null){
                    callback.fontClick();
                }
                break;
            case R.id.bt_color:
                if (callback!=null){
                    callback.colorText();
                }
                break;
            case R.id.bt_style:
                if (callback!=null){
                    callback.onStyleClick();
                }
                break;
            case R.id.bt_delete:
                if (callback!=null){
                    callback.onDeleteText();
                }
                break;
            case R.id.bt_duplicate:
                if (callback!=null){
                    callback.onDuplicate(2);
                }
                break;
            case R.id.bt_nudge:
                if (callback!=null){
                    callback.onNudge(2);
                }
                break;
            case R.id.bt_opacity:
                if (callback!=null){
                    callback.onOpacityClick(2);
                }
                break;
        }
    }
}
