/*
 * Describes one purchasable product: a SKU constant identifies it, display fields describe it, and
 * `hasBought` and `expireTime` record its purchase status. It implements `Parcelable`, so a
 * `Goods` can be passed through Android `Parcel`s. `writeToParcel` and the `Parcel` constructor
 * must handle the same fields in the same order.
 */
package com.talrivo.photocollage.util.billing;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 描 述：商品信息bean
 */
public class Goods implements Parcelable {
    public static final String SKU_FOREVER = "com.talrivo.photocollage.vipforever";//永久版
    public static final String SKU_BACKGROUND = "com.talrivo.photocollage.allbackgrounds";//全部背景
    public static final String SKU_STICKER = "com.talrivo.photocollage.allstickers";//全部贴纸
    public static final String SKU_FRAME = "com.talrivo.photocollage.allframes";//全部相框
    public static final String SKU_CUTOUT_TOOL = "com.talrivo.photocollage.cutouttool";//抠图功能
    public static final String SKU_FILTER = "com.talrivo.photocollage.allfilters";//全部滤镜
    public static final String SKU_FONT = "com.talrivo.photocollage.allfonts";//全部字体
    public static final String SKU_COLOR = "com.talrivo.photocollage.allcolorfx";//全部纯色背景


    public String name;//商品sku
    public String price;//价格
    public String chineseAnalyseName;//解锁描述
    public String abbreviation;//简写名
    public String image;// icon名字

    /**
     * Starts at 0; in the code shown, only the `Parcel` constructor sets another value.
     */
    public long expireTime = 0; // 过期时间
    public boolean hasBought;

    /**
     * Reads the fields in exactly the order `writeToParcel` writes them, so adding a field means
     * changing both methods in step.
     */
    protected Goods(Parcel in) {
        name = in.readString();
        price = in.readString();
        chineseAnalyseName = in.readString();
        abbreviation = in.readString();
        image = in.readString();
        // The boolean travels as a single byte; any nonzero byte reads back as true.
        hasBought = in.readByte() != 0;
        expireTime = in.readLong();
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    /**
     * Mind the argument order: `abbreviation` comes before `price`, unlike the field order, as in
     * `GoodsConfig`'s ("...allframes", "Frame", "$2.99", ...). Objects built here start with
     * `hasBought` false and `expireTime` 0.
     */
    public Goods(String name, String abbreviation, String price, String chineseAnalyseName, String image) {
        this.name = name;
        this.price = price;
        this.chineseAnalyseName = chineseAnalyseName;
        this.abbreviation = abbreviation;
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(chineseAnalyseName);
        dest.writeString(abbreviation);
        dest.writeString(image);
        dest.writeByte((byte) (hasBought ? 1 : 0));
        dest.writeLong(expireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
