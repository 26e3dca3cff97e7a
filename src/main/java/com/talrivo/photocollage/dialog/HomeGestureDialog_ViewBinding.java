/*
 * Fills and clears HomeGestureDialog's three view fields. The one-argument constructor searches
 * the dialog window's decor view, and each lookup throws with the field name if the id is missing
 * or has the wrong type. unbind() nulls those fields and may run only once.
 */
package com.talrivo.photocollage.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

    public class HomeGestureDialog_ViewBinding implements Unbinder {
    private HomeGestureDialog target;

    public HomeGestureDialog_ViewBinding(HomeGestureDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public HomeGestureDialog_ViewBinding(HomeGestureDialog target, View source) {
        this.target = target;

        target.ivGesture = Utils.findRequiredViewAsType(source, R.id.ivGesture, "field 'ivGesture'", ImageView.class);
        target.rlTop = Utils.findRequiredViewAsType(source, R.id.rlTop, "field 'rlTop'", RelativeLayout.class);
        target.tipView = Utils.findRequiredViewAsType(source, R.id.tipView, "field 'tipView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HomeGestureDialog target = this.target;
        // Nulling target right after this check makes a second unbind() throw
        // IllegalStateException instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivGesture = null;
        target.rlTop = null;
        target.tipView = null;
    }
}
