/*
 * Assigns the main screen's buttons, tabs, delete-mode controls and view stub to MainActivity's
 * fields by id, and clears them again on unbind. Every lookup is required, so the layout must
 * contain each id with a view of the stated class, or binding throws an exception naming the
 * field. No listeners are attached here, so unbind only nulls references. Unbind first clears its
 * own target reference, so a second call throws.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Uses the window decor view as the search root, which needs the activity's content view to be
     * set already.
     */
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.btAdd = Utils.findRequiredViewAsType(source, R.id.bt_add, "field 'btAdd'", ImageView.class);
        target.bt_close = Utils.findRequiredViewAsType(source, R.id.bt_close, "field 'bt_close'", ImageView.class);
        target.btDelete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'btDelete'", ImageView.class);
        target.btMyStory = Utils.findRequiredViewAsType(source, R.id.bt_my_story, "field 'btMyStory'", LinearLayout.class);
        target.btPreview = Utils.findRequiredViewAsType(source, R.id.bt_preview, "field 'btPreview'", ImageView.class);
        target.btSettings = Utils.findRequiredViewAsType(source, R.id.bt_settings, "field 'btSettings'", ImageView.class);
        target.btTemplate = Utils.findRequiredViewAsType(source, R.id.bt_template, "field 'btTemplate'", LinearLayout.class);
        target.btVip = Utils.findRequiredViewAsType(source, R.id.bt_vip, "field 'btVip'", ImageView.class);
        // The portrait and square buttons are bound as RelativeLayout, so in the layout these ids
        // must be RelativeLayout containers, not ImageViews.
        target.btnPortrait = Utils.findRequiredViewAsType(source, R.id.btn_portrait, "field 'btnPortrait'", RelativeLayout.class);
        target.btnSquare = Utils.findRequiredViewAsType(source, R.id.btn_square, "field 'btnSquare'", RelativeLayout.class);
        target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
        target.ivMyStory = Utils.findRequiredViewAsType(source, R.id.iv_my_story, "field 'ivMyStory'", ImageView.class);
        target.ivTemplate = Utils.findRequiredViewAsType(source, R.id.iv_template, "field 'ivTemplate'", ImageView.class);
        // The mask is bound as plain View, so any view class in the layout satisfies the lookup.
        target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
        target.popAddEmpty = Utils.findRequiredViewAsType(source, R.id.pop_add_empty, "field 'popAddEmpty'", FrameLayout.class);
        target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
        target.tvMyStory = Utils.findRequiredViewAsType(source, R.id.tv_my_story, "field 'tvMyStory'", TextView.class);
        target.tvTemplate = Utils.findRequiredViewAsType(source, R.id.tv_template, "field 'tvTemplate'", TextView.class);
        // A ViewStub removes itself from the view tree when it is inflated, so after inflation
        // this field still points to the detached stub, not to the inflated content.
        target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);

        // The delete-mode text views are required like the rest, so a layout without them fails at
        // bind time rather than when delete mode opens.
        target.txt_cancel_delete = Utils.findRequiredViewAsType(source, R.id.txt_cancel_delete, "field 'txt_cancel_delete'", TextView.class);
        target.txt_delete_selected = Utils.findRequiredViewAsType(source, R.id.txt_delete_selected, "field 'txt_delete_selected'", TextView.class);


    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Setting target to null before the fields is what turns a repeated unbind into an
        // exception.
        this.target = null;
        target.btAdd = null;
        target.bt_close = null;
        target.btDelete = null;
        target.btMyStory = null;
        target.btPreview = null;
        target.btSettings = null;
        target.btTemplate = null;
        target.btVip = null;
        target.btnPortrait = null;
        target.btnSquare = null;
        target.flTop = null;
        target.ivMyStory = null;
        target.ivTemplate = null;
        target.mask = null;
        target.popAddEmpty = null;
        target.rlBottom = null;
        target.tvMyStory = null;
        target.tvTemplate = null;
        target.viewStub = null;

        // These two fields are cleared along with the rest, so the activity holds none of these
        // views after unbind.
        target.txt_cancel_delete= null;
        target.txt_delete_selected= null;
    }
}
