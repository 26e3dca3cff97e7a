/*
 * Finds the nested grid and the trailing divider inside one group row of BackgroundGroupAdapter
 * and stores them on its holder; unbind clears both fields and throws if called a second time.
 * Lookups fail at once when either id is missing from source.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

public class BackgroundGroupAdapter$BackgroundViewHolder_ViewBinding implements Unbinder {
   private BackgroundGroupAdapter.BackgroundViewHolder target;

   
   public BackgroundGroupAdapter$BackgroundViewHolder_ViewBinding(BackgroundGroupAdapter.BackgroundViewHolder target, View source) {
      this.target = target;

      
      // The grid is looked up by the sticker-group layout's id.
      target.rvBackgrounds = Utils.findRequiredViewAsType(source, R.id.rvStickers, "field 'rvBackgrounds'", RecyclerView.class);
      
      target.viewEnd = Utils.findRequiredView(source, R.id.viewEnd, "field 'viewEnd'");
   }

   @Override
   public void unbind() {
      BackgroundGroupAdapter.BackgroundViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.rvBackgrounds = null;
      target.viewEnd = null;
   }
}
