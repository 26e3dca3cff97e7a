package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.feedback.FeedbackActivity;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ToastUtil;

/**
 * Asks for a star rating. Four or five stars open the app's store page and then thank the user
 * with RateSuccessDialog; fewer stars open the feedback page instead. Either way the user counts
 * as rated, so MainActivity stops asking. Later only closes the dialog.
 */
public class RateDialog extends BaseDialog<RateDialog> {

    private static final int GOOD_RATING = 4;

    private Activity activity;
    /**
     * True when the user opened the dialog from the settings page; it can then be closed by a tap
     * outside. The prompt MainActivity shows by itself needs an answer.
     */
    private boolean fromSettings;
    private TextView[] stars = new TextView[5];
    private TextView btLater;
    private TextView btRate;
    private int rating = 0;

    public RateDialog(Activity activity, boolean fromSettings) {
        super(activity);
        this.activity = activity;
        this.fromSettings = fromSettings;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_rate, null);
        stars[0] = view.findViewById(R.id.star_1);
        stars[1] = view.findViewById(R.id.star_2);
        stars[2] = view.findViewById(R.id.star_3);
        stars[3] = view.findViewById(R.id.star_4);
        stars[4] = view.findViewById(R.id.star_5);
        btLater = view.findViewById(R.id.bt_later);
        btRate = view.findViewById(R.id.bt_rate);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(fromSettings);
        for (int i = 0; i < stars.length; i++) {
            final int count = i + 1;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(count);
                }
            });
        }
        btLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating == 0) {
                    ToastUtil.showMessageShort("Please tap a star first");
                    return;
                }
                dismiss();
                SharePreferenceUtil.setRated(activity, true);
                if (rating >= GOOD_RATING) {
                    toStore();
                    new RateSuccessDialog(activity).show();
                } else {
                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
                }
            }
        });
    }

    /**
     * Lights the first count stars, e.g. 3 lights stars one to three.
     */
    private void setRating(int count) {
        rating = count;
        for (int i = 0; i < stars.length; i++) {
            stars[i].setTextColor(i < count ? 0xFFFFC107 : 0xFFCCCCCC);
        }
    }

    /**
     * The Play Store app when present, otherwise the store's web page.
     */
    private void toStore() {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException e1) {
                ToastUtil.showMessageShort("Unable to find application to perform this action");
            }
        }
    }
}
