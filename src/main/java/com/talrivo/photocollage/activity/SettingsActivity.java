package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.prilaren.debug.Debugger;
import com.prilaren.feedback.FeedbackActivity;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.dialog.RateDialog;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ShareBuilder;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

/**
 * Settings page opened from the home screen: feedback, Instagram, rating, sharing the app, the
 * folder exported pictures go to, and the VIP state.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Set once the feedback page has been opened; the red point beside Feedback is shown until
     * then.
     */
    private static final String KEY_FEEDBACK_OPENED = "settingsFeedbackOpened";

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.ll_feedback)
    LinearLayout mLlFeedback;
    @BindView(R.id.ll_instagram)
    LinearLayout mLlInstagram;
    @BindView(R.id.ll_rateus)
    LinearLayout mLlRateUs;
    @BindView(R.id.ll_share)
    LinearLayout mLlShare;
    @BindView(R.id.tips_point)
    View tips_point;
    @BindView(R.id.tv_save_route)
    TextView tvSaveRoute;
    @BindView(R.id.tv_setting)
    TextView tv_setting;
    @BindView(R.id.vip)
    TextView vip;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Views must be bound before the listeners are set on them.
        unbinder = ButterKnife.bind(this);
        SystemUtil.hideBottomUIMenu(this);
        mIvBack.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlInstagram.setOnClickListener(this);
        mLlRateUs.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        tvSaveRoute.setText(FileUtil.mImgDirPath);
        tips_point.setVisibility(SharePreferenceUtil.read(KEY_FEEDBACK_OPENED) ? View.GONE : View.VISIBLE);
        // The title is the debug menu's entrance (five quick taps) while Debugger is open.
        Debugger.startListen(tv_setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, e.g. after a purchase made in the store.
        updateVip();
    }

    private void updateVip() {
        if (VipManager.getInstance().isVip()) {
            vip.setText("VIP member");
        } else {
            vip.setText("Upgrade to VIP");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_feedback:
                SharePreferenceUtil.save(KEY_FEEDBACK_OPENED, true);
                tips_point.setVisibility(View.GONE);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.ll_instagram:
                try {
                    new ShareBuilder(this).jumpToIns();
                } catch (ActivityNotFoundException e) {
                    // jumpToIns's browser fallback is not guarded itself.
                    ToastUtil.showMessageShort("Unable to find application to perform this action");
                }
                break;
            case R.id.ll_rateus:
                new RateDialog(this, true).show();
                break;
            case R.id.ll_share:
                // Shares the default text: the app's name and its store link.
                new ShareBuilder(this).buildMimeType("text/plain").share();
                break;
        }
    }

    /**
     * A long press on the VIP label opens the store for users who are not VIP; VIP users are only
     * told their state. Nothing here changes the VIP state itself.
     */
    @OnLongClick(R.id.vip)
    boolean longClickVip() {
        if (VipManager.getInstance().isVip()) {
            ToastUtil.showMessageShort("You are a VIP member");
        } else {
            // Counts store visits the same way MainActivity does.
            int toVip = SharePreferenceUtil.readInt("toVip");
            SharePreferenceUtil.save("toVip", toVip + 1);
            Intent intent = new Intent(this, StoreActivity.class);
            intent.putExtra("vipGroup", "Settings");
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debugger.stopListen();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
