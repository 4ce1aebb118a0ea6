/*
 * Immutable request argument with news id, type and content; lacking getters, its fields are read
 * only by reflective serialization.
 */
package com.branolor.fengdian.model.bean.postvp;

/**
 * 发表评论的请求参数：新闻id、类型、评论内容
 */
public class LongIntStringVP {
    private long id;
    private int type;
    private String content;

    public LongIntStringVP(long id, int type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }
}
