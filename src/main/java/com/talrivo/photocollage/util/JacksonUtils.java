package com.talrivo.photocollage.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson reading and writing of the template beans through one shared ObjectMapper. Unknown
 * JSON keys are skipped. Errors are logged and give null.
 */
public class JacksonUtils {
    private static final String TAG = "JacksonUtils";

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Null or empty text, or text that does not map to clazz, gives null.
     */
    public static <T> T readValue(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "readValue: " + e);
            return null;
        }
    }

    public static String toJSon(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            Log.e(TAG, "toJSon: " + e);
            return null;
        }
    }
}
