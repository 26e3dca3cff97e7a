package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.message.Message;

import java.util.List;

/**
 * Result of loading a page of the message record, oldest first. May be called off the main
 * thread.
 */
public interface LoadMsgCallback {
    void onResult(boolean error, boolean hasMore, List<Message> msgRecord);
}
