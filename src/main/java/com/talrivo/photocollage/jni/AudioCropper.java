/*
 * Wraps a native audio handle for one file. It reads the duration, builds a PCM sample array for a
 * time range, prepares and reads frames for playback, and saves a cropped copy. Public methods
 * take times in microseconds and divide by _1_SEC_ to pass seconds to native code. The
 * NativeObject constructor runs nativeInit before this constructor's body, so nativeObj is set
 * when nativeSetDataSource runs.
 */
package com.talrivo.photocollage.jni;

public class AudioCropper extends NativeObject{
    private static double _1_SEC_ = 1000000.0;

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long nativeObj);

    private native int nativeSetDataSource(long nativeObj, String file);

    private native double nativeGetDuration(long nativeObj);

    private native short[] nativeGetPCMArray(long nativeObj, double startTime, double endTime, int sampleCount);

    private native void nativePreparePlay(long nativeObj, double timeStamp);

    private native byte[] nativeReadFrame(long nativeObj);

    private native int nativeSaveCrop(long nativeObj,String file, double startTime, double endTime);

    public AudioCropper(String file) throws UnsatisfiedLinkError{
        // A negative result from opening the file destroys the handle, so nativeObj becomes 0 and
        // later calls return 0, null or -1 without reaching native code.
        if (nativeSetDataSource(nativeObj,file)<0){
            destroy();
        }
    }

    public double getDuration(){
        if (nativeObj == 0) {
            return 0;
        }
        return nativeGetDuration(nativeObj);
    }

    public short[] getPCMArray(long startTimeUs, long endTimeUs, int sampleCount) {
        if (nativeObj == 0) {
            return null;
        }
        // Microseconds become seconds here: a startTimeUs of 2500000 is passed as 2.5.
        return nativeGetPCMArray(nativeObj, startTimeUs/_1_SEC_, endTimeUs/_1_SEC_, sampleCount);
    }

    public void prepare(long startTimeUs) {
        if (nativeObj != 0) {
            nativePreparePlay(nativeObj, startTimeUs/_1_SEC_);
        }
    }
    public byte[] readNextFrame() {
        if (nativeObj == 0) {
            return null;
        }
        return nativeReadFrame(nativeObj);
    }

    /**
     * Returns -1 once the handle is destroyed; otherwise it returns whatever nativeSaveCrop
     * reports.
     */
    public int saveCrop(String outputpath, long startTimeUs,long endTimeUs) {
        if (nativeObj == 0) {
            return -1;
        }

        return nativeSaveCrop(nativeObj, outputpath, startTimeUs/_1_SEC_, endTimeUs/_1_SEC_);
    }
}
