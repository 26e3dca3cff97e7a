/*
 * Shows a bottom color picker that builds one color from a hue bar plus saturation and brightness
 * gradient bars, and also lists recently used colors. Moving any bar or tapping a recent color
 * updates the shared hsv array and mColor, reports the color through
 * ColorSelectCallback.colorSelect and recolors the two gradient bars. showColorSelectPanel must
 * run before hideColorSelectPanel. Together they pick which of NRUUtil's four color histories
 * (text, sticker, background, brush) is loaded on show and written back on hide, chosen by the
 * mode passed to show.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.LruColorAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.NRUUtil;
import com.talrivo.photocollage.view.ColorSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorSelectPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ItemClickListener {
    /**
     * Current color as hue in degrees (0 to 360) plus saturation and brightness in 0 to 1. The
     * three bar handlers and setColor all write here, so each change keeps the other two parts.
     */
    public float[] hsv = new float[3];
    /**
     * Scratch copies of hsv used only by updateSeekbar to work out gradient end colors without
     * touching hsv.
     */
    private float[] hsva = new float[3];
    private float[] hsvbr = new float[3];
    public boolean isShow = false;
    private LruColorAdapter adapter;
    /**
     * The adapter keeps this same list, so showColorSelectPanel clears and refills it in place
     * rather than replacing it.
     */
    private List<Integer> lruColors = new ArrayList<>();
    private ColorSelectCallback callback;
    public int mColor = Color.parseColor("#ffffff");
    private int startSa;
    private int endSa;
    private int startBr;
    private int endBr;
    private RelativeLayout parentView;
    /**
     * Mode from the last showColorSelectPanel call. hideColorSelectPanel uses it to pick the
     * history that mColor is saved into.
     */
    private int mode;
    public FrameLayout panelView;
    private AppCompatSeekBar huSeek;
    public ColorSeekBar saSeek;
    public ColorSeekBar brSeek;
    private ImageView btDone;
    private RecyclerView colorRecycle;
    private View helperView;

    /**
     * Adds the inflated panel to parentView straight away. helperView is looked up in parentView,
     * not in the panel, so the parent layout must contain it.
     */
    public ColorSelectPanel(RelativeLayout parentView, int id, ColorSelectCallback callback) {
        this.callback = callback;
        this.parentView = parentView;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_color_select, null, false);
        parentView.addView(panelView);
        RelativeLayout.LayoutParams panelView_params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        panelView_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelView_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The panel is pinned to the parent's bottom edge with a fixed height of 210 dp.
        panelView_params.height = (int) (DensityUtil.dp2px(210));
        panelView.setLayoutParams(panelView_params);
        panelView.setY(0);
        colorRecycle = panelView.findViewById(R.id.color_recycle);
        btDone = panelView.findViewById(R.id.bt_pick_up);
        huSeek = panelView.findViewById(R.id.seek_hu);
        saSeek = panelView.findViewById(R.id.seek_sa);
        brSeek = panelView.findViewById(R.id.seek_br);
        helperView = parentView.findViewById(R.id.helperView);

        btDone.setOnClickListener(this);
        helperView.setOnClickListener(this);
        huSeek.setOnSeekBarChangeListener(this);
        saSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                // Bar progress 0 to 100 maps to saturation 0 to 1, so 50 gives 0.5.
                hsv[1] = progress / 100f;
                mColor = Color.HSVToColor(hsv);
                if (callback != null) {
                    callback.colorSelect(mColor);
                }
                // Recolors both gradients so the brightness bar reflects the new saturation.
                updateSeekbar();
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        brSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                // Progress 0 to 100 becomes brightness 0 to 1. Brightness 0 gives black whatever
                // the hue.
                hsv[2] = progress / 100f;
                mColor = Color.HSVToColor(hsv);
                if (callback != null) {
                    callback.colorSelect(mColor);
                }
                updateSeekbar();
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        initLruColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. setColor calls huSeek.setProgress, which comes back here with
        // fromUser false, so setting a color from code does not report it again. Progress is used
        // as hue degrees directly, so 120 gives pure green when saturation and brightness are 1.
        if (fromUser) {
            hsv[0] = progress;
            mColor = Color.HSVToColor(hsv);
            if (callback != null) {
                callback.colorSelect(mColor);
            }
            updateSeekbar();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void itemClick(int position, ItemType type) {
        // Ignored when there is no history or no callback, and mColor then stays unchanged. The
        // picked color also sets hsv and the seek bars, so a later slider move starts from it.
        if (lruColors != null && lruColors.size() > 0 && callback != null) {
            setColor(lruColors.get(position));
            callback.colorSelect(mColor);
        }
    }

    /**
     * The recent colors show in a horizontal row, and taps come back to itemClick with the row
     * position.
     */
    private void initLruColor() {
        adapter = new LruColorAdapter(lruColors);
        adapter.setItemClickListener(this);
        colorRecycle.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        colorRecycle.setLayoutManager(manager);
        colorRecycle.setAdapter(adapter);
    }

    /**
     * Each bar's gradient runs from one end of its own channel to the other, with the other two
     * channels taken from hsv. For hsv (0, 1, 1), pure red, the saturation bar runs white to red
     * and the brightness bar runs black to red.
     */
    public void updateSeekbar() {
        for (int i = 0; i < 3; i++) {
            hsva[i] = hsv[i];
            hsvbr[i] = hsv[i];
        }
        hsva[1] = 0.0F;
        startSa = Color.HSVToColor(hsva);
        hsva[1] = 1.0F;
        endSa = Color.HSVToColor(hsva);
        saSeek.setColor(startSa, endSa);
        hsvbr[2] = 0.0F;
        startBr = Color.HSVToColor(hsvbr);
        hsvbr[2] = 1.0F;
        endBr = Color.HSVToColor(hsvbr);
        brSeek.setColor(startBr, endBr);
    }

    @Override
    public void onClick(View v) {
        // bt_pick_up closes the panel. A tap on helperView only writes a log line.
        switch (v.getId()) {
            case R.id.bt_pick_up:
                hideColorSelectPanel();
                break;
            case R.id.helperView:
                Log.e("TAG", "helperView: " + helperView.getId());
                break;
        }
    }

    public void showColorSelectPanel(int mode) {
        // Slides the panel up from one panel height below its place to its resting spot over 500
        // ms, then brings it in front of its siblings.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{(float) panelView.getHeight(), 0.0F});
        translateY.setDuration((long) 500);
        translateY.start();
        isShow = true;
        parentView.bringChildToFront(panelView);
        this.mode = mode;
        // Modes 0, 3 and 4 share the text history, 1, 6 and 7 the sticker history, 5 the
        // background history and 2 the brush history. Any other mode keeps the previous list
        // shown.
        if (mode == 0 || mode == 3 || mode == 4) {
            lruColors.clear();
            if (NRUUtil.getInstance().getNruTextColor().size() > 0) {
                for (Map.Entry entry : NRUUtil.getInstance().getNruTextColor().entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    // Each entry is inserted at index 0, so the list ends up in reverse of the
                    // map's iteration order, with the last entry shown first.
                    lruColors.add(0, (Integer) entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        } else if (mode == 1 || mode == 6 || mode == 7) {
            lruColors.clear();
            if (NRUUtil.getInstance().getNruStickerColor().size() > 0) {
                for (Map.Entry entry : NRUUtil.getInstance().getNruStickerColor().entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    lruColors.add(0, (Integer) entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        } else if (mode == 5) {
            lruColors.clear();
            if (NRUUtil.getInstance().getNruBgColor().size() > 0) {
                for (Map.Entry entry : NRUUtil.getInstance().getNruBgColor().entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    lruColors.add(0, (Integer) entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        } else if (mode == 2) {
            lruColors.clear();
            if (NRUUtil.getInstance().getNruBrushColor().size() > 0) {
                for (Map.Entry entry : NRUUtil.getInstance().getNruBrushColor().entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    lruColors.add(0, (Integer) entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets color and sliders without calling colorSelect. The hue bar is set at once. The
     * saturation and brightness bars are set through post, so they change only after this call
     * returns. Scaling truncates: saturation 0.557 sets progress 55.
     */
    public void setColor(int color) {
        mColor = color;
        Color.colorToHSV(mColor, hsv);
        huSeek.setProgress((int) hsv[0]);
        saSeek.post(new Runnable() {
            @Override
            public void run() {
                saSeek.setProgerss((int) (hsv[1] * 100));
                brSeek.setProgerss((int) (hsv[2] * 100));
            }
        });
        // The gradients are rebuilt at once from hsv and do not wait for the posted progress
        // update.
        updateSeekbar();
    }

    /**
     * Slides the panel down by its own height and tells the callback the mode, then saves mColor
     * into the history for that mode group. The next show for that group lists it.
     */
    public void hideColorSelectPanel() {
        isShow = false;
        ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{0.0F, (float) panelView.getHeight()}).setDuration((long) 500).start();
        if (callback != null) {
            callback.onEditHide(mode);
        }
        if (mode == 0 || mode == 3 || mode == 4) {
            NRUUtil.getInstance().addTextColor(mColor);
        } else if (mode == 1 || mode == 6 || mode == 7) {
            NRUUtil.getInstance().addStickerColor(mColor);
        } else if (mode == 5) {
            NRUUtil.getInstance().addBgColor(mColor);
        } else if (mode == 2) {
            NRUUtil.getInstance().addBrushColor(mColor);
        }
    }

    /**
     * colorSelect gets each color as it changes. onEditHide gets the mode when the panel closes.
     */
    public interface ColorSelectCallback {
        void colorSelect(int color);

        void onEditHide(int mode);
    }
}
