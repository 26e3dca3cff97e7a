package com.talrivo.photocollage.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrivo.photocollage.R;

/**
 * Binds MyStoryFragment's five view fields, bt_up included, to ids in its layout and routes bt_up
 * clicks to onUp. The constructor throws if any view is missing or of the wrong class. unbind
 * nulls every field and removes the listener, and a second call throws because target is already
 * cleared.
 */
public class MyStoryFragment_ViewBinding implements Unbinder {
  private MyStoryFragment target;

  /**
   * Kept apart so the listener can be detached after the fragment's own bt_up field is nulled.
   */
  private View btUpView;

  @UiThread
  public MyStoryFragment_ViewBinding(final MyStoryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_up, "field 'bt_up' and method 'onUp'");
    target.bt_up = view;
    btUpView = view;
    // Debouncing drops a click that arrives before the previous one is fully handled, so a double
    // tap scrolls once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUp();
      }
    });
    target.contentList = Utils.findRequiredViewAsType(source, R.id.content_recycle, "field 'contentList'", RecyclerView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.delete_view, "field 'deleteView'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyStoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_up = null;
    target.contentList = null;
    target.deleteBtn = null;
    target.deleteView = null;
    target.emptyView = null;

    // Uses the saved btUpView because target.bt_up was set to null just above.
    btUpView.setOnClickListener(null);
    btUpView = null;
  }
}
