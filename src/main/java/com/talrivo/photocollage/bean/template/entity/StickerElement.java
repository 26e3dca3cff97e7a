/*
 * Holds one sticker layer of a template: what to draw (group, name, color, type, material), how to
 * place and shade it, and its outline, shadow and filter settings. Jackson fills it from template
 * JSON and skips unknown keys, Android parcels carry it between components, and copy moves its
 * look onto another element. The parcel constructor and writeToParcel must keep one shared field
 * order, which begins with whatever BaseElement itself writes.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.Materail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerElement extends BaseElement {
    //Sticker
    public String stickerGroup;
    public String stickerName;
    /**
     * Defaults used when the JSON omits a value: a black sticker at full alpha with no outline or
     * shadow, since both sizes start at 0.
     */
    public int stickerColor = Color.BLACK;
    public int type;
    //material
    public Materail materail;
    public String materialGroup;
    public String materialName;

    public float radio;
    public float roration;
    public float alpha = 1;

    public int outlineColor = Color.WHITE;
    public float outlineSize = 0;

    public int shadowColor = Color.WHITE;
    public float shadowOpacity = 1;
    public float shadowSize = 0;


    /**
     * Set only through JSON or copy; neither the parcel constructor nor writeToParcel handles
     * filter or materail, so an element rebuilt from a parcel has both null.
     */
    public Filter filter;


    public StickerElement() {
    }

    /**
     * The base fields are read first, then thumbnail, then the sticker fields. The order must
     * match writeToParcel exactly.
     */
    protected StickerElement(Parcel in) {
        super(in);
        thumbnail = in.readString();
        stickerGroup = in.readString();
        stickerName = in.readString();
        stickerColor = in.readInt();
        type = in.readInt();
        materialGroup = in.readString();
        materialName = in.readString();
        radio = in.readFloat();
        roration = in.readFloat();
        alpha = in.readFloat();
        outlineColor = in.readInt();
        outlineSize = in.readFloat();
        shadowColor = in.readInt();
        shadowOpacity = in.readFloat();
        shadowSize = in.readFloat();
    }

    public static final Parcelable.Creator<StickerElement> CREATOR = new Parcelable.Creator<StickerElement>() {
        @Override
        public StickerElement createFromParcel(Parcel in) {
            return new StickerElement(in);
        }

        @Override
        public StickerElement[] newArray(int size) {
            return new StickerElement[size];
        }
    };

    /**
     * Copies the sticker's look onto the given element, which must not be null. Materail and
     * Filter are assigned by reference, so both elements then share the same objects.
     * materialName, thumbnail and inherited BaseElement fields are left as the target had them.
     */
    public void copy(StickerElement newStickerElement) {
        newStickerElement.stickerColor = stickerColor;
        newStickerElement.stickerName = stickerName;
        newStickerElement.stickerGroup = stickerGroup;
        newStickerElement.materail = materail;
        newStickerElement.materialGroup = materialGroup;
        newStickerElement.type = type;
        newStickerElement.roration = roration;
        newStickerElement.alpha = alpha;
        newStickerElement.radio = radio;

        newStickerElement.outlineColor = outlineColor;
        newStickerElement.outlineSize = outlineSize;

        newStickerElement.shadowColor = shadowColor;
        newStickerElement.shadowSize = shadowSize;
        newStickerElement.shadowOpacity = shadowOpacity;

        newStickerElement.filter = filter;

    }

    /**
     * Parcelled right after the base fields, although it is declared down here.
     */
    public String thumbnail;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, then thumbnail, then the sticker fields, mirroring the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(thumbnail);
        dest.writeString(stickerGroup);
        dest.writeString(stickerName);
        dest.writeInt(stickerColor);
        dest.writeInt(type);
        dest.writeString(materialGroup);
        dest.writeString(materialName);
        dest.writeFloat(radio);
        dest.writeFloat(roration);
        dest.writeFloat(alpha);
        dest.writeInt(outlineColor);
        dest.writeFloat(outlineSize);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowOpacity);
        dest.writeFloat(shadowSize);

    }


}
