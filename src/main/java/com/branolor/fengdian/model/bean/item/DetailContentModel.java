/*
 * Immutable piece of a news body: type, TYPE_TEXT or TYPE_IMAGE, tells whether value holds text or
 * an image; the constructor does not check type.
 */
package com.branolor.fengdian.model.bean.item;

/**
 * 新闻正文的一段：文字或图片
 */
public class DetailContentModel {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    private int type;
    private String value;

    public DetailContentModel(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
