/*
 * Looks up each view the video-crop screen uses by its layout id, casts it where a specific type
 * is needed, and stores it in the matching field of the activity; unbind later nulls those same
 * fields. All lookups happen at construction, so the activity's layout must already be set before
 * a binder is created, and unbind may run only once per binder.
 */
package com.talrivo.photocollage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;
import com.wang.avi.AVLoadingIndicatorView;

public class VideoCropActivity_ViewBinding implements Unbinder {
   /**
    * Held until unbind and set to null there, so a second unbind can be detected.
    */
   private VideoCropActivity target;

   
   /**
    * Passes the window's decor view as the root, so any view in the activity's layout can be
    * found.
    */
   public VideoCropActivity_ViewBinding(VideoCropActivity target) {
      this(target, target.getWindow().getDecorView());
   }

   
   /**
    * Each lookup fails at once if its id is absent from source; the quoted text names the field in
    * that failure's message.
    */
   public VideoCropActivity_ViewBinding(VideoCropActivity target, View source) {
      this.target = target;

      
      target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
      
      target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
      
      target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
      
      target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
      
      target.leftFlag = Utils.findRequiredViewAsType(source, R.id.cut_left_flag, "field 'leftFlag'", ImageView.class);
      
      // Kept as a plain View with no cast, as are playFlag and rightMask.
      target.leftMask = Utils.findRequiredView(source, R.id.left_mask, "field 'leftMask'");
      
      target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
      
      target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageView.class);
      
      target.playFlag = Utils.findRequiredView(source, R.id.play_flag, "field 'playFlag'");
      
      target.rightFlag = Utils.findRequiredViewAsType(source, R.id.cut_right_flag, "field 'rightFlag'", ImageView.class);
      
      target.rightMask = Utils.findRequiredView(source, R.id.right_mask, "field 'rightMask'");
      
      target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
      
      target.soundBtn = Utils.findRequiredViewAsType(source, R.id.sound_btn, "field 'soundBtn'", ImageView.class);
      
      target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.progress_thumbnail_container, "field 'thumbnailContainer'", LinearLayout.class);
      
      target.totalText = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'totalText'", TextView.class);
   }

   @Override
   public void unbind() {
      VideoCropActivity target = this.target;
      // Guards against a second call after the fields are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.avi = null;
      target.backBtn = null;
      target.contentView = null;
      target.doneBtn = null;
      target.leftFlag = null;
      target.leftMask = null;
      target.loadingGroup = null;
      target.playBtn = null;
      target.playFlag = null;
      target.rightFlag = null;
      target.rightMask = null;
      target.rotateBtn = null;
      target.soundBtn = null;
      target.thumbnailContainer = null;
      target.totalText = null;
   }
}
