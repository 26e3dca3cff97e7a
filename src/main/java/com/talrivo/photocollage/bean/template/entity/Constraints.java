/*
 * Layout rules for one element: eight optional ConstraintsUnit values for edges, size and centre,
 * plus four integer fields x, y, w and h that start at -100000. It round-trips through a Parcel by
 * writing the eight units as nullable parcelables, followed by the four ints.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Constraints implements Parcelable {
    public ConstraintsUnit left;
    public ConstraintsUnit right;
    public ConstraintsUnit top;
    public ConstraintsUnit bottom;
    public ConstraintsUnit height;
    public ConstraintsUnit width;
    public ConstraintsUnit centerX;
    public ConstraintsUnit centerY;
    /**
     * These four start at -100000 and keep that value until assigned or read from a parcel.
     */
    public int x = -100000;
    public int y = -100000;
    public int w = -100000;
    public int h = -100000;

    public Constraints() {
    }

    /**
     * The order here must match the Parcel constructor exactly: the eight units from left through
     * centerY, then x, y, w and h.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.left, flags);
        dest.writeParcelable(this.right, flags);
        dest.writeParcelable(this.top, flags);
        dest.writeParcelable(this.bottom, flags);
        dest.writeParcelable(this.height, flags);
        dest.writeParcelable(this.width, flags);
        dest.writeParcelable(this.centerX, flags);
        dest.writeParcelable(this.centerY, flags);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
    }

    public int describeContents() {
        return 0;
    }

    protected Constraints(Parcel in) {
        // writeParcelable stores a null marker for a missing unit and readParcelable returns null
        // for it, so absent units stay absent after the round trip.
        this.left = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.right = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.top = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.bottom = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.height = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.width = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.centerX = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.centerY = in.readParcelable(ConstraintsUnit.class.getClassLoader());
        this.x = in.readInt();
        this.y = in.readInt();
        this.w = in.readInt();
        this.h = in.readInt();
    }

    /**
     * Creator that the Parcelable contract requires to rebuild instances and arrays from a parcel.
     */
    public static final Creator<Constraints> CREATOR = new Creator<Constraints>() {
        public Constraints createFromParcel(Parcel source) {
            return new Constraints(source);
        }

        public Constraints[] newArray(int size) {
            return new Constraints[size];
        }
    };
}
