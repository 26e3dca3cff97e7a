package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.litepal.crud.DataSupport;

/**
 * A question the user can pick in the feedback chat. Parsed from the server and, as the question
 * being handled, kept by LitePal (see QuestionState).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppQuestion extends DataSupport {

    public long qid;
    public String eContent;
    public String cContent;

    public AppQuestion() {
    }

    /**
     * The question text for the device language.
     */
    @JsonIgnore
    public String getContent() {
        return AppAutoReply.localeContent(eContent, cContent);
    }
}
