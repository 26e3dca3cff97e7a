/*
 * Binds GradationActivity's back button and layer list by id, which the activity's own
 * ButterKnife.bind call depends on before it wires listeners. Unbind nulls both fields and throws
 * if it is called a second time.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.view.WrapRecycleView.WrapRecyclerView;

public class GradationActivity_ViewBinding implements Unbinder {
    private GradationActivity target;

    public GradationActivity_ViewBinding(GradationActivity target) {
        // Searches from the window decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public GradationActivity_ViewBinding(GradationActivity target, View source) {
        this.target = target;
        target.btCbb = Utils.findRequiredViewAsType(source, R.id.bt_cbb, "field 'btCbb'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", WrapRecyclerView.class);
    }

    @Override
    public void unbind() {
        GradationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind throw.
        this.target = null;
        target.btCbb = null;
        target.recyclerView = null;
    }
}
