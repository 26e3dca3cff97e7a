/*
 * Binds the asset preview activity's views by id into its fields and wires two buttons to the
 * activity's back and use handlers. The constructor looks up each required view in the source
 * view, casts it to the field's type and assigns it to the target. The two clickable views are
 * also kept in this object's own fields so that unbind can detach their listeners after the
 * target's fields are nulled. Unbind may run only once: it clears the target reference first, so a
 * second call throws.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class AssetsPreviewActivity_ViewBinding implements Unbinder {
    private AssetsPreviewActivity target;
    /**
     * Keeps the back button view after the target's field is nulled, so unbind can still remove
     * its click listener.
     */
    private View view7f080068;
    private View view7f0800a7;

    public AssetsPreviewActivity_ViewBinding(AssetsPreviewActivity target) {
        // With no source given, lookups search the whole window decor view, so the activity's
        // content view must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public AssetsPreviewActivity_ViewBinding(final AssetsPreviewActivity target, View source) {
        this.target = target;
        // The description string is only used in the error message that findRequiredView raises
        // when the id is missing from the layout.
        View view = Utils.findRequiredView(source, R.id.bt_back, "field 'bt_back' and method 'onBack'");
        target.bt_back = Utils.castView(view, R.id.bt_back, "field 'bt_back'", ImageView.class);
        this.view7f080068 = view;
        // DebouncingOnClickListener ignores rapid repeated taps, so a double tap on back calls
        // onBack only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.btnUse, "field 'btnUse' and method 'onUse'");
        target.btnUse = Utils.castView(view2, R.id.btnUse, "field 'btnUse'", TextView.class);
        this.view7f0800a7 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUse();
            }
        });
        target.progress_container = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progress_container'", LinearLayout.class);
        target.tvPro = Utils.findRequiredViewAsType(source, R.id.tvPro, "field 'tvPro'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        AssetsPreviewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before the fields makes any later unbind call reach the exception above.
        this.target = null;
        target.bt_back = null;
        target.btnUse = null;
        target.progress_container = null;
        target.tvPro = null;
        target.viewPager = null;
        // Detaching the listeners drops the anonymous classes' hold on the activity, which they
        // reference through the captured final target.
        this.view7f080068.setOnClickListener(null);
        this.view7f080068 = null;
        this.view7f0800a7.setOnClickListener(null);
        this.view7f0800a7 = null;
    }
}
