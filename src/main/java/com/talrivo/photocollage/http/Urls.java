/*
 * Holds the request addresses as string constants. config_url is the one absolute address. The
 * rest are relative paths with no leading slash: account paths for sign-in, login, logout,
 * nickname and headshot changes, online and notify queries and the push token, then chat paths for
 * sessions, messages, searches, greetings and status, and one upload path.
 */
package com.talrivo.photocollage.http;

public class Urls {
    public static final String BASE_URL = "";
    public static final String config_url = "https://config.example/static/config/android_config.json";

    /* IM */
    public static final String nickname_modify = "account/nickname/modify";
    public static final String headshot_modify = "account/headshot/modify";
    public static final String signin = "account/signin";
    public static final String login = "account/login";
    public static final String logout = "account/logout";
    public static final String online_query = "account/online/query";
    public static final String notify_query = "account/notify/query";
    public static final String notify_modify = "account/notify/modify";
    public static final String pushtoken_modify = "account/notify/pushtoken";

    /**
     * Chat endpoints. remark_modify points at chat/nickname/modify, while nickname_modify points
     * at account/nickname/modify.
     */
    public static final String remark_modify = "chat/nickname/modify";
    public static final String prestrain_check = "chat/prestrain/check";
    public static final String prestrain_do = "chat/prestrain/do";
    public static final String session_create = "chat/session/create";
    public static final String session_get = "chat/session/get";
    public static final String search_session = "chat/search/session";
    public static final String search_user = "chat/search/user";
    public static final String msg_get = "chat/msg/get";
    public static final String msg_send = "chat/msg/send";
    public static final String greeting = "chat/greeting";
    public static final String session_notify = "chat/notify/modify";
    public static final String status_modify = "chat/status/modify";

    /* common */
    public static final String upload_image = "upload/image";
}
