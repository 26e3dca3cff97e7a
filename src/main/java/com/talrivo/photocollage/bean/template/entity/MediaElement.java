/*
 * One media slot of a template, able to hold an image (source and used paths, a nine-value
 * position array and a scale) or a video (path, cover, sixteen-value position and texture
 * matrices, time range, size, angle and texture id), plus filter settings. Three reset methods
 * clear the whole slot, only its video state or only its image state. The Parcel form carries just
 * BaseElement's fields and the video cover path, and copy produces an almost empty element.
 */
package com.talrivo.photocollage.bean.template.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talrivo.photocollage.bean.Filter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaElement extends BaseElement {
    /**
     * Starts empty, and deleteReset puts it back to empty rather than null.
     */
    public String filterName="";//视频滤镜名称
    public boolean filterVip=false;//滤镜是否是vip
    public boolean hasAudio=true;

    public String mediaId;//视频id
    public String maskName;//视频模板名称

    public String srcImage;//图像原始路径
    public String useImage;//图像马赛克路径
    @JsonIgnore
    public Bitmap resultBm;//图像马赛克位图
    public float imageX;//图像宽度
    public float imageY;//图像高度
    public Filter filter;//滤镜
    public int filterPos;//滤镜位置
    /**
     * The arrays are allocated at declaration, and the reset methods replace them with fresh
     * zeroed arrays instead of setting them to null.
     */
    public float[] imagePos=new float[9];//图像坐标
    public float imageScale=1;//图像放大系数  center
    public float roration=0;
    public float scale=1;
    public float scaleX=1;
    public float scaleY=1;
    /**
     * transformX and transformY are excluded from JSON, as is resultBm.
     */
    @JsonIgnore
    public float transformX=0;
    @JsonIgnore
    public float transformY=0;

    public String videoPath;//视频路径
    public String videoCoverPath;//视频封面路径
    public float[] videoPos=new float[16];//视频矩阵
    public long startTime;//视频开始时间
    public long endTime;//视频结束时间
    public float videoW;//视频宽度
    public float videoH;//视频高度
    public int angle;//视频旋转角度
    public int texId;//视频纹理ID
    public float[] texMatrix=new float[16];//视频纹理矩阵
    public float viewScale;//显示比例
    public int maxZ;
    public int zIndex;
    public String decoration;

    public MediaElement() {
    }

    /**
     * Reads only the base fields and then the cover path, matching writeToParcel; every other
     * field keeps its declared default after unparcelling.
     */
    protected MediaElement(Parcel in) {
        super(in);
        videoCoverPath = in.readString();
    }

    /**
     * Clears both image and video content along with filter state; mediaId, maskName, filterVip,
     * roration, viewScale, maxZ, zIndex, decoration and the base fields are left as they are.
     */
    public void deleteReset(){
        srcImage=null;
        useImage=null;
        videoPath=null;
        videoCoverPath=null;
        videoPos=new float[16];
        scale=1;
        imagePos=new float[9];
        filter=null;
        startTime=0;
        endTime=0;
        angle=0;
        hasAudio=true;
        texId=0;
        texMatrix=new float[16];
        scaleX=1;
        scaleY=1;
        imageScale=1;
        videoW=0;
        videoH=0;
        filterPos=0;
        filterName="";
        resultBm=null;
    }

    /**
     * Resets the video fields plus scaleX, scaleY and resultBm; image paths, imagePos and
     * imageScale are left untouched.
     */
    public void deleteVdieoReset(){
        videoPath=null;
        videoCoverPath=null;
        videoPos=new float[16];
        startTime=0;
        endTime=0;
        angle=0;
        hasAudio=true;
        texId=0;
        texMatrix=new float[16];
        scaleX=1;
        scaleY=1;
        videoW=0;
        videoH=0;
        resultBm=null;
    }

    /**
     * Resets the image fields and resultBm only; video paths, matrices and times are left
     * untouched.
     */
    public void deleteImageReset(){
        srcImage=null;
        useImage=null;
        imagePos=new float[9];
        imageScale=1;
        resultBm=null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoCoverPath);
    }

    /**
     * Only constraints and maskName carry over, and constraints is the same object, so changing
     * one element's constraints also changes the other's.
     */
    public MediaElement copy() {
        MediaElement tmp = new MediaElement();
        tmp.constraints=constraints;
        tmp.maskName=maskName;
        return tmp;
    }

    public static final Creator<MediaElement> CREATOR = new Creator<MediaElement>() {
        @Override
        public MediaElement createFromParcel(Parcel source) {
            return new MediaElement(source);
        }

        @Override
        public MediaElement[] newArray(int size) {
            return new MediaElement[size];
        }
    };
}
