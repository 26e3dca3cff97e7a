/*
 * Describes one material with group, name, free flag and a gradient given as a mode plus start,
 * middle and end color strings. writeToParcel and the protected Parcel constructor handle the same
 * seven fields in the same order, and CREATOR rebuilds instances from that data. config is neither
 * parcelled nor read by Jackson.
 */
package com.talrivo.photocollage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Materail implements Parcelable {

    public String group;
    public String name;
    public boolean free;

    public int gradientMode;
    public String gStartColor;
    public String gMidColor;
    public String gEndColor;

    @JsonIgnore
    public MaterailConfig config;

    public Materail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.group);
        dest.writeString(this.name);
        // free travels as one byte, 1 for true and 0 for false; the constructor reads any non-zero
        // byte back as true.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeInt(this.gradientMode);
        dest.writeString(this.gStartColor);
        dest.writeString(this.gMidColor);
        dest.writeString(this.gEndColor);
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field has to go at the same
     * position in both.
     */
    protected Materail(Parcel in) {
        this.group = in.readString();
        this.name = in.readString();
        this.free = in.readByte() != 0;
        this.gradientMode = in.readInt();
        this.gStartColor = in.readString();
        this.gMidColor = in.readString();
        this.gEndColor = in.readString();
    }

    public static final Parcelable.Creator<Materail> CREATOR = new Parcelable.Creator<Materail>() {
        @Override
        public Materail createFromParcel(Parcel source) {
            return new Materail(source);
        }

        @Override
        public Materail[] newArray(int size) {
            return new Materail[size];
        }
    };
}
