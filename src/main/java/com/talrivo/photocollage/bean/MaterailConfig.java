/*
 * Tracks a material file's download state and can pass through a Parcel. It holds the file name,
 * the owning Materail and a downloaded flag. Exactly 100 percent marks SUCCESS, and extraData is
 * ignored. Parcelling writes only these three fields, not the inherited download fields, so a
 * rebuilt instance has them as the base no-argument constructor leaves them.
 */
package com.talrivo.photocollage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrivo.photocollage.bean.event.MaterailDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class MaterailConfig extends DownloadTarget implements Parcelable {

    public String filename;
    public boolean downloaded = false;
    public Materail owner;

    public MaterailConfig() {
        super();
    }

    protected MaterailConfig(Parcel in) {
        this.filename = in.readString();
        // The Materail class loader lets the nested Parcelable owner be rebuilt. The order
        // (filename, owner, downloaded) mirrors writeToParcel.
        this.owner = in.readParcelable(Materail.class.getClassLoader());
        this.downloaded = in.readByte() != 0;
    }

    public MaterailConfig(String filename) {
        super();
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return MaterailDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object extraData) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        // Delegates to Materail.writeToParcel, so the owner's own config is not carried along.
        dest.writeParcelable(this.owner, flags);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<MaterailConfig> CREATOR = new Parcelable.Creator<MaterailConfig>() {
        @Override
        public MaterailConfig createFromParcel(Parcel source) {
            return new MaterailConfig(source);
        }

        @Override
        public MaterailConfig[] newArray(int size) {
            return new MaterailConfig[size];
        }
    };
}
