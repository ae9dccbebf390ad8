package com.obtemex.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：fastjson 封装。空输入得到空对象或空列表，而不是 null。
 */
public class JsonUtil {

    /**
     * For String.class the text itself is returned ("" for null); null or empty text gives an
     * object parsed from "{}".
     */
    @SuppressWarnings("unchecked")
    public static <T> T toBean(String json, Class<T> clazz) {
        if (clazz == String.class) {
            return (T) (json == null ? "" : json);
        }
        return JSON.parseObject(isEmpty(json) ? "{}" : json, clazz);
    }

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Null, empty or non-object text gives an empty JSONObject.
     */
    public static JSONObject toJSONObj(String json) {
        if (isEmpty(json)) {
            return new JSONObject();
        }
        try {
            JSONObject jo = JSON.parseObject(json);
            return jo != null ? jo : new JSONObject();
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    /**
     * Always an ArrayList; null or empty text gives an empty one.
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (isEmpty(json)) {
            return new ArrayList<>();
        }
        List<T> list = JSON.parseArray(json, clazz);
        if (list == null) {
            return new ArrayList<>();
        }
        return list instanceof ArrayList ? list : new ArrayList<>(list);
    }

    public static Map<String, String> toMap(String json) {
        if (isEmpty(json)) {
            return new HashMap<>();
        }
        Map<String, String> map = JSON.parseObject(json, new TypeReference<Map<String, String>>() {
        });
        return map != null ? map : new HashMap<String, String>();
    }

    private static boolean isEmpty(String json) {
        return json == null || json.trim().isEmpty();
    }
}
