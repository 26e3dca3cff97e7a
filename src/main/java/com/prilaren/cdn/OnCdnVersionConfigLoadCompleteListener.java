package com.prilaren.cdn;

/**
 * Called once per download attempt. versionConfig is null whenever success is false.
 */
public interface OnCdnVersionConfigLoadCompleteListener {

    /**
     * 从网络上下载资源配置文件v.json完成的监听
     * @param success 是否成功
     * @param versionConfig VersionConfig
     */
    void onComplete(boolean success, VersionConfig versionConfig);

}
