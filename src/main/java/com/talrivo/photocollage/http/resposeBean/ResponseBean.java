package com.talrivo.photocollage.http.resposeBean;

/**
 * A server result code with its name, as listed in ResponseBase.
 */
public class ResponseBean {
    public int code;
    public String msg;

    public ResponseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
