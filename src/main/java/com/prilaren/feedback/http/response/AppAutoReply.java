package com.prilaren.feedback.http.response;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Locale;

/**
 * One auto-reply text from the server, in English (eContent) and Chinese (cContent).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppAutoReply {

    public String eContent;
    public String cContent;

    public AppAutoReply() {
    }

    /**
     * The text for the device language.
     */
    @JsonIgnore
    public String getReplyContent() {
        return localeContent(eContent, cContent);
    }

    /**
     * Chinese text on a Chinese device and English text elsewhere. When the chosen text is empty,
     * the other one is used.
     */
    public static String localeContent(String eContent, String cContent) {
        boolean chinese = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
        String first = chinese ? cContent : eContent;
        String second = chinese ? eContent : cContent;
        return TextUtils.isEmpty(first) ? second : first;
    }
}
