/*
 * Read-only pair of platform name and openid for one third-party account bound to the user.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 用户已绑定的第三方平台
 */
public class UserBindingsBean {
    private String platform;
    private String openid;

    public String getPlatform() {
        return platform;
    }

    public String getOpenid() {
        return openid;
    }
}
