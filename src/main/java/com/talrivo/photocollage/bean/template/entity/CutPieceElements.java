/*
 * A cut-piece element of a template, holding a list of media slots plus frame, decoration,
 * thumbnail, rotation, scale and two flags, and a config object that Jackson never reads or
 * writes. copy builds a new instance from selected fields, and the Parcel pair adds this class's
 * fields after BaseElement's own in a fixed order.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talrivo.photocollage.bean.CutPieceConfig;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CutPieceElements extends BaseElement {
    public List<MediaElement> mediaElements;
    public String frameName;
    public String frameGroup;
    public String decoration;
    public String thumbnail;
    public float rotation=0;
    public float scale=1;
    public boolean isVip=false;
    public boolean isInstagram=false;


    @JsonIgnore
    public CutPieceConfig config;

    public CutPieceElements() {
    }

    /**
     * Takes the frame name, group, decoration and both flags, a per-item copy of each media
     * element, and a new Constraints that holds copies of width and height only; rotation, scale,
     * thumbnail, elementId and level keep their defaults. constraints, its width and its height
     * must be non-null, or a NullPointerException is thrown.
     */
    public CutPieceElements copy() {
        CutPieceElements tmp = new CutPieceElements();
        tmp.frameName = frameName;
        tmp.frameGroup = frameGroup;
        tmp.decoration = decoration;
        tmp.isVip = isVip;
        tmp.isInstagram = isInstagram;
        // A null or empty source list still gives the copy an empty, non-null list.
        tmp.mediaElements=new ArrayList<>();
        if (mediaElements!=null&&mediaElements.size()>0){
            for (MediaElement iter : mediaElements){
                tmp.mediaElements.add(iter.copy());
            }
        }
        tmp.constraints=new Constraints();
        tmp.constraints.width=constraints.width.copy();
        tmp.constraints.height=constraints.height.copy();

        return tmp;
    }

    /**
     * super writes the id, level and lock first; the constructor below must read the same fields
     * in the same order, starting with super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.rotation);
        dest.writeString(this.frameGroup);
        dest.writeString(this.decoration);
        dest.writeTypedList(this.mediaElements);
        dest.writeString(this.thumbnail);
        dest.writeFloat(this.scale);
        dest.writeString(this.frameName);
        dest.writeByte((byte) (this.isVip ? 1 : 0));
        dest.writeByte((byte) (this.isInstagram ? 1 : 0));
    }

    protected CutPieceElements(Parcel in) {
        super(in);
        this.rotation = in.readFloat();
        this.frameGroup = in.readString();
        this.decoration = in.readString();
        // createTypedArrayList uses MediaElement.CREATOR, so each slot comes back holding only
        // what MediaElement puts in a parcel.
        this.mediaElements = in.createTypedArrayList(MediaElement.CREATOR);
        this.thumbnail = in.readString();
        this.scale = in.readFloat();
        this.frameName = in.readString();
        this.isVip = in.readByte() != 0;
        this.isInstagram = in.readByte() != 0;
    }

    public static final Creator<CutPieceElements> CREATOR = new Creator<CutPieceElements>() {
        @Override
        public CutPieceElements createFromParcel(Parcel source) {
            return new CutPieceElements(source);
        }

        @Override
        public CutPieceElements[] newArray(int size) {
            return new CutPieceElements[size];
        }
    };
}
