/*
 * Public fields for device, OS, app and stack-trace text; each field stays null until a caller
 * sets it.
 */
package com.talrivo.photocollage.errorfeedback;

public class ReportBugRequest {
    public String deviceBrand;
    public String deviceVersion;
    public String os;
    public String appVersion;
    public String appName;
    public String stackTrace;
    public String ext;
}
