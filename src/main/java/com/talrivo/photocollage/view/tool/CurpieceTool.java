/*
 * Bottom panel for the selected collage piece, with delete, filter, frame, nudge, replace and trim
 * buttons that forward to the shared callback, and Done from initBtn. The constructor inflates the
 * panel, looks up its buttons, adds it at the container bottom at 115 dp high and wires the
 * clicks. Delete first goes through a one-time dialog controlled by a stored preference flag.
 * showCurpieceTool decides whether trim is offered.
 */
package com.talrivo.photocollage.view.tool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.dialog.MediaDeleteDialog;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;

public class CurpieceTool extends BaseTool implements View.OnClickListener {
    private Activity activity;
    private LinearLayout btDelete;
    private LinearLayout btFilter;
    private LinearLayout btFrame;
    private LinearLayout btNudge;
    private LinearLayout btReplace;
    private LinearLayout btTrim;

    /**
     * activity is used only to host the MediaDeleteDialog shown on the first delete.
     */
    public CurpieceTool(Activity activity, RelativeLayout mainContain, BaseToolCallback callback) {
        this.activity = activity;
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_curpiece, null, false);
        btDelete = panelView.findViewById(R.id.bt_delete);
        btFilter = panelView.findViewById(R.id.bt_filter);
        btFrame = panelView.findViewById(R.id.bt_frame);
        btNudge = panelView.findViewById(R.id.bt_nudge);
        btReplace = panelView.findViewById(R.id.bt_replace);
        btTrim = panelView.findViewById(R.id.bt_trim);
        // Added to the container before getLayoutParams is read, because the null-root inflate
        // leaves no params and addView supplies RelativeLayout defaults for the cast.
        mainContain.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        btReplace.setOnClickListener(this);
        btFilter.setOnClickListener(this);
        btTrim.setOnClickListener(this);
        btFrame.setOnClickListener(this);
        btFrame.setOnClickListener(this);
        btNudge.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        initBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no callback nothing happens and the flag is left untouched. Otherwise, while
            // first_delete reads true, it is written false and only the dialog is shown, with no
            // delete. Later taps, once the flag reads false, call onDeleteMedia(true) directly.
            case R.id.bt_delete:
                if (callback == null) {
                    return;
                }
                // The first delete shows a dialog instead of deleting right away
                if (SharePreferenceUtil.readTrue("first_delete")) {
                    SharePreferenceUtil.save("first_delete", false);
                    new MediaDeleteDialog(activity).show();
                } else {
                    callback.onDeleteMedia(true);
                }
                break;
            // Filter and trim pass 1 here where BgTool passes 0, while nudge passes 0 here where
            // StickerTool passes 1.
            case R.id.bt_filter:
                if (callback != null) {
                    callback.onFilterClick(1);
                }
                break;
            case R.id.bt_frame:
                if (callback != null) {
                    callback.onFrameClick();
                }
                break;
            case R.id.bt_nudge:
                if (callback != null) {
                    callback.onNudge(0);
                }
                break;
            case R.id.bt_replace:
                if (callback != null) {
                    callback.replaceCurpiece();
                }
                break;
            case R.id.bt_trim:
                if (callback != null) {
                    callback.onTrimClick(1);
                }
                break;
        }
    }

    public void showCurpieceTool(boolean isShowTrim) {
        showTool();
        initCurpieceTool(isShowTrim);
    }

    /**
     * Trim is visible only when isShowTrim is true. GONE drops it from the button row rather than
     * leaving a gap.
     */
    public void initCurpieceTool(boolean isShowTrim) {
        if (isShowTrim) {
            btTrim.setVisibility(View.VISIBLE);
        } else {
            btTrim.setVisibility(View.GONE);
        }
    }

}
