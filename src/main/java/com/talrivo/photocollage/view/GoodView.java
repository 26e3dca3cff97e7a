/*
 * Shows one Goods item as a tappable tile: it inflates good_view into itself and fills in the
 * item's asset image, abbreviation and price. The price shown is a string stored in shared
 * preferences under the item's name, with goods.price as the fallback. A tap passes the item to
 * GoodViewCallbakc. goods must be non-null because init reads it during construction.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.billing.Goods;

public class GoodView extends FrameLayout {
    private ImageView imageView;
    public Goods goods;

    private TextView tvGoodName;
    private TextView tvPrice;
    public GoodViewCallbakc callbakc;

    public void setCallbakc(GoodViewCallbakc callbakc) {
        this.callbakc = callbakc;
    }

    public GoodView(Context context, Goods goods) {
        this(context, null, goods);
    }

    public GoodView(Context context, AttributeSet attrs, Goods goods) {
        this(context, attrs, 0, goods);
    }

    public GoodView(Context context, AttributeSet attrs, int defStyleAttr, Goods goods) {
        super(context, attrs, defStyleAttr);
        // Assigned before init() because init reads goods to fill in the views.
        this.goods = goods;
        init();
    }

    private void init() {
        // Inflated with the application context and attached to this view, so the lookups below
        // search this layout.
        View parent = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.good_view, this, true);
        tvGoodName = parent.findViewById(R.id.tv_goods_name);
        tvPrice = parent.findViewById(R.id.tv_price);
        imageView = parent.findViewById(R.id.iv_goods);

        imageView.setImageBitmap(ImageUtil.getAssetsImage("good_image/" + goods.image));

        String goodsPrice = SharePreferenceUtil.readString(goods.name, null);
        if (goodsPrice != null)
            tvPrice.setText(goodsPrice);
        else
            tvPrice.setText(SharePreferenceUtil.readString(goods.name, goods.price));

        tvGoodName.setText(goods.abbreviation);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at tap time, so it can be set after construction. Taps are
                // ignored while it is null.
                if (callbakc != null)
                    callbakc.purchaseGood(goods);
            }
        });
    }

    public interface GoodViewCallbakc {
        void purchaseGood(Goods goods);
    }
}
