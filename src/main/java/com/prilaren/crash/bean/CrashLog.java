package com.prilaren.crash.bean;

/**
 * One entry of debug_crash_record.json: a java crash (type 0, exception set) or an ANR (type 1,
 * anr set), with how often and when it last happened, and whether it was marked resolved.
 */
public class CrashLog {

    /**
     * 0: java crash, 1: ANR
     */
    public int type;

    public ExceptionLog exception;

    public AnrLog anr;

    /**
     * 最后一次发生的时间(ms)
     */
    public long lastCrashTime;

    /**
     * 发生次数
     */
    public int crashCount;

    /**
     * 是否已标记为解决
     */
    public boolean resolved;

    public CrashLog() {
    }
}
