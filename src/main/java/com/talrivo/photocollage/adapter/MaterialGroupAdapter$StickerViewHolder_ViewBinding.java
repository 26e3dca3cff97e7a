/*
 * Connects a StickerViewHolder to its row view. The constructor finds rvStickers, as a
 * RecyclerView, and viewEnd in the given view, failing if either id is missing. unbind clears both
 * fields and the stored holder, so a second unbind throws IllegalStateException.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class MaterialGroupAdapter$StickerViewHolder_ViewBinding implements Unbinder {
  private MaterialGroupAdapter.StickerViewHolder target;

  @UiThread
  public MaterialGroupAdapter$StickerViewHolder_ViewBinding(MaterialGroupAdapter.StickerViewHolder target,
      View source) {
    this.target = target;

    target.rvStickers = Utils.findRequiredViewAsType(source, R.id.rvStickers, "field 'rvStickers'", RecyclerView.class);
    target.viewEnd = Utils.findRequiredView(source, R.id.viewEnd, "field 'viewEnd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MaterialGroupAdapter.StickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvStickers = null;
    target.viewEnd = null;
  }
}
