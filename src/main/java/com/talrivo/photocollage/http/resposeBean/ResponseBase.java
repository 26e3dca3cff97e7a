/*
 * Defines the known response outcomes as shared ResponseBean constants, each pairing an int code
 * with a text label. SUCCESS and ERROR carry the positive codes 100 and 101, and every other entry
 * is negative. The general errors run from -101 to -106, and the account and session errors from
 * -201 to -211. The codes are not consecutive, since -102, -103 and -205 are not used.
 */
package com.talrivo.photocollage.http.resposeBean;

public final class ResponseBase {
    public static final ResponseBean SUCCESS = new ResponseBean(0x64, "SUCCESS");

    public static final ResponseBean ERROR = new ResponseBean(0x65, "ERROR");

    public static final ResponseBean SERVER_ERROR = new ResponseBean(-0x65, "SERVER_ERROR");

    public static final ResponseBean NO_AUTH = new ResponseBean(-0x68, "NO_AUTH");

    public static final ResponseBean REQUEST_DATA_ERROR = new ResponseBean(-0x69, "REQUEST_DATA_ERROR");

    public static final ResponseBean PASSWORD_ERROR = new ResponseBean(-0x6a, "PASSWORD_ERROR");

    /**
     * Codes in this group are -201 (0xc9) through -211 (0xd3).
     */
    public static final ResponseBean DUPLICATE_NAME = new ResponseBean(-0xc9, "DUPLICATE_NAME");

    public static final ResponseBean ALREADY_REPORT = new ResponseBean(-0xca, "ALREADY_DELETE");

    public static final ResponseBean ALREADY_DELETE = new ResponseBean(-0xcb, "ALREADY_DELETE");

    public static final ResponseBean ALREADY_BLOCK = new ResponseBean(-0xcc, "ALREADY_BLOCK");

    public static final ResponseBean INVALID_CODE = new ResponseBean(-0xce, "INVALID_CODE");

    public static final ResponseBean NO_SELF_SESSION = new ResponseBean(-0xcf, "NO_SELF_SESSION");

    public static final ResponseBean BLOCK_IP = new ResponseBean(-0xd0, "BLOCK_IP");

    public static final ResponseBean BLOCK_USER = new ResponseBean(-0xd1, "BLOCK_USER");

    public static final ResponseBean SYSTEM_SESSION = new ResponseBean(-0xd2, "SYSTEM_SESSION");

    public static final ResponseBean TEMP_SESSION = new ResponseBean(-0xd3, "TEMP_SESSION");
}
