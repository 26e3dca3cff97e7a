/*
 * Looks up the sticker-group row's grid RecyclerView and end view by id in the inflated row and
 * stores them in the holder's fields. unbind nulls those fields and the stored holder, so each
 * binding can be released only once.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class StickerGroupAdapter$StickerViewHolder_ViewBinding implements Unbinder {
  private StickerGroupAdapter.StickerViewHolder target;

  @UiThread
  public StickerGroupAdapter$StickerViewHolder_ViewBinding(StickerGroupAdapter.StickerViewHolder target,
      View source) {
    this.target = target;

    target.rvStickers = Utils.findRequiredViewAsType(source, R.id.rvStickers, "field 'rvStickers'", RecyclerView.class);
    target.viewEnd = Utils.findRequiredView(source, R.id.viewEnd, "field 'viewEnd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerGroupAdapter.StickerViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvStickers = null;
    target.viewEnd = null;
  }
}
