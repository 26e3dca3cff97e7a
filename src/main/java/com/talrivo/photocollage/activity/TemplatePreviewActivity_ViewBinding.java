/*
 * Connects the activity's annotated fields to views found in its layout. Taps on the back and use
 * buttons are routed to onBack and onUse through debouncing click listeners. unbind undoes both
 * and can run only once.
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

public class TemplatePreviewActivity_ViewBinding implements Unbinder {
  private TemplatePreviewActivity target;

  /**
   * Clickable views are kept so that unbind can detach their listeners.
   */
  private View view7f080068;

  private View view7f0800a7;

  public TemplatePreviewActivity_ViewBinding(TemplatePreviewActivity target) {
    // Uses the window's decor view as the search root, so binding must happen after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public TemplatePreviewActivity_ViewBinding(final TemplatePreviewActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, naming the field
    // and method in the message.
    view = Utils.findRequiredView(source, R.id.bt_back, "field 'bt_back' and method 'onBack'");
    target.bt_back = Utils.castView(view, R.id.bt_back, "field 'bt_back'", ImageView.class);
    view7f080068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUse, "field 'btnUse' and method 'onUse'");
    target.btnUse = Utils.castView(view, R.id.btnUse, "field 'btnUse'", TextView.class);
    view7f0800a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUse();
      }
    });
    target.progress_container = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progress_container'", LinearLayout.class);
    target.tvPro = Utils.findRequiredViewAsType(source, R.id.tvPro, "field 'tvPro'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TemplatePreviewActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_back = null;
    target.btnUse = null;
    target.progress_container = null;
    target.tvPro = null;
    target.viewPager = null;

    view7f080068.setOnClickListener(null);
    view7f080068 = null;
    view7f0800a7.setOnClickListener(null);
    view7f0800a7 = null;
  }
}
