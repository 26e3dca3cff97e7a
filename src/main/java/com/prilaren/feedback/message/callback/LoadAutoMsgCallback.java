package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.http.response.AutoReplyResponse;

/**
 * Result of loading the auto-reply questions and messages. May be called off the main thread.
 */
public interface LoadAutoMsgCallback {
    void onGetQuestionAndMessages(boolean error, AutoReplyResponse reponseAutoReply);
}
