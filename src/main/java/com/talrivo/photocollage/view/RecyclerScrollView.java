/*
 * Makes a ScrollView take over the touch stream once the finger has moved vertically farther than
 * the system touch slop from where it went down. Children still get taps but lose vertical drags.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {
	private int slop;
	private int touch;

	public RecyclerScrollView(Context context) {
		super(context);
		setSlop(context);
	}

	public RecyclerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSlop(context);
	}

	public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setSlop(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, so scrolling and child offsets do not shift the reference point.
			touch = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int ys = (int) ev.getRawY();
			// 竖直移动距离超过 touch slop 时拦截事件
			if (Math.abs(ys - touch) > slop) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void setSlop(Context context) {
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
}
