/*
 * Common base for template elements, made of an id, a level that starts at -1, a lock flag and
 * layout constraints. Its Parcel methods carry the id, level and lock only, so subclasses must
 * call super first when writing and reading.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseElement implements Parcelable {
    public int elementId;
    public int level = -1;
    public boolean lock = false;
    public Constraints constraints;

    public BaseElement() {
    }

    /**
     * constraints is not written, so an element rebuilt from a parcel has null constraints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.elementId);
        dest.writeInt(this.level);
        dest.writeByte((byte) (this.lock ? 1 : 0));
    }

    public int describeContents() {
        return 0;
    }

    protected BaseElement(Parcel in) {
        this.elementId = in.readInt();
        this.level = in.readInt();
        this.lock = in.readByte() != 0;
    }

}
