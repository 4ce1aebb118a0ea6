/*
 * News detail as returned by the server, plus a derived list of body pieces. contents is
 * transient, so Gson neither writes nor fills it, and it stays null after parsing until
 * setContents is called. toString lists only id, title and comment, so content and imgs never
 * appear in it.
 */
package com.branolor.fengdian.model.bean.item;

import com.branolor.fengdian.model.bean.base.UsersAppBean;

import java.util.List;

/**
 * 新闻详情：正文 content 中的图片位置由 imgs 依次填入
 */
public class NewsDetailItem {
    private int id;
    private String title;
    private String source;
    private String indate;
    private String content;
    private List<String> imgs;
    private int comment;
    private boolean follows;
    private UsersAppBean userBean;
    private transient List<DetailContentModel> contents;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getIndate() {
        return indate;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getComment() {
        return comment;
    }

    public boolean isFollows() {
        return follows;
    }

    public UsersAppBean getUserBean() {
        return userBean;
    }

    public List<DetailContentModel> getContents() {
        return contents;
    }

    /**
     * Stores the given list reference itself; later changes to that list show through getContents.
     */
    public void setContents(List<DetailContentModel> contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "NewsDetailItem{id=" + id + ", title=" + title + ", comment=" + comment + "}";
    }
}
