/*
 * Plain data record for one AudioMixer sound: its id, source file, three times, volume, speed and
 * fade flags.
 */
package com.talrivo.photocollage.jni;

public class SoundInfo {
    public int id;
    public String filepath;
    /**
     * AudioMixer divides srcBeginTime, beginTime and duration by 1000000.0 before passing them to
     * native code.
     */
    public long srcBeginTime;
    public long beginTime;
    /**
     * The 1.0 defaults are always replaced by the arguments of the class's only constructor.
     */
    public float volume = 1.0f;
    public float speed = 1.0f;
    public boolean fadeIn;
    public boolean fadeOut;
    public long duration;

    public SoundInfo(int id, String filepath, long srcBeginTime, long beginTime, float volume, float speed, boolean fadeIn, boolean fadeOut, long duration) {
        this.id = id;
        this.filepath = filepath;
        this.srcBeginTime = srcBeginTime;
        this.beginTime = beginTime;
        this.volume = volume;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.duration = duration;
    }
}
