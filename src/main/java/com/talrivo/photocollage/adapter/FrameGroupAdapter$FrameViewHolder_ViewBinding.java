/*
 * Binds FrameGroupAdapter.FrameViewHolder's rvFrames field to the view with id rvStickers and its
 * viewEnd field to viewEnd, failing if either view is missing. unbind clears both fields and drops
 * the target, so a second unbind throws IllegalStateException.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class FrameGroupAdapter$FrameViewHolder_ViewBinding implements Unbinder {
  private FrameGroupAdapter.FrameViewHolder target;

  @UiThread
  public FrameGroupAdapter$FrameViewHolder_ViewBinding(FrameGroupAdapter.FrameViewHolder target,
      View source) {
    this.target = target;

    target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvStickers, "field 'rvFrames'", RecyclerView.class);
    target.viewEnd = Utils.findRequiredView(source, R.id.viewEnd, "field 'viewEnd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FrameGroupAdapter.FrameViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFrames = null;
    target.viewEnd = null;
  }
}
