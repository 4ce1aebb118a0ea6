/*
 * Read-only user profile with numeric id, nickname and head image string, filled reflectively.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 登录用户
 */
public class UsersAppBean {
    private int id;
    private String nickName;
    private String headImage;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }
}
