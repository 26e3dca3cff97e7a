/*
 * Holds one text layer of a template: the string, font, spacing, alignment, color or material
 * fill, outline, shadow, rotation and alpha. Jackson builds it from JSON through the no-argument
 * constructor, ignoring unknown keys, and Android parcels it through the Parcel constructor and
 * writeToParcel, which must read and write the same fields in the same order after BaseElement's
 * own. copy pushes the styling onto another element.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talrivo.photocollage.bean.Materail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextElement extends BaseElement {
    //0 colors 1material
    public static final int TEXT_COLOR = 0;
    public static final int TEXT_MATERAIL = 1;

    public String textId;
    public String text;
    public float fontSize;
    public String fontName;
    public boolean fontFree = true;
    public float wordSpacing;

    public int lineSpacing;
    public String textAlignment;
    public int textColor;
    public boolean hasHint = true;
    public boolean hasShadow = false;
    public boolean hasOutline = false;
    public Materail materail;


    public float outlineSize = 0;
    public float shadowSize = 0;
    public float roration = 0;
    public float alpha = 1;

    public int outlineColor = Color.WHITE;
    public int shadowColor = Color.WHITE;

    //fxfont
    public String fontFx;
    public float shadowOpacity = 1;
    /**
     * Starts at 0, the value of TEXT_COLOR; TEXT_MATERAIL is 1.
     */
    public int textType = 0;

    //material
    public String materialGroup;


    /**
     * JSON that leaves out textAlignment keeps "center"; the Parcel constructor overwrites it with
     * whatever was written.
     */
    public TextElement() {
        textAlignment = "center";
    }

    protected TextElement(Parcel in) {
        super(in);
        textId = in.readString();
        text = in.readString();
        fontSize = in.readFloat();
        fontName = in.readString();
        // Booleans travel as one byte each, 1 or 0, and any non-zero byte reads back as true.
        fontFree = in.readByte() != 0;
        wordSpacing = in.readFloat();
        lineSpacing = in.readInt();
        textAlignment = in.readString();
        textColor = in.readInt();
        hasHint = in.readByte() != 0;
        hasShadow = in.readByte() != 0;
        hasOutline = in.readByte() != 0;
        outlineSize = in.readFloat();
        shadowSize = in.readFloat();
        outlineColor = in.readInt();
        shadowColor = in.readInt();
        shadowOpacity = in.readFloat();
        textType = in.readInt();
        // The Materail is nested with writeParcelable, so reading it needs Materail's class
        // loader; a null materail round-trips as null.
        materail = in.readParcelable(Materail.class.getClassLoader());
        fontFx = in.readString();
        materialGroup = in.readString();
        // roration and alpha sit last in the stream, after fontFx and materialGroup, so both ends
        // must keep them there.
        roration = in.readFloat();
        alpha = in.readFloat();

    }

    public static final Parcelable.Creator<TextElement> CREATOR = new Parcelable.Creator<TextElement>() {
        @Override
        public TextElement createFromParcel(Parcel in) {
            return new TextElement(in);
        }

        @Override
        public TextElement[] newArray(int size) {
            return new TextElement[size];
        }
    };

    /**
     * Copies text, font, spacing, alignment, fill and effect settings into the given element,
     * which must not be null. textId, fontFx, materialGroup and inherited fields stay as the
     * target had them, and the Materail is shared by reference rather than duplicated.
     */
    public void copy(TextElement textElement) {
        textElement.text = text;
        textElement.fontSize = fontSize;
        textElement.fontName = fontName;
        textElement.fontFree = fontFree;
        textElement.wordSpacing = wordSpacing;
        textElement.lineSpacing = lineSpacing;
        textElement.textAlignment = textAlignment;
        textElement.textColor = textColor;
        textElement.hasHint = hasHint;
        textElement.hasShadow = hasShadow;
        textElement.hasOutline = hasOutline;
        textElement.textType = textType;
        textElement.materail = materail;
        textElement.outlineSize = outlineSize;
        textElement.shadowSize = shadowSize;
        textElement.outlineColor = outlineColor;
        textElement.shadowOpacity = shadowOpacity;
        textElement.shadowColor = shadowColor;
        textElement.roration = roration;
        textElement.alpha = alpha;


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(textId);
        dest.writeString(text);
        dest.writeFloat(fontSize);
        dest.writeString(fontName);
        dest.writeByte((byte) (fontFree ? 1 : 0));
        dest.writeFloat(wordSpacing);
        dest.writeInt(lineSpacing);
        dest.writeString(textAlignment);
        dest.writeInt(textColor);
        dest.writeByte((byte) (hasHint ? 1 : 0));
        dest.writeByte((byte) (hasShadow ? 1 : 0));
        dest.writeByte((byte) (hasOutline ? 1 : 0));
        dest.writeFloat(outlineSize);
        dest.writeFloat(shadowSize);
        dest.writeInt(outlineColor);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowOpacity);
        dest.writeInt(textType);
        dest.writeParcelable(materail, flags);
        dest.writeString(fontFx);
        dest.writeString(materialGroup);
        dest.writeFloat(roration);
        dest.writeFloat(alpha);
    }
}
