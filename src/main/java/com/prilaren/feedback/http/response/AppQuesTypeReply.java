package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.prilaren.feedback.VersionType;

/**
 * The auto reply given once the user picked the question quesId, in English (eContent) and
 * Chinese (cContent).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppQuesTypeReply {

    public Long quesId;
    public String eContent;
    public String cContent;

    public AppQuesTypeReply() {
    }

    public Long getQuesId() {
        return quesId;
    }

    /**
     * The reply text for the device language, or null/empty when there is none. Every build
     * (VersionType has only VERSION_GP) gets the same text.
     */
    @JsonIgnore
    public String getReplayContent(VersionType versionType) {
        return AppAutoReply.localeContent(eContent, cContent);
    }
}
