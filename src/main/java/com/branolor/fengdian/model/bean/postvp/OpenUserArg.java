/*
 * Immutable third-party login argument carrying platform, openid and nickname; lacking getters,
 * its fields are read only by reflective serialization.
 */
package com.branolor.fengdian.model.bean.postvp;

/**
 * 第三方登录/绑定的请求参数
 */
public class OpenUserArg {
    private String platform;
    private String openid;
    private String nickName;

    public OpenUserArg(String platform, String openid, String nickName) {
        this.platform = platform;
        this.openid = openid;
        this.nickName = nickName;
    }
}
