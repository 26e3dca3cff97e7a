/*
 * Binds views from the SettingsActivity layout into the activity's fields and makes a long press
 * on the vip view call the activity's longClickVip method. The constructor does the lookups and
 * attaches the listener, and unbind later clears every field and detaches that listener, so each
 * binding object supports one bind followed by one unbind.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;
    /**
     * Holds the untyped vip view so unbind can remove its long-click listener after the typed
     * field on the activity has been cleared.
     */
    private View view7f080325;

    /**
     * Uses the window's decor view as the lookup root, so the whole activity layout is searched;
     * the content view must already be set when this runs.
     */
    public SettingsActivity_ViewBinding(SettingsActivity settingsActivity) {
        this(settingsActivity, settingsActivity.getWindow().getDecorView());
    }

    /**
     * Each required lookup is given a description naming the field, which Butterknife's Utils puts
     * into the error it raises when the id is missing from the source view.
     */
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mLlFeedback = Utils.findRequiredViewAsType(source, R.id.ll_feedback, "field 'mLlFeedback'", LinearLayout.class);
        target.mLlInstagram = Utils.findRequiredViewAsType(source, R.id.ll_instagram, "field 'mLlInstagram'", LinearLayout.class);
        target.mLlRateUs = Utils.findRequiredViewAsType(source, R.id.ll_rateus, "field 'mLlRateUs'", LinearLayout.class);
        target.mLlShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'mLlShare'", LinearLayout.class);
        target.tips_point = Utils.findRequiredView(source, R.id.tips_point, "field 'tips_point'");
        target.tvSaveRoute = Utils.findRequiredViewAsType(source, R.id.tv_save_route, "field 'tvSaveRoute'", TextView.class);
        target.tv_setting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tv_setting'", TextView.class);
        // The vip view is found once as a plain View and then cast, so the same reference can
        // serve both the typed field and the listener registration.
        View view = Utils.findRequiredView(source, R.id.vip, "field 'vip' and method 'longClickVip'");
        target.vip = Utils.castView(view, R.id.vip, "field 'vip'", TextView.class);
        this.view7f080325 = view;
        // The listener returns whatever longClickVip returns, so the activity decides whether the
        // long press is consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.longClickVip();
            }
        });
    }

    /**
     * The target is nulled before the fields, so a second call finds it null and reaches the
     * exception below instead of clearing again.
     */
    public void unbind() {
        SettingsActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mIvBack = null;
            target.mLlFeedback = null;
            target.mLlInstagram = null;
            target.mLlRateUs = null;
            target.mLlShare = null;
            target.tips_point = null;
            target.tvSaveRoute = null;
            target.tv_setting = null;
            target.vip = null;
            // Detaching the listener stops the vip view from keeping a reference to the activity
            // through the anonymous listener.
            this.view7f080325.setOnLongClickListener(null);
            this.view7f080325 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
