/*
 * Builds a native mix of sounds, each described by a SoundInfo and keyed by its int id. Sounds can
 * be added, deleted, fully updated or re-timed, and then playback is prepared from a start time
 * and mixed frames are read. Every SoundInfo time and start time is in microseconds and is divided
 * by _1_SEC_ so native code gets seconds. Each method first checks nativeObj, so after destroy()
 * they return -1, null or 0, or do nothing.
 */
package com.talrivo.photocollage.jni;

public class AudioMixer extends NativeObject{
    private static double _1_SEC_ = 1000000.0;
    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long nativeObj);

    private native int nativeAddSound(long nativeObj, int id, String filepath, double srcBeginTime,
                                  double beginTime, double duration, float volume, float speed,
                                  boolean fadeIn, boolean fadeOut);

    private native void nativeDeleteSound(long nativeObj, int id);

    private native int nativeReplaceSound(long nativeObj, int oldId, int newId, String filepath,
                                          double srcBeginTime, double beginTime, double duration,
                                          float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativeSetSoundTime(long nativeObj, int id, double srcBeginTime,
                                           double beginTime, double duration);

    private native void nativeSetSoundParam(long nativeObj, int id, float volume, float speed,
                                            boolean fadeIn, boolean fadeOut);
    private native void nativeUpdateSound(long nativeObj, int id, double srcBeginTime, double beginTime,
                                           double duration, float volume, float speed,
                                           boolean fadeIn, boolean fadeOut);

    private native void nativePreparePlay(long nativeObj, double startTime);

    private native byte[] nativeReadFrame(long nativeObj, double timeStamp);

    private native int nativeGetAudioCount(long nativeObj);

    /**
     * Returns -1 without a handle. This passes false for both fade flags whatever info.fadeIn and
     * info.fadeOut hold; only updateSound forwards the real fade values.
     */
    public int addSound(SoundInfo info) {
        if (nativeObj == 0) {
            return -1;
        }

        // For example, a beginTime of 1500000 and a duration of 3000000 are sent as 1.5 and 3.0
        // seconds.
        return nativeAddSound(nativeObj, info.id, info.filepath, info.srcBeginTime/_1_SEC_, info.beginTime/_1_SEC_, info.duration/_1_SEC_,
                info.volume, info.speed, false, false);
    }

    public void deleteSound(int id) {
        if (nativeObj != 0) {
            nativeDeleteSound(nativeObj, id);
        }
    }
    /**
     * Sends every field of info for the given id, including volume, speed and both fade flags.
     */
    public void updateSound(SoundInfo info) {
        if (nativeObj != 0) {
            nativeUpdateSound(nativeObj, info.id, info.srcBeginTime/_1_SEC_, info.beginTime/_1_SEC_, info.duration/_1_SEC_,
                    info.volume, info.speed, info.fadeIn, info.fadeOut);
        }
    }
    /**
     * Sends only the id and the three times, leaving out volume, speed and fades.
     */
    public void updateSoundTime(SoundInfo info) {
        if (nativeObj != 0) {
            nativeSetSoundTime(nativeObj, info.id, info.srcBeginTime/_1_SEC_, info.beginTime/_1_SEC_, info.duration/_1_SEC_);
        }
    }

    public void prepare(long startTimeUs) {
        if (nativeObj != 0) {
            nativePreparePlay(nativeObj, startTimeUs/_1_SEC_);
        }
    }
    /**
     * The frame length is converted the same way, so a durationTimeUs of 40000 is passed as 0.04.
     */
    public byte[] readNextFrame(long durationTimeUs) {
        if (nativeObj == 0) {
            return null;
        }

        return nativeReadFrame(nativeObj, durationTimeUs/_1_SEC_);
    }

    /**
     * Returns 0 once the handle is destroyed instead of asking native code.
     */
    public int getAudioCount() {
        if (nativeObj == 0) {
            return 0;
        }

        return nativeGetAudioCount(nativeObj);
    }
}
