package com.prilaren.feedback.message.callback;

/**
 * Result of sending messages. May be called off the main thread.
 */
public interface SendMsgCallback {
    void onResult(boolean error);
}
