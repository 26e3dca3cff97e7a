package com.prilaren.cdn;

/**
 * One CDN download record, filled by CdnAnalyzer and written out as JSON.
 */
public class CdnResponseInfo {
    public String cdn;
    public boolean hit;
    public boolean success;
    public String duration;
    public String size;
    public String date;
}
