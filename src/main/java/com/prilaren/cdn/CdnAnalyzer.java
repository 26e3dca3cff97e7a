/*
 * Turns one finished CDN response into a JSON summary string. The summary holds the current CDN
 * name, whether the edge cache was hit, the success status, the time elapsed since the caller's
 * start timestamp, the body size and today's date. The private formatters turn size and time into
 * short readable strings rather than numbers.
 */
package com.prilaren.cdn;

import com.prilaren.utils.JsonUtil;

import java.text.SimpleDateFormat;

import okhttp3.Headers;
import okhttp3.Response;

public class CdnAnalyzer {
    private static SimpleDateFormat  dateFormat= new SimpleDateFormat("yyyy-MM-dd");

    public static String buildCdnAnalyseString(Response response, long beginTime) {
        if(response==null||response.body()==null){
            return null;
        }
        Headers headers = response.headers();
        // The hit flag comes from "x-cache", or from "cf-cache-status" when that header is absent;
        // any value containing "hit", in any letter case, counts as a hit.
        String cacheHeaderContent = headers.get("x-cache");
        if(cacheHeaderContent==null){
            cacheHeaderContent=headers.get("cf-cache-status");
        }
        long length = response.body().contentLength();
        CdnResponseInfo cdnResponseInfo = new CdnResponseInfo();
        cdnResponseInfo.cdn = CdnResManager.getInstance().getCDNName();
        cdnResponseInfo.hit = cacheHeaderContent!=null&&cacheHeaderContent.toLowerCase().contains("hit");
        cdnResponseInfo.success = response.isSuccessful();
        cdnResponseInfo.duration = formatDuration(System.currentTimeMillis() - beginTime);
        cdnResponseInfo.size = formatSize(length);
        cdnResponseInfo.date = dateFormat.format(System.currentTimeMillis());
        return JsonUtil.serialize(cdnResponseInfo);
    }

    /**
     * An unknown length (OkHttp reports -1) gives "0"; for example, 500 gives "500B" and 1536
     * gives "1.50KB".
     */
    private static String formatSize(long length) {
        if (length < 0) return "0";
        if (length < 1024) return length+"B";
        if (length < 1024 * 1024) return String.format("%.2fKB", (float) length / 1024);
        if (length < 1024 * 1024 * 1024) return String.format("%.2fMB",(float) length/1024/1024);
        return "0";
    }

    /**
     * Zero units are dropped, so 61500 ms gives "1m1s500ms" and 0 ms gives an empty string.
     */
    private static String formatDuration(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        long hh = mi * 60L;

        int h = (int) (ms / hh);
        int m = (int) ((ms - h * hh) / mi);
        int s = (int) ((ms - h * hh - m * mi) / ss);
        int l = (int) (ms - h * hh - m * mi - s * ss);

        return (h>0?h+"h":"")+(m>0?m+"m":"")+(s>0?s+"s":"")+(l>0?l+"ms":"");
    }
}
