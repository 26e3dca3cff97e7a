/*
 * Fixed set of CDN endpoints. Each one pairs a dispatch base URL, used for config files and
 * uncached requests, with a resource base URL and a short name. The short names are what
 * CdnResManager saves in preferences and receives from the server, and getCndUrlByName maps them
 * back to a constant.
 */
package com.prilaren.cdn;

/**
 *  CDN服务器信息
 */
public final class CdnUrl{

    /**
     * getCndUrlByName matches these short names; changing one stops names already saved or sent by
     * the server from resolving to this CDN.
     */
    private static final String ALIYU_NAME = "aliyun";
    private static final String AWS_NAME = "gzy";
    private static final String WHITE_BEAR_NAME = "swb";
    private static final String WISHARCBUILDER_NAME = "wb";
    private static final String LUCKTRACYSOFT_NAME = "lts";

    public final String dispatchUrl;
    public final String resUrl;
    public final String cdnName;

    public static final CdnUrl ALIYUN = new CdnUrl("https://resdispatch.cdn-cn.example/","https://res.cdn-cn.example/", ALIYU_NAME);
    public static final CdnUrl AWS = new CdnUrl("https://dispatch.cdn-main.example/","https://src.cdn-main.example/",  AWS_NAME);
    public static final CdnUrl CLOUDFLARE_WHITE_BEAR = new CdnUrl("https://dispatch.cdn-first.example/","https://src.cdn-first.example/", WHITE_BEAR_NAME);
    public static final CdnUrl CLOUDFLARE_WISHARCBUILDER = new CdnUrl("https://dispatch.cdn-second.example/","https://src.cdn-second.example/", WISHARCBUILDER_NAME);
    public static final CdnUrl CLOUDFLARE_LUCKTRACYSOFT = new CdnUrl("https://dispatch.cdn-third.example/","https://src.cdn-third.example/",  LUCKTRACYSOFT_NAME);

    private CdnUrl(String dUrl,String rUrl,String cName){
        // -Dphotocollage.server=http://127.0.0.1:<port>/ points every CDN at that server (stubs/server).
        String server = System.getProperty("photocollage.server");
        dispatchUrl= server == null ? dUrl : server + "dispatch/";
        resUrl = server == null ? rUrl : server + "res/";
        cdnName=cName;
    }

    /**
     * Any unrecognized name, such as "xyz", falls back to AWS, the same default CdnResManager
     * starts with.
     */
    public static CdnUrl getCndUrlByName(String name){
        switch (name){
            case ALIYU_NAME:
                return ALIYUN;
            case AWS_NAME:
                return AWS;
            case WISHARCBUILDER_NAME:
                return CLOUDFLARE_WISHARCBUILDER;
            case WHITE_BEAR_NAME:
                return CLOUDFLARE_WHITE_BEAR;
            case LUCKTRACYSOFT_NAME:
                return CLOUDFLARE_LUCKTRACYSOFT;
            default:
                return AWS;
        }
    }

}
