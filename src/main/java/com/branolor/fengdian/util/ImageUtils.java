/*
 * Places a drawable on the left of a TextView at a size given in dp.
 */
package com.branolor.fengdian.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 图片工具
 */
public class ImageUtils {

    /** 在 TextView 左侧放一个 width x height（dp）的图标 */
    public static void setCompoundDrawable(TextView textView, int res, int width, int height) {
        float density = textView.getResources().getDisplayMetrics().density;
        Drawable drawable = textView.getResources().getDrawable(res);
        // setCompoundDrawables needs bounds set; at density 2.0, 20 by 16 dp becomes 40 by 32 px,
        // with fractions dropped by the int casts.
        drawable.setBounds(0, 0, (int) (width * density), (int) (height * density));
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
