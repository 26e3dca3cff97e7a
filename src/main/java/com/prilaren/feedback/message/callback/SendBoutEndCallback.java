package com.prilaren.feedback.message.callback;

/**
 * Result of telling the server that a bout ended. result is true when the server accepted it.
 * May be called off the main thread.
 */
public interface SendBoutEndCallback {
    void onSendBoutEnd(boolean result);
}
