/*
 * Hosts a bar of five image buttons, inflated from a layout into this frame, that send layer-order
 * and lock actions to a GradationCallback the owner sets. Four of the buttons each map to one of
 * front, back, frontWard and backWard. The lock button flips its own selected state, shows a toast
 * when it locks, and reports the new state. The owner calls initButton, forbidFrontward and
 * frobidBackward to reset or disable buttons to match the current item.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.ToastUtil;

public class GradationView extends FrameLayout implements View.OnClickListener {
	private ImageView btBack, btFront, btFrontward, btBackward, btLock;
	private GradationCallback callback;

	public GradationView(Context context) {
		this(context, null);
	}

	public GradationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GradationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setCallback(GradationCallback callback) {
		this.callback = callback;
	}

	private void init() {
		// Inflated with no parent, so the layout's own layout_* params are dropped; addView below
		// attaches it with FrameLayout's default MATCH_PARENT params.
		View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_gradation, (ViewGroup) null, false);

		btFront = (ImageView) view.findViewById(R.id.bt_front);
		btBack = (ImageView) view.findViewById(R.id.bt_back);
		btFrontward = (ImageView) view.findViewById(R.id.bt_frontward);
		btBackward = (ImageView) view.findViewById(R.id.bt_backward);
		btLock = (ImageView) view.findViewById(R.id.btn_lock);
		
		btFront.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btFrontward.setOnClickListener(this);
		btBackward.setOnClickListener(this);
		btLock.setOnClickListener(this);
		
		addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_front:
			if (callback != null)
				callback.front();
			break;
		case R.id.bt_back:
			if (callback != null)
				callback.back();
			break;
		case R.id.bt_frontward:
			if (callback != null)
				callback.frontWard();
			break;
		case R.id.bt_backward:
			if (callback != null)
				callback.backWard();
			break;
		case R.id.btn_lock:
			// The selected state is the lock flag itself: selected means locked, so each click
			// inverts it and passes on the new value.
			if (btLock.isSelected()) {
				btLock.setSelected(false);
				if (callback!= null) {
					callback.lock(false);
				}
			}else {
				btLock.setSelected(true);
				ToastUtil.showMessageShort("Material has been locked. You can unlock it in Layer page.");
				
				if (callback!= null) {
					callback.lock(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Undoes forbidFrontward and frobidBackward and shows the item unlocked, without calling the
	 * callback.
	 */
	public void initButton() {
		btFrontward.setSelected(false);
		btBackward.setSelected(false);
		btFront.setSelected(false);
		btBack.setSelected(false);
		btFront.setEnabled(true);
		btBack.setEnabled(true);
		btFrontward.setEnabled(true);
		btBackward.setEnabled(true);
		btLock.setSelected(false);
	}

	/**
	 * Disabled buttons no longer reach onClick; the backward pair is left as it is.
	 */
	public void forbidFrontward() {
		btFront.setSelected(true);
		btFrontward.setSelected(true);
		btFront.setEnabled(false);
		btFrontward.setEnabled(false);
	}

	public void frobidBackward() {
		btBack.setSelected(true);
		btBackward.setSelected(true);
		btBack.setEnabled(false);
		btBackward.setEnabled(false);
	}

	public interface GradationCallback {
		public void front();

		public void back();

		public void frontWard();

		public void backWard();
		
		public void lock(boolean lock);
	}

}
