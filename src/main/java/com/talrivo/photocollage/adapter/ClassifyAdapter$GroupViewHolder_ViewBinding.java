/*
 * Fills a GroupViewHolder's tipNew and tvName fields by looking up their ids in the row view at
 * construction, and unbind nulls both fields again and drops the holder reference, so a binding
 * can be cleared only once.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class ClassifyAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private ClassifyAdapter.GroupViewHolder target;

  public ClassifyAdapter$GroupViewHolder_ViewBinding(ClassifyAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.tipNew = Utils.findRequiredViewAsType(source, R.id.tipNew, "field 'tipNew'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassifyAdapter.GroupViewHolder target = this.target;
    // A second unbind finds the target already null and throws, leaving the holder's fields
    // untouched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipNew = null;
    target.tvName = null;
  }
}
