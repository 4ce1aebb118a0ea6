/*
 * Holds one news comment with id, user name, text and date string; having no setters or arguments,
 * its values arrive only through reflective deserialization.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 新闻评论
 */
public class CommentBean {
    private long id;
    private String userName;
    private String content;
    private String indate;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getIndate() {
        return indate;
    }
}
