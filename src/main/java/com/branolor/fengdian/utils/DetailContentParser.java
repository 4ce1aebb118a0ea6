/*
 * Turns a news body with "[img]" marks into an ordered list of text and image parts. Image URLs
 * come from imgs in order. The text between marks is trimmed, and empty pieces are dropped. Marks
 * with no image left are skipped, and images beyond the marks are added at the end.
 */
package com.branolor.fengdian.utils;

import com.branolor.fengdian.model.bean.item.DetailContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 把新闻正文按 "[img]" 标记拆成文字段和图片段，图片按顺序取自 imgs
 */
public class DetailContentParser {
    private static final String IMG_MARK = "[img]";

    public static List<DetailContentModel> parse(String content, List<String> imgs) {
        List<DetailContentModel> parts = new ArrayList<>();
        List<String> images = imgs == null ? new ArrayList<String>() : imgs;
        // Pattern.quote is needed because "[img]" would otherwise be a regex character class. The
        // limit -1 keeps trailing empty pieces, so a mark at the very end still yields its image.
        String[] texts = (content == null ? "" : content).split(Pattern.quote(IMG_MARK), -1);
        int next = 0;
        // Example: "A[img]B[img]" with imgs [x, y, z] splits into ["A","B",""]. This gives A, then
        // x and B, then y, with the empty piece skipped. The loop after this one then adds z.
        for (int i = 0; i < texts.length; i++) {
            // 每个标记处放下一张图片，没有图片的标记丢掉
            if (i > 0 && next < images.size()) {
                parts.add(new DetailContentModel(DetailContentModel.TYPE_IMAGE, images.get(next++)));
            }
            String text = texts[i].trim();
            if (!text.isEmpty()) {
                parts.add(new DetailContentModel(DetailContentModel.TYPE_TEXT, text));
            }
        }
        // 多出的图片放在最后
        while (next < images.size()) {
            parts.add(new DetailContentModel(DetailContentModel.TYPE_IMAGE, images.get(next++)));
        }
        return parts;
    }
}
