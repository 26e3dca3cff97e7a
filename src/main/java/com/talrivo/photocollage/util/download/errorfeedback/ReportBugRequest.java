/*
 * Plain data holder for a bug report: OS, app and device details, stack trace, and an extra
 * string.
 */
package com.talrivo.photocollage.util.download.errorfeedback;

public class ReportBugRequest {
    public String os;
    public String appName;
    public String appVersion;
    public String deviceBrand;
    public String deviceVersion;
    public String stackTrace;

    public String ext;
}
