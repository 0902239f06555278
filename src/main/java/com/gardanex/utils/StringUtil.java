/*
 * Image helpers for the face check: downsampled bitmap loading and RGB-to-gray conversion.
 */
package com.gardanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class StringUtil {

    // 缩小加载到不超过480x800；文件不存在时返回null
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubles the factor until both sides fit, e.g. 1920x1080 needs 4, giving 480x270.
        while (options.outWidth / inSampleSize > 480 || options.outHeight / inSampleSize > 800) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    // gray = (299R + 587G + 114B) / 1000
    public static void getGrayDataFromRgb32(int[] pixels, int width, int height, byte[] gray) {
        // Fills width*height entries and ignores alpha; for example white 0xFFFFFF gives
        // (299+587+114)*255/1000 = 255.
        for (int i = 0; i < width * height; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            gray[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
        }
    }
}
