package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson helpers around one shared ObjectMapper. Unknown JSON keys are skipped when reading.
 * serialize and deserialize swallow errors and return null; readValue and writeValueAsString
 * throw them to the caller.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String serialize(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            Log.e(TAG, "serialize: " + e);
            return null;
        }
    }

    /**
     * Null or unparsable text gives null.
     */
    public static <T> T deserialize(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "deserialize: " + e);
            return null;
        }
    }

    public static <T> T readValue(String json, TypeReference<T> typeReference) throws JsonProcessingException {
        return mapper.readValue(json, typeReference);
    }

    public static String writeValueAsString(Object object) throws JsonProcessingException {
        return mapper.writeValueAsString(object);
    }
}
