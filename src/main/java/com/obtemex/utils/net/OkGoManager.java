/*
 * Holds one process-wide map from header names to values. setRequest adds or replaces an entry,
 * and getHeaderMap returns the map itself, so readers see later changes.
 */
package com.obtemex.utils.net;

import java.util.HashMap;
import java.util.Map;

/**
 * description：公共请求头（如 token），由 HttpNewUtils 随请求发出
 */
public class OkGoManager {
    private static final OkGoManager instance = new OkGoManager();
    private final Map<String, String> headerMap = new HashMap<>();

    public static OkGoManager getInstance() {
        return instance;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setRequest(String key, String value) {
        headerMap.put(key, value);
    }
}
