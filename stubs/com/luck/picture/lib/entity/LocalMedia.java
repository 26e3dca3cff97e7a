// Stand-in for PictureSelector v2 (com.luck.picture.lib): own small replacement, a MediaStore image/video picker.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen item: its file path, its kind (mimeType: PictureConfig.TYPE_IMAGE or TYPE_VIDEO),
 * its MIME type as a string (pictureType, e.g. "image/jpeg"), its size in pixels and, for a video,
 * its duration in milliseconds, as MediaStore lists them.
 */
public class LocalMedia implements Parcelable {
    private final String path;
    private final int mimeType;
    private final String pictureType;
    private final int width;
    private final int height;
    private final long duration;

    public LocalMedia(String path, int mimeType, String pictureType, int width, int height, long duration) {
        this.path = path;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        mimeType = in.readInt();
        pictureType = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(mimeType);
        dest.writeString(pictureType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
