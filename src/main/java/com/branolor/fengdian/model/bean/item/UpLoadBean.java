/*
 * Read-only result of an avatar upload, holding the returned data string.
 */
package com.branolor.fengdian.model.bean.item;

/**
 * 头像上传的返回：data 为图片地址
 */
public class UpLoadBean {
    private String data;

    public String getData() {
        return data;
    }
}
