// Stand-in for OkGo's HttpParams: text and file request parameters, kept in insertion order.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    /**
     * Real OkGo keeps each file as a FileWrapper with its file name and content type; this stub
     * keeps bare File objects.
     */
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    /** isReplace (default true): whether the value replaces the ones already under key. */
    public void put(String key, String value, boolean... isReplace) {
        add(urlParamsMap, key, value, isReplace);
    }

    public void put(String key, int value, boolean... isReplace) {
        add(urlParamsMap, key, String.valueOf(value), isReplace);
    }

    public void put(String key, File file, boolean... isReplace) {
        add(fileParamsMap, key, file, isReplace);
    }

    public void putFileParams(String key, List<File> files) {
        for (File file : files) {
            add(fileParamsMap, key, file, new boolean[]{false});
        }
    }

    private static <V> void add(Map<String, List<V>> map, String key, V value, boolean[] isReplace) {
        List<V> values = map.get(key);
        if (values == null) {
            map.put(key, values = new ArrayList<>());
        }
        if (isReplace.length == 0 || isReplace[0]) {
            values.clear();
        }
        values.add(value);
    }
}
