/*
 * Looks up every view the edit screen needs by id and assigns it to the matching EditActivity
 * field, then nulls all of them again on unbind. Each lookup goes through ButterKnife's Utils,
 * which fails with an exception naming the field if the id is absent from the layout or the view
 * has another class. No listeners are attached here, so unbind only has to clear field references.
 * Unbind is one-shot: it nulls its own target reference first, so a second call throws.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.wang.avi.AVLoadingIndicatorView;

public class EditActivity_ViewBinding implements Unbinder {
    private EditActivity target;

    public EditActivity_ViewBinding(EditActivity target) {
        // Defaults the search root to the window decor view, so setContentView must have run
        // before this constructor.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup is required, so the layout must contain all of these ids with views of the
     * stated classes, or binding stops at the first mismatch.
     */
    public EditActivity_ViewBinding(EditActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType checks both presence and type; the quoted field name only appears
        // in the error it throws.
        target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
        // Masks are bound as plain View, so any view class in the layout satisfies these lookups.
        target.blackMask = Utils.findRequiredView(source, R.id.black_mask, "field 'blackMask'");
        target.btBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'btBack'", ImageView.class);
        target.btBackground = Utils.findRequiredViewAsType(source, R.id.bt_background, "field 'btBackground'", LinearLayout.class);
        target.btDone = Utils.findRequiredViewAsType(source, R.id.bt_done, "field 'btDone'", ImageView.class);
        target.btDoodle = Utils.findRequiredViewAsType(source, R.id.bt_doodle, "field 'btDoodle'", LinearLayout.class);
        target.btGrabCut = Utils.findRequiredViewAsType(source, R.id.bt_grab_cut, "field 'btGrabCut'", LinearLayout.class);
        target.btGradation = Utils.findRequiredViewAsType(source, R.id.bt_gradation, "field 'btGradation'", ImageView.class);
        target.btMedia = Utils.findRequiredViewAsType(source, R.id.bt_media, "field 'btMedia'", LinearLayout.class);
        target.btPreview = Utils.findRequiredViewAsType(source, R.id.bt_preview, "field 'btPreview'", ImageView.class);
        target.btSticker = Utils.findRequiredViewAsType(source, R.id.bt_sticker, "field 'btSticker'", LinearLayout.class);
        target.btText = Utils.findRequiredViewAsType(source, R.id.bt_text, "field 'btText'", LinearLayout.class);
        target.btnFollowUnlock = Utils.findRequiredViewAsType(source, R.id.btn_follow_unlock, "field 'btnFollowUnlock'", RelativeLayout.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
        // The layout must declare this id as a CutoutDisplayView or a subclass; any other class
        // makes the cast check fail.
        target.cutoutDisplayView = Utils.findRequiredViewAsType(source, R.id.cutout_display, "field 'cutoutDisplayView'", CutoutDisplayView.class);
        target.flFilterIntensity = Utils.findRequiredViewAsType(source, R.id.fl_filter_intensity, "field 'flFilterIntensity'", FrameLayout.class);
        target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.loadMask = Utils.findRequiredView(source, R.id.load_mask, "field 'loadMask'");
        target.loadingAvi = Utils.findRequiredViewAsType(source, R.id.loading_avi, "field 'loadingAvi'", AVLoadingIndicatorView.class);
        target.loadingBack = Utils.findRequiredView(source, R.id.loading_back, "field 'loadingBack'");
        target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
        target.moveView = Utils.findRequiredViewAsType(source, R.id.moveView, "field 'moveView'", ImageView.class);
        target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", RelativeLayout.class);
        target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'previewImageView'", ImageView.class);
        target.previewLoadingView = Utils.findRequiredViewAsType(source, R.id.preview_loading_view, "field 'previewLoadingView'", AVLoadingIndicatorView.class);
        target.previewMask = Utils.findRequiredView(source, R.id.preview_mask, "field 'previewMask'");
        // The lookup goes by the layout id resutlt_container, not by the field name, so the layout
        // must keep that exact spelling.
        target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resutlt_container, "field 'resultContainer'", FrameLayout.class);
        target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
        target.rlTip = Utils.findRequiredViewAsType(source, R.id.rl_tip, "field 'rlTip'", RelativeLayout.class);
        target.seekFilter = Utils.findRequiredViewAsType(source, R.id.seek_filter, "field 'seekFilter'", AppCompatSeekBar.class);
        target.tabLock = Utils.findRequiredViewAsType(source, R.id.tab_lock, "field 'tabLock'", ImageView.class);
        target.tipPro = Utils.findRequiredViewAsType(source, R.id.tip_pro, "field 'tipPro'", ImageView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        // The field videoMask is bound to the id preview_video_click_mask; changing either name
        // alone breaks the lookup.
        target.videoMask = Utils.findRequiredView(source, R.id.preview_video_click_mask, "field 'videoMask'");
    }

    @Override
    public void unbind() {
        EditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind hit the exception above instead of nulling
        // fields twice.
        this.target = null;
        // Nulling every field leaves the activity holding no references into its view tree after
        // unbind.
        target.avi = null;
        target.blackMask = null;
        target.btBack = null;
        target.btBackground = null;
        target.btDone = null;
        target.btDoodle = null;
        target.btGrabCut = null;
        target.btGradation = null;
        target.btMedia = null;
        target.btPreview = null;
        target.btSticker = null;
        target.btText = null;
        target.btnFollowUnlock = null;
        target.contentView = null;
        target.cutoutDisplayView = null;
        target.flFilterIntensity = null;
        target.flTop = null;
        target.llBottom = null;
        target.loadMask = null;
        target.loadingAvi = null;
        target.loadingBack = null;
        target.mask = null;
        target.moveView = null;
        target.previewGroup = null;
        target.previewImageView = null;
        target.previewLoadingView = null;
        target.previewMask = null;
        target.resultContainer = null;
        target.rlMain = null;
        target.rlTip = null;
        target.seekFilter = null;
        target.tabLock = null;
        target.tipPro = null;
        target.tvProgress = null;
        target.videoMask = null;
    }
}
