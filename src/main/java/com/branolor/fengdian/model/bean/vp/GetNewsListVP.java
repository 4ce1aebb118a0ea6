/*
 * Mutable argument for a news-list request; every field has a getter and setter and reads as 0
 * until set, so an unset maxid or minid stays 0.
 */
package com.branolor.fengdian.model.bean.vp;

/**
 * 新闻列表请求参数：isUp 1 取更旧的一页，2 取最新的
 */
public class GetNewsListVP {
    private int channelid;
    private int pageSize;
    private long maxid;
    private long minid;
    /**
     * Holds the 1 or 2 direction from the class comment; setIsUp accepts any int without checking.
     */
    private int isUp;

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getMaxid() {
        return maxid;
    }

    public void setMaxid(long maxid) {
        this.maxid = maxid;
    }

    public long getMinid() {
        return minid;
    }

    public void setMinid(long minid) {
        this.minid = minid;
    }

    public int getIsUp() {
        return isUp;
    }

    public void setIsUp(int isUp) {
        this.isUp = isUp;
    }
}
