// Stand-in for xUtils 2.x's com.lidroid.xutils.bitmap.core.BitmapSize, written for this project.
package com.lidroid.xutils.bitmap.core;

/** A width and height in pixels. */
public class BitmapSize {
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
