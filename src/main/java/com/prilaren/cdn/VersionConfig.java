/*
 * Wraps the parsed v.json, whose keys are relative resource paths and whose values are version
 * strings; getValueByKey returns "" when a key is missing or reading it throws.
 */
package com.prilaren.cdn;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionConfig {
    private JSONObject versionJsonObject;

    public VersionConfig(JSONObject jsonObject) {
        this.versionJsonObject = jsonObject;
    }

    public boolean isConfigContainTheKey(String key) {
        return this.versionJsonObject.has(key);
    }

    public String getValueByKey(String key) {
        if (!this.versionJsonObject.has(key)) {
            return "";
        }
        try {
            return versionJsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
