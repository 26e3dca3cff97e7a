/*
 * Keeps CDN base URLs and per-resource version maps for the app's own resource set (self) and one
 * other app's set, and turns relative resource paths into versioned or cache-busting URLs. init
 * picks a CDN from the name saved in preferences or from the given default, loads any cached
 * v.json from private storage, then refreshes it over the network and asks the server which CDN to
 * use. setCdnUrl rebuilds the four base URLs from the CDN and both names, so it must run after the
 * names are set. While the China check made in init is true, every URL comes from the ALIYUN
 * constant whatever CDN is chosen.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.http.ErrorType;
import com.prilaren.feedback.http.Http;
import com.prilaren.utils.LocalUtil;
import com.prilaren.utils.SharedContext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cdn资源服务器管理
 *
 */
public class CdnResManager {

    private static final String LOCAL_SELF_VERSION_FILE_NAME = "saved_self_v.json";
    private static final String LOCAL_OTHER_VERSION_FILE_NAME = "saved_other_v.json";

    private static final String CDN_NAME_KEY = "cdn_name";
    //v.json文件url
    private static final String LAST_CONFIG_JSON_NAME = "gzy/v.json";
    private static final String SP_FILE_NAME = "cdn_sp_file";
    private static final String LAST_CDN_CONFIG_JSON_NAME = "gzy/cdn.json";

    /**
     * Set in init from the locale or the SIM country; while true, getDomain ignores cdnUrl.
     */
    private boolean isChina;
    private String gzyName;
    private String otherGzyName;
    /**
     * Each has the form domain + formatted name + "/" and is rebuilt by setCdnUrl; the dispatch
     * bases serve v.json and cdn.json, and the resource bases serve versioned assets.
     */
    private String otherDispatchBaseUrl;
    private String selfDispatchBaseUrl;
    private String otherResourceBaseUrl;
    private String selfResourceBaseUrl;

    private final String TAG = this.getClass().getName();
    /**
     * Starts as AWS until init or the server's answer replaces it; it is not used for building
     * URLs while isChina is true.
     */
    public CdnUrl cdnUrl = CdnUrl.AWS;

    /**
     * Parsed v.json maps, null until a cached file loads or a download succeeds; lookups treat
     * null as "no version".
     */
    public VersionConfig otherVersionConfig = null;
    public VersionConfig selfVersionConfig = null;

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile CdnResManager instance;

    private CdnResManager() {

    }

    public static CdnResManager getInstance() {

        if (instance == null) {
            synchronized (CdnResManager.class) {
                if (instance == null) {
                    instance = new CdnResManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化，主动调用，传入gzyName
     *
     * @param selfAppGzyName  自己的gzyName
     * @param otherAppGzyName 其他app的gzyName
     */
    public void init(String selfAppGzyName, String otherAppGzyName, CdnUrl defaultCdnUrl) {

        // If both names are empty, init returns before any URL is built, so the base URL fields
        // stay null.
        if (defaultCdnUrl == null) {
            defaultCdnUrl = CdnUrl.AWS;
        }
        if (TextUtils.isEmpty(selfAppGzyName)
                && TextUtils.isEmpty(otherAppGzyName)) {
            Log.e(TAG, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
            return;
        }

        // Computed before setCdnUrl because getDomain reads it when the base URLs are built.
        isChina = LocalUtil.isCN() || LocalUtil.isChinaSimCard();

        otherGzyName = this.formatGzyName(otherAppGzyName);
        gzyName = formatGzyName(selfAppGzyName);

        // A name saved by an earlier setUsingCdnName wins over the default, so a CDN chosen by the
        // server carries over to later launches.
        String cdnName = getCdnName();
        if (TextUtils.isEmpty(cdnName)) {
            setCdnUrl(defaultCdnUrl);
        } else {
            setUsingCdnName(cdnName);
        }

        if(!TextUtils.isEmpty(gzyName)){
            // The cached copy is loaded first so version lookups work while the download runs; a
            // successful download then replaces both the field and the file.
            selfVersionConfig=loadLocalVersionConfig(LOCAL_SELF_VERSION_FILE_NAME);
            downLoadVersionConfig(true, null);
        }

        if(!TextUtils.isEmpty(otherGzyName)) {
            otherVersionConfig = loadLocalVersionConfig(LOCAL_OTHER_VERSION_FILE_NAME);
            downLoadVersionConfig(false, null);
        }

        // Runs once the base URLs exist; the server's answer may switch the CDN for this session
        // and for later ones.
        updateUsedCdn();
    }

    private CdnUrl getDomain(){
        return ( isChina?CdnUrl.ALIYUN:cdnUrl );
    }

    public String getCDNName(){
        return getDomain().cdnName;
    }

    /**
     * 下载最新的版本文件v.json
     */
    public void downLoadVersionConfig(boolean isSelf, OnCdnVersionConfigLoadCompleteListener listener) {

        // The v= query adds the current time in milliseconds, so each request has a distinct URL
        // and caches along the way cannot return a stale v.json.
        StringBuilder url=new StringBuilder();
        url.append(isSelf ? this.selfDispatchBaseUrl : this.otherDispatchBaseUrl);
        url.append(LAST_CONFIG_JSON_NAME);

        Http.getInstance().cdnRequest(String.format("%s?v=%s",url.toString(),System.currentTimeMillis()+""),
                new Http.HttpCallback() {
                    @Override
                    public void onSuccess(String config) {
                        // Only non-empty text that parses as a JSON object is saved and applied;
                        // anything else reports failure to the listener and keeps the previous
                        // config.
                        if (!TextUtils.isEmpty(config)) {
                            JSONObject versionJsonObject = null;
                            try {
                                versionJsonObject = new JSONObject(config);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (versionJsonObject != null) {
                                // The raw text is stored so that loadLocalVersionConfig can
                                // restore it on the next init.
                                CdnResManager.this.saveStringToPrivate(config, isSelf?LOCAL_SELF_VERSION_FILE_NAME:LOCAL_OTHER_VERSION_FILE_NAME);
                                VersionConfig versionConfig = new VersionConfig(versionJsonObject);

                                if(isSelf){
                                    CdnResManager.this.selfVersionConfig=versionConfig;
                                } else {
                                    CdnResManager.this.otherVersionConfig=versionConfig;
                                }

                                if (listener != null)
                                    listener.onComplete(true, versionConfig);
                                return;
                            }
                        }
                        if (listener != null)
                            listener.onComplete(false, null);
                    }

                    @Override
                    public void onError(ErrorType errorType, String errorMsg) {
                        if (listener != null)
                            listener.onComplete(false, null);
                    }
                });
    }

    public void setChina(boolean china) {
    }

    public void setUsingCdnName(String cdnName) {
        // Empty names are ignored; any other name is saved, and names getCndUrlByName does not
        // know map to AWS.
        if (!TextUtils.isEmpty(cdnName)) {
            this.saveCdnName(cdnName);
            this.setCdnUrl(CdnUrl.getCndUrlByName(cdnName));
        }
    }

    /**
     * 在资源列表中，使用相对路径获取指定资源的完整最新的url，也就是带版本号url
     *
     * @param relativeUrl 资源相对路径
     * @return 带版本号url
     */
    public String getResLatestUrlByRelativeUrl(boolean isSelf, String relativeUrl) {

        String trimUrl = relativeUrl.trim();
        if (TextUtils.isEmpty(trimUrl)) {
            return null;
        }

        // Example: with self resource base B + "app/" and v.json mapping "img/a.png" to "3", the
        // input " img/a.png " gives B + "app/img/a.png?v=3"; without that key the "?v=" part is
        // left off.
        String url = (isSelf?this.selfResourceBaseUrl:this.otherResourceBaseUrl) + trimUrl;
        VersionConfig vc=(isSelf?this.selfVersionConfig:this.otherVersionConfig);
        if (vc != null && vc.isConfigContainTheKey(trimUrl)) {
            url = String.format("%s?v=%s", url, vc.getValueByKey(trimUrl));
        }
        return url;
    }

    /**
     * 使用完整url，转换成带版本号url
     *
     * @param url 完整url
     * @return 带版本号url
     */
    @Deprecated
    public String convertToLatestUrl(boolean isSelf, String url) {
        String trimUrl = url.trim();
        if (TextUtils.isEmpty(trimUrl)) {
            return null;
        }
        // The absolute URL is reduced to a relative path by removing the known resource base URLs
        // and the first match of each name, then versioned as a relative path.
        return getResLatestUrlByRelativeUrl(isSelf,getRelativeUrlByAbsoluteUrl(trimUrl))
;
    }

    /**
     * 传入相对路径，获取资源即时更新的url：此url在dispatch服务器上，并带有当前时间戳参数，访问时不会被缓存。
     *
     * @param relativeUrl 传入资源相对路径
     * @return 返回即时更新的url
     */
    public String getImmediateUpdatingUrlByRelativeUrl(boolean isSelf, String relativeUrl) {
        String trimUrl = relativeUrl.trim();
        if (TextUtils.isEmpty(trimUrl)) {
            return null;
        }
        // Built from getDomain() directly, giving the same prefix as the dispatch base; "a.json"
        // for self gives dispatchUrl + gzyName + "/a.json?v=" + current milliseconds, a new
        // uncached URL on each call.
        String url = String.format("%s%s%s", getDomain().dispatchUrl+(isSelf?gzyName:otherGzyName)+"/"+trimUrl, "?v=", System.currentTimeMillis());
        return url;
    }

    /**
     * 使用完整url，获取资源即时更新的url：此url在dispatch服务器上，并带有当前时间戳参数，访问时不会被缓存。
     *
     * @return 返回即时更新的url
     */
    @Deprecated
    public String convertToImmediateUpdatingUrl(boolean isSelf, String url) {
        String trimUrl = url.trim();
        if (TextUtils.isEmpty(trimUrl)) {
            return null;
        }
        return getImmediateUpdatingUrlByRelativeUrl(isSelf,getRelativeUrlByAbsoluteUrl(trimUrl));
    }

    /**
     * 根据资源相对路径，获取该路径指定文件资源的最新版本参数号
     *
     * @param relativeUrl 文件资源相对路径
     * @return 返回最新版本参数号
     */
    public String getResLatestVersionParamByRelativeUrl(boolean isSelf, String relativeUrl) {

        String trimUrl = relativeUrl.trim();
        if (TextUtils.isEmpty(trimUrl)) {
            return "";
        }
        // Returns "" rather than null for a blank path, a missing config or an absent key, so
        // callers can append the result without checking it.
        String versionParam = "";
        VersionConfig vc=(isSelf?this.selfVersionConfig:this.otherVersionConfig);
        if (vc != null && vc.isConfigContainTheKey(trimUrl)) {
            versionParam = vc.getValueByKey(trimUrl);
        }
        return versionParam;
    }

    public void setCdnUrl(CdnUrl cdnUrl) {
        this.cdnUrl = cdnUrl;

        // In China mode the stored cdnUrl still changes, but these URLs keep coming from ALIYUN
        // through getDomain.
        otherDispatchBaseUrl=getDomain().dispatchUrl+otherGzyName+"/";
        selfDispatchBaseUrl=getDomain().dispatchUrl+gzyName+"/";

        otherResourceBaseUrl=getDomain().resUrl+otherGzyName+"/";
        selfResourceBaseUrl=getDomain().resUrl+gzyName+"/";
    }

    //将包名中的gzyName的"."号后面的去掉
    private String formatGzyName(String aName){
        if (aName == null) {
            return null;
        }
        // Keeps the text before the first dot: "abc.def" gives "abc", a name without a dot comes
        // back whole, and null stays null.
        return aName.split("\\.")[0];
    }

    //根据绝对路径，获取资源的相对路劲
    private String getRelativeUrlByAbsoluteUrl(String absoluteUrl) {
        absoluteUrl = absoluteUrl.trim();
        String temp = absoluteUrl.replace(CdnUrl.ALIYUN.resUrl, "")
                .replaceFirst(CdnUrl.AWS.resUrl, "")
                .replaceFirst(CdnUrl.CLOUDFLARE_WHITE_BEAR.resUrl, "")
                .replaceFirst(CdnUrl.CLOUDFLARE_WISHARCBUILDER.resUrl, "")
                .replaceFirst(CdnUrl.CLOUDFLARE_LUCKTRACYSOFT.resUrl, "");
        if(gzyName!=null) {
            temp=temp.replaceFirst(gzyName, "");
        }
        if(otherGzyName!=null) {
            temp=temp.replaceFirst(otherGzyName, "");
        }
        return temp;
    }

    private VersionConfig loadLocalVersionConfig(String locaJsonFileName){
        String jsonStr = null;
        // The buffer is sized by available() and filled by one read; a missing file, as on first
        // launch, is logged and gives null, and so does text that isn't a JSON object.
        try (FileInputStream fis = SharedContext.context.openFileInput(locaJsonFileName)) {
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            jsonStr = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject versionJsonObject = null;
            try {
                versionJsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (versionJsonObject != null) {
                return new VersionConfig(versionJsonObject);
            }
        }
        return null;
    }

    public void saveStringToPrivate(String content, String filename) {
        // MODE_PRIVATE replaces any earlier content; write errors are logged and swallowed,
        // leaving the old file or no file.
        try (FileOutputStream fos = SharedContext.context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateUsedCdn() {
        // Fetches gzy/cdn.json from the self dispatch server with a timestamp query, so the answer
        // bypasses caches.
        Http.getInstance().cdnRequest(getImmediateUpdatingUrlByRelativeUrl(true, LAST_CDN_CONFIG_JSON_NAME),
                new Http.HttpCallback() {
                    @Override
                    public void onSuccess(String config) {
                        String usingCdnName = "";
                        try {
                            JSONObject object = new JSONObject(config);
                            // Reads "cdnName" and falls back to "usedCdnName"; if neither key
                            // exists, getString throws and the catch keeps the current CDN.
                            if (object.has("cdnName")) {
                                usingCdnName = object.getString("cdnName");
                            } else {
                                usingCdnName = object.getString("usedCdnName");
                            }
                            setUsingCdnName(usingCdnName);
                        } catch (JSONException e) {
                            // Reapplying the current CDN rebuilds the same base URLs, so a failed
                            // lookup leaves the existing choice in place.
                            setCdnUrl(cdnUrl);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ErrorType errorType, String errorMsg) {
                        setCdnUrl(cdnUrl);
                    }
                });
    }

    private String getCdnName() {
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            // Returns the name saved by saveCdnName, or null when none was saved, which sends init
            // to the default CDN.
            return sp.getString(CDN_NAME_KEY, null);
        }
        return null;
    }

    private void saveCdnName(String cdnName) {
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            // apply() writes in the background: this process sees the value at once, but it may
            // not yet be on disk.
            sp.edit().putString(CDN_NAME_KEY, cdnName).apply();
        }
    }
}
