/*
 * Holds one Java exception record: the exception class name, its message and its stack. equalsObj
 * counts two records as the same only when the class name, the message and the stack all match,
 * with a null field matching only null. getStackTraceContent builds the text shown under the
 * exception name. JsonIgnore keeps both methods out of JSON mapping.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * java exception log记录,包含信息有当前堆栈信息内容,异常class名,异常message
 */
public class ExceptionLog {

    /**
     * 异常类名全名
     */
    public String exceptionClass;

    /**
     * 异常抛出信息message
     */
    public String message;

    /**
     * 异常堆栈,其中第0 位为异常抛出的位置
     */
    public StackTraceElement[] stackTracks;


    public ExceptionLog() {
    }

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    @JsonIgnore
    public boolean equalsObj(ExceptionLog exception) {
        // exception must not be null. The checks run in order: class name, then message, then
        // stack, and the first mismatch ends in false. Two null stacks match, while one null stack
        // or differing lengths fail.
        if (exceptionClass == null && exception.exceptionClass == null || exceptionClass != null && exceptionClass.equals(exception.exceptionClass)) {
            if (message == null && exception.message == null || message != null && message.equals(exception.message)) {
                if (stackTracks == null && exception.stackTracks == null) {
                    return true;
                }
                if (stackTracks != null && exception.stackTracks != null && stackTracks.length == exception.stackTracks.length) {
                    int length = stackTracks.length > exception.stackTracks.length ? exception.stackTracks.length : stackTracks.length;
                    for (int i = 0; i < length; i++) {
                        if (!stackTracks[i].equals(exception.stackTracks[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public String getStackTraceContent(){
        if(stackTracks == null){
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer();
        // The message comes first, then a blank line, then one tab-indented at line per frame.
        // StringBuffer appends a null message as the text null. A null stack returns empty text
        // before the message is added.
        stringBuffer.append(message).append("\n\n");

        for (StackTraceElement stackTraceElement : stackTracks) {
            stringBuffer.append("\tat ").append(stackTraceElement).append("\n");
        }
        return stringBuffer.toString();
    }
}
