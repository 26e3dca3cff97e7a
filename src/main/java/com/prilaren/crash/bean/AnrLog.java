/*
 * Holds one ANR record as the activity name plus the stack captured at that moment, used both for
 * matching records and for showing the trace. equalsObj treats two records as the same when the
 * activity names match, with null matching only null, and the stacks match element by element. The
 * JsonIgnore marks keep both methods from being read as JSON properties.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * anr exception log记录,包含信息有当前堆栈信息内容,anr所在activity名
 */
public class AnrLog {

    /**
     * anr抛出时activity全名
     */
    public String activity;

    /**
     * anr抛出时对应线程的堆栈内容,其中(0)为抛出异常的位置
     */
    public StackTraceElement[] stackTracks;

    public AnrLog() {
    }

    public AnrLog(String activity,StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    @JsonIgnore
    public boolean equalsObj(AnrLog anrLog) {
        // anrLog must not be null. Two null stacks match, while one null stack or stacks of
        // different lengths never do.
        if (activity == null && anrLog.activity == null || activity != null && activity.equals(anrLog.activity)) {
            if (stackTracks == null && anrLog.stackTracks == null) {
                return true;
            }
            if (stackTracks != null && anrLog.stackTracks != null && stackTracks.length == anrLog.stackTracks.length) {
                int length = stackTracks.length > anrLog.stackTracks.length ? anrLog.stackTracks.length : stackTracks.length;
                for (int i = 0; i < length; i++) {
                    if (!stackTracks[i].equals(anrLog.stackTracks[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public String getStackTraceContent() {

        if (stackTracks == null) {
            return "";
        }

        // Each frame becomes a line made of a tab, the word at and the frame text, the same shape
        // as a printed Java stack trace. A null stack gives empty text.
        StringBuffer stringBuffer = new StringBuffer();
        for (StackTraceElement stackTraceElement : stackTracks) {
            stringBuffer.append("\tat ").append(stackTraceElement).append("\n");
        }
        return stringBuffer.toString();
    }
}
