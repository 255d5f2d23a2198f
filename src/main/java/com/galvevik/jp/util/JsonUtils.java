package com.galvevik.jp.util;

import com.google.gson.Gson;

/**
 * Json解析
 */
public class JsonUtils {

    /**
     * Returns null when json is null or does not parse as clazz.
     */
    public static <T> T parseByGson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
