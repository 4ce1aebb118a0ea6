/*
 * One channel entry, persisted whole by TypeCache as JSON, so txtBlue is saved along with the
 * rest. id is fixed at construction, while title, isTop and txtBlue can change; txtBlue starts
 * false because the constructor leaves it unset. isTop is an int holding 1 or 0, not a boolean.
 */
package com.branolor.fengdian.model.bean.item;

/**
 * 频道：isTop 为 1 是置顶（显示为tab），0 是其它频道；txtBlue 标记当前选中的频道
 */
public class GetTypesItem {
    private int id;
    private String title;
    private int isTop;
    private boolean txtBlue;

    public GetTypesItem(int id, String title, int isTop) {
        this.id = id;
        this.title = title;
        this.isTop = isTop;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isTxtBlue() {
        return txtBlue;
    }

    public void setTxtBlue(boolean txtBlue) {
        this.txtBlue = txtBlue;
    }
}
