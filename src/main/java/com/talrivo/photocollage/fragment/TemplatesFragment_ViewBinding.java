/*
 * The constructor looks up each required view in source, stores it on the fragment's field and
 * attaches the bt_up listener, so it must run on the inflated layout before the fragment uses
 * those fields. unbind nulls every field, detaches that listener and clears target, which marks
 * the binding as spent.
 */
package com.talrivo.photocollage.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.view.TouchRecyclerView;

/**
 * Binds TemplatesFragment's views from the inflated layout and routes bt_up clicks to
 * onScrollTop. unbind reverses both and can be called once.
 */
public class TemplatesFragment_ViewBinding implements Unbinder {
  private TemplatesFragment target;

  /**
   * Kept apart from target.bt_up so unbind can still reach the button after the fragment's fields
   * are nulled.
   */
  private View btUpView;

  @UiThread
  public TemplatesFragment_ViewBinding(final TemplatesFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source, with the quoted field name in the message.
    target.bt_cbb = Utils.findRequiredView(source, R.id.bt_cbb, "field 'bt_cbb'");
    view = Utils.findRequiredView(source, R.id.bt_up, "field 'bt_up' and method 'onScrollTop'");
    target.bt_up = view;
    btUpView = view;
    // Debouncing drops rapid repeat taps, so one burst scrolls to the top once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollTop();
      }
    });
    // The AsType lookup also casts, so a swipe_target of another class fails here.
    target.templateRecycle = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'templateRecycle'", TouchRecyclerView.class);
    target.rvGroup = Utils.findRequiredViewAsType(source, R.id.rvGroup, "field 'rvGroup'", RecyclerView.class);
    target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplatesFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_cbb = null;
    target.bt_up = null;
    target.templateRecycle = null;
    target.rvGroup = null;
    target.swipeToLoadLayout = null;
    target.tvLoading = null;

    btUpView.setOnClickListener(null);
    btUpView = null;
  }
}
