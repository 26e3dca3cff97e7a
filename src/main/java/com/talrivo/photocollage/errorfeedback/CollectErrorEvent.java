/*
 * Describes one collected error: a numeric type taken from the three constants, a trace text and,
 * optionally, a video resolution. The two-argument constructor leaves videoResolution null.
 */
package com.talrivo.photocollage.errorfeedback;

public class CollectErrorEvent {

    public static final int CROP_DECODE_ERROR = 1;
    public static final int EDIT_DECODE_ERROR = 2;
    public static final int ENCODE_ERROR = 3;

    public int errorType;
    public String errorTrace;
    public String videoResolution;

    public CollectErrorEvent(int errorType, String errorTrace) {
        this.errorType = errorType;
        this.errorTrace = errorTrace;
    }

    public CollectErrorEvent(int errorType, String errorTrace, String videoResolution) {
        this.errorType = errorType;
        this.errorTrace = errorTrace;
        this.videoResolution = videoResolution;
    }
}
