/*
 * Read-only code and message pair carried by every GsonListResult and GsonObjectResult.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 接口返回的状态：code 为 200 表示成功，否则 message 是服务器给出的原因
 */
public class StatusBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
