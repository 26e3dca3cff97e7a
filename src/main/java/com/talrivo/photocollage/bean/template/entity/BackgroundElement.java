/*
 * Describes a collage background as a path, a colour, a type code from the constants below,
 * optional video media, a filter, a group name and a rendered bitmap. Jackson maps it from JSON,
 * skipping unknown keys and never reading or writing resultBm. copy pushes this object's fields
 * into another instance, while the Parcel pair carries only the path, colour, type, media element
 * and free flag.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talrivo.photocollage.bean.Filter;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class BackgroundElement implements Parcelable {
    /**
     * Values meant for backgroundType, one constant per kind of background source.
     */
    public static final int ALBUM = 105;
    public static final int COLOR = 106;
    public static final int ASSETS = 107;
    public static final int VIDEO = 108;

    public String backgroundPath;//背景路径
    public int backgroundColor;//背景颜色
    public int backgroundType;//背景类型
    public MediaElement mediaElement;//背景视频资讯
    public boolean free=true;
    public Filter filter;
    @JsonIgnore
    public Bitmap resultBm;
    public String group;

    public BackgroundElement() {
    }

    /**
     * Fills the argument instead of returning a new object; mediaElement and filter end up shared
     * by reference, and the target's resultBm is left as it was.
     */
    public void copy(BackgroundElement backgroundElement) {
        backgroundElement.backgroundPath = backgroundPath;
        backgroundElement.backgroundColor = backgroundColor;
        backgroundElement.backgroundType = backgroundType;
        backgroundElement.mediaElement = mediaElement;
        backgroundElement.free = free;
        backgroundElement.filter = filter;
        backgroundElement.group = group;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * misalign every later field. filter, group and resultBm are not read, so they stay null after
     * unparcelling.
     */
    protected BackgroundElement(Parcel in) {
        backgroundPath = in.readString();
        backgroundColor = in.readInt();
        backgroundType = in.readInt();
        mediaElement = in.readParcelable(MediaElement.class.getClassLoader());
        free = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundPath);
        dest.writeInt(backgroundColor);
        dest.writeInt(backgroundType);
        dest.writeParcelable(mediaElement, flags);
        dest.writeByte((byte) (free ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Android's Parcel machinery uses to rebuild single instances and arrays through
     * the protected constructor.
     */
    public static final Creator<BackgroundElement> CREATOR = new Creator<BackgroundElement>() {
        @Override
        public BackgroundElement createFromParcel(Parcel in) {
            return new BackgroundElement(in);
        }

        @Override
        public BackgroundElement[] newArray(int size) {
            return new BackgroundElement[size];
        }
    };
}
