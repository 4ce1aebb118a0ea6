/*
 * Immutable wrapper around one search hot-word string.
 */
package com.branolor.fengdian.model.bean.item;

/**
 * 搜索热词
 */
public class HotKey {
    private String key;

    public HotKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
