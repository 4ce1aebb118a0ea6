/*
 * One entry of a news list, either parsed from the server or rebuilt by NewsCache through the full
 * constructor, where read comes from the read_news join. Only loadDate and read have setters, so
 * they are the two values that can change after creation.
 */
package com.branolor.fengdian.model.bean.base;

/**
 * 新闻列表条目：id 为新闻id，tid 为排序用的时间序号，newType 为 0 时是普通新闻
 */
public class ItemsBean {
    private int id;
    private int tid;
    private int newType;
    private String title;
    private String source;
    private String indate;
    private String loadDate;
    private boolean read;

    public ItemsBean() {
    }

    public ItemsBean(int id, int tid, int newType, String title, String source, String indate, String loadDate, boolean read) {
        this.id = id;
        this.tid = tid;
        this.newType = newType;
        this.title = title;
        this.source = source;
        this.indate = indate;
        this.loadDate = loadDate;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public int getTid() {
        return tid;
    }

    public int getNewType() {
        return newType;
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

    public String getLoadDate() {
        return loadDate;
    }

    /**
     * NewsCache.saveNews stores whatever value is set here at the moment of saving.
     */
    public void setLoadDate(String loadDate) {
        this.loadDate = loadDate;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * saveNews does not write this flag; a read mark is kept only through NewsCache.saveReadNews.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
