/*
 * One constraint value made of an optional percentage and an integer constant, with a copy method
 * and Parcel support.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConstraintsUnit implements Parcelable {
    /**
     * Boxed Double so it can be null; writeValue and readValue keep that null through a parcel.
     */
    public Double percentage;
    public int constant;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.percentage);
        dest.writeInt(this.constant);
    }


    public ConstraintsUnit() {
    }

    /**
     * Returns a new unit with the same percentage and constant; the Double is shared, which cannot
     * leak changes because Double is immutable.
     */
    public ConstraintsUnit copy() {
        ConstraintsUnit tmp = new ConstraintsUnit();
        tmp.percentage = percentage;
        tmp.constant = constant;
        return tmp;
    }

    /**
     * Reads the percentage and then the constant, the same order writeToParcel uses.
     */
    protected ConstraintsUnit(Parcel in) {
        this.percentage = (Double) in.readValue(Double.class.getClassLoader());
        this.constant = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConstraintsUnit> CREATOR = new Creator<ConstraintsUnit>() {
        @Override
        public ConstraintsUnit createFromParcel(Parcel source) {
            return new ConstraintsUnit(source);
        }

        @Override
        public ConstraintsUnit[] newArray(int size) {
            return new ConstraintsUnit[size];
        }
    };
}
