package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * TakePhoto 库的替身（a stand-in for the TakePhoto library）：一次取图的结果。
 */
public class TResult {
    private final ArrayList<TImage> images = new ArrayList<>();

    public static TResult of(TImage image) {
        TResult result = new TResult();
        result.images.add(image);
        return result;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
