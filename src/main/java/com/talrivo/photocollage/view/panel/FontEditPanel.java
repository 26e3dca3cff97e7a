/*
 * Shows the font grid in a panel pinned to the bottom of a root RelativeLayout and reports the
 * user's choice to a TextEditCallback. Tapping a grid item records the font and passes its
 * position to the callback. Done closes the panel only if the chosen font is free or its unlock is
 * held. Cancel closes it and returns the font name and free flag that showFontEditPanel captured,
 * so showFontEditPanel must run first. Dragging the list grows the panel by the drag offset and
 * relays that offset to an optional OnScrollListener, and VipStateChangeEvent posts on EventBus
 * redraw the grid.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.FontAdapter;
import com.talrivo.photocollage.bean.Font;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.view.StickerRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontEditPanel extends BaseTextPanel implements ItemClickListener, View.OnClickListener {

    private StickerRecyclerView fontList;
    private ImageView btDone;
    private ImageView btCancel;

    private FontAdapter adapter;

    /**
     * Stays null until a grid item is tapped after the panel is shown, and while it is null Done
     * skips the VIP check.
     */
    private Font selectFont; // 当前选择的 font
    /**
     * This value and the free flag below are captured on show and handed back unchanged on cancel
     * so the caller can restore the previous font.
     */
    private String originalFontName;
    private boolean free;
    private Activity activity;

    @Override
    public void itemClick(int pos, ItemType type) {
        switch (type) {
            case FONT:
                selectFont = ConfigManager.getInstance().getFonts().get(pos);
                if (callback != null) {
                    callback.selectTextVipAssets(false);
                    callback.onSelectFont(pos);
                }
                break;
        }
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Optional, and when it is null the drag offsets are simply not forwarded.
     */
    OnScrollListener listener;

    public interface OnScrollListener {
        void onScroll(float offset);
    }

    public FontEditPanel(Activity activity, RelativeLayout rlRoot, TextEditCallback callback) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.activity = activity;
        // The view is inflated without a parent and then added to rlRoot, so it gets
        // RelativeLayout.LayoutParams from addView; initPanel and the casts in this class rely on
        // those params.
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_font_edit_view, null, false);
        rlRoot.addView(panelView);
        initPanel();

        panelView.setOnClickListener(this);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        fontList = panelView.findViewById(R.id.font_list);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        initFontList();
    }

    private void initFontList() {
        adapter = new FontAdapter();
        adapter.setItemClickListener(this);
        fontList.setHasFixedSize(true);
        // Five columns per row.
        fontList.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 5));
        fontList.setAdapter(adapter);
        fontList.setListener(new StickerRecyclerView.OnScrollListener() {
            @Override
            public boolean onScroll(float y) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = (int) (DensityUtil.dp2px(210) + y);
                panelView.setLayoutParams(params);
                if (listener != null) {
                    listener.onScroll(y);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_done:
                // Passing false runs the VIP check, so a refused locked font leaves the panel open
                // with a toast.
                hideTextEditPanel(false);
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
        }
    }

    public void onCancel() {
        // Passing true skips the VIP check, so cancelling always closes the panel even when a
        // locked font is selected.
        hideTextEditPanel(true);
        if (callback != null) {
            callback.onCancelFont(originalFontName, free);
            callback.selectTextVipAssets(false);
        }
    }

    public void showFontEditPanel(String fontName, boolean free) {
        super.showTextEditPanel();
        // Clearing selectFont means that pressing Done without tapping anything never triggers the
        // lock check for the font the panel opened with.
        fontList.reset();
        originalFontName = fontName;
        this.free = free;
        selectFont = null;
        selectFont(fontName);
    }

    /**
     * Returns false and stays visible when a locked font is refused; otherwise it notifies
     * onTextEditHide, slides the panel down by its current height over 500 ms and resets the
     * height to 210 dp so a drag-enlarged panel reopens at normal size.
     */
    public boolean hideTextEditPanel(boolean isCancel) {
        if (!isCancel && selectFont != null
                && !selectFont.isFree
                && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfonts")) {
            Toast.makeText(MyApplication.appContext, "Upgrade Vip to use this item!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (callback != null) {
            callback.onTextEditHide();
        }
        isShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        objectAnimator.setDuration(500);
        objectAnimator.start();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) DensityUtil.dp2px(210);
        panelView.setLayoutParams(params);
        return true;
    }

    private void selectFont(String fontName) {
        // This only highlights the font by name in the adapter; selectFont stays null.
        if (adapter != null) {
            adapter.setSelectFont(fontName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFont(VipStateChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
