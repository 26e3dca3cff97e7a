/*
 * Plain data holder of public fields; platform is a boxed Integer, so it can be left null.
 */
package com.talrivo.photocollage.service;

public class TokenRequest {
    public String token;
    public String language;
    public Integer platform;
    public String region;
    public String zone;
    public String appVersion;
}
