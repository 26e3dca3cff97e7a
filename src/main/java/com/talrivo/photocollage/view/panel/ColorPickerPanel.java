/*
 * Bottom sheet listing recently used colors that recolors an element live and can restore it on
 * cancel. Each showColorPickerEditPanel overload slides the panel up, resets the changed and
 * selected flags, and records the mode. It also snapshots what the new color is about to replace:
 * a plain color, a material with a default color, or a background, sticker or text element passed
 * to its copy call. Adapter taps go straight to callback.colorSelect, and onClick then decides
 * whether closing keeps the result through hideEditPanel or reverts it through onCancel, which
 * picks a callback overload by mode. selectColor maintains the recent-color list, capped at
 * LRU_MAX.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.PickerColorAdapter;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerPanel implements View.OnClickListener {
    private static final String TAG = "ColorPickerPanel";
    private Activity activity;
    public ColorSelectCallback callback;
    public FrameLayout panelView;
    private RelativeLayout parentView;
    private ImageView btDone;
    private ImageView btCancel;
    private RecyclerView colorList;
    public boolean changed = false;
    private TextView tvHint;

    public boolean isShow = false;
    private PickerColorAdapter adapter;
    private static int LRU_MAX = 6;
    /**
     * Replaced by the caller's list when one is given, so selectColor's inserts and removals
     * happen in that same list object.
     */
    private List<Integer> lruColors = new ArrayList<>();
    private int mode;
    /**
     * Created once and reused on every opening as the holders given to each element's copy call;
     * onCancel hands back the one that matches the mode.
     */
    private BackgroundElement originalBgElement = new BackgroundElement();
    private StickerElement originalStickerElement = new StickerElement();
    private TextElement originalTextElement = new TextElement();
    private Materail originalMaterial;
    private int originalColor;
    /**
     * Set by the adapter's no-argument onSelect; it lets Cancel and Done close without reverting
     * even when changed is false.
     */
    public boolean selected = false;

    public ColorPickerPanel(Activity activity, RelativeLayout parentView, ColorSelectCallback callback, List<Integer> colors) {
        if (colors != null)
            this.lruColors = colors;
        this.callback = callback;
        this.activity = activity;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_color_picker_view, null, false);
        this.parentView = parentView;
        parentView.addView(panelView);
        initPanel();
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        colorList = panelView.findViewById(R.id.color_list);
        tvHint = panelView.findViewById(R.id.picker_hint);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        initList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel reverts whenever changed is true; with no change it only hides if selected is
        // set, and otherwise reverts. Done reverts only when neither flag is set. The two buttons
        // therefore differ only when changed is true: Cancel undoes the change and Done keeps it.
        if (id == R.id.bt_cancel) {
            if (!changed) {
                if (selected) {
                    hideEditPanel();
                } else {
                    onCancel();
                }
            } else {
                onCancel();
            }
        } else if (id == R.id.bt_done) {
            if (!changed && !selected) {
                onCancel();
            } else {
                hideEditPanel();
            }
        }
    }

    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            // The mode picks the snapshot: 5 gives the background element, 1 the sticker element,
            // 0 the text element, and 2 the material with its color; any other mode gets only the
            // original color.
            if (mode == 5) {
                callback.onCancel(originalBgElement);
            } else if (mode == 1) {
                callback.onCancel(originalStickerElement, mode);
            } else if (mode == 0) {
                callback.onCancel(originalTextElement, mode);
            } else if (mode == 2) {
                callback.onCancel(originalMaterial, originalColor, mode);
            } else {
                callback.onCancel(originalColor);
            }
            callback.onEditHide(mode);
        }
    }

    public void showColorPickerEditPanel(int mode, int color) {
        showTextEditPanel();
        this.changed = false;
        this.selected = false;
        this.mode = mode;
        this.originalColor = color;
        setSelectColor(color);
        Log.e(TAG, "selectColor: " + color);
        // The hint shows only while the recent list is empty; selectColor hides it once a color is
        // added.
        if (lruColors.size() == 0) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        // Raises the panel above its siblings in the parent so it draws over them.
        parentView.bringChildToFront(panelView);
    }

    public void showColorPickerEditPanel(int mode, Materail materail, int defaultColor) {
        showTextEditPanel();
        this.mode = mode;
        this.changed = false;
        this.selected = false;
        this.originalMaterial = materail;
        this.originalColor = defaultColor;
        // When a material is present, the adapter is given 0 instead of defaultColor; defaultColor
        // is still kept for onCancel.
        if (originalMaterial == null) {
            setSelectColor(defaultColor);
        } else {
            setSelectColor(0);
        }
        if (lruColors.size() == 0) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        parentView.bringChildToFront(panelView);
    }

    public void showColorPickerEditPanel(int mode, BackgroundElement element) {
        // With a null element, the snapshot from the previous opening stays in place, and a later
        // Cancel in this mode hands that snapshot back.
        if (element != null) {
            element.copy(originalBgElement);
            // 106: solid color background
            if (element.backgroundType == 106) {
                setSelectColor(element.backgroundColor);
            } else {
                setSelectColor(0);
            }
        }
        showTextEditPanel();
        this.changed = false;
        this.selected = false;
        this.mode = mode;
        if (lruColors.size() == 0) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        parentView.bringChildToFront(panelView);
    }

    public void showColorPickerEditPanel(int mode, BaseElement elment1) {
        if (elment1 != null) {
            // The mode decides the cast, so mode 1 must come with a StickerElement and mode 0 with
            // a TextElement, or the cast throws ClassCastException; other modes skip the snapshot
            // and leave the highlight unchanged.
            if (mode == 1) {
                StickerElement element = (StickerElement) elment1;
                element.copy(originalStickerElement);
                if (element.type == 200) {
                    setSelectColor(element.stickerColor);
                } else {
                    setSelectColor(0);
                }
            } else if (mode == 0) {
                TextElement element = (TextElement) elment1;
                element.copy(originalTextElement);
                if (element.textType == 0) {
                    setSelectColor(element.textColor);
                } else {
                    setSelectColor(0);
                }
            }
        }
        showTextEditPanel();
        this.changed = false;
        this.selected = false;
        this.mode = mode;
        if (lruColors.size() == 0) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        parentView.bringChildToFront(panelView);
    }

    private void initList() {
        adapter = new PickerColorAdapter(lruColors);
        adapter.setColorListener(new PickerColorAdapter.SelectColorListener() {
            @Override
            public void onSelect(int color) {
                changed = true;
                if (callback != null) {
                    callback.colorSelect(color);
                }
            }

            @Override
            public void onSelect() {
                selected = true;
            }
        });
        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(adapter);
    }

    public void setSelectColor(int select) {
        if (adapter != null) {
            adapter.setSelectColor(select);
        }
    }

    public void selectColor(int select) {
        // The Integer cast selects List.remove(Object); a bare int would call remove(int) and drop
        // an entry by index.
        if (lruColors.contains(select)) {
            lruColors.remove((Integer) select);
        }
        // Trimming below LRU_MAX before the insert keeps at most six entries. Example: adding G to
        // [A,B,C,D,E,F] drops F and gives [G,A,B,C,D,E]; choosing C next removes it first, leaving
        // five entries, so nothing is trimmed and the list becomes [C,G,A,B,D,E].
        while (lruColors.size() >= LRU_MAX) {
            lruColors.remove(LRU_MAX - 1);
        }
        lruColors.add(0, select);
        setSelectColor(select);
        tvHint.setVisibility(View.GONE);
        changed = true;
    }

    public void initPanel() {
        // The layout params exist only after the constructor's addView, which supplies
        // RelativeLayout.LayoutParams from the parent, so this method must run after that call.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(180);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
    }

    public void showTextEditPanel() {
        // Slides from 180dp, the panel height set in initPanel, up to 0, so the panel starts one
        // full height below its bottom-aligned position.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(180), DensityUtil.dp2px(0));
        upAnimator.setDuration(500);
        upAnimator.start();
        isShow = true;
    }

    public void hideTextEditPanel() {
        isShow = false;
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(0), DensityUtil.dp2px(180));
        upAnimator.setDuration(500);
        upAnimator.start();
    }

    public boolean hideEditPanel() {
        // Notifies onEditHide and hides the panel without any revert, keeping the colors already
        // applied; the method returns true on every path.
        if (callback != null) {
            callback.onEditHide(mode);
        }
        isShow = false;
        hideTextEditPanel();
        return true;
    }


    /**
     * The onCancel overloads receive the snapshot that onCancel picks by mode; colorSelect carries
     * live picks, and onEditHide is called on every close.
     */
    public interface ColorSelectCallback {
        void onCancel(BaseElement element, int mode);

        void onCancel(BackgroundElement element);

        void onCancel(int color);

        void colorSelect(int color);

        void onCancel(Materail material, int origianlColor, int mode);

        void onEditHide(int mode);
    }
}
