/*
 * Holds the id and title of one ad on the news detail page, with values filled reflectively.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 新闻详情页的广告
 */
public class NewsListItem {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
