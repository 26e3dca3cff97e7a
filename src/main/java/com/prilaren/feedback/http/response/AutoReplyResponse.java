package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The server's auto-reply set: the questions offered as options, the auto replies served in
 * order, and the reply for each question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoReplyResponse {

    public List<AppQuestion> questions;
    public List<AppAutoReply> autoReplys;
    public List<AppQuesTypeReply> appQuesTypeReplies;

    public AutoReplyResponse() {
    }

    public boolean autoReplaysIsNull() {
        return autoReplys == null || autoReplys.isEmpty();
    }

    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null || appQuesTypeReplies.isEmpty();
    }
}
