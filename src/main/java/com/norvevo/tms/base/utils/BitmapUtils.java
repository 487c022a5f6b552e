/*
 * Downscales an image file in place. It reads only the bounds, works out the target size, and
 * decodes with the largest power-of-two sample that still covers the target. It then scales
 * exactly and writes JPEG over the same path.
 */
package com.norvevo.tms.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 按比例缩小到 maxWidth x maxHeight 以内，以 JPEG 覆盖原文件
     */
    public static void compressImageFile(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The scale is capped at 1, so small images are never enlarged. Example: 4000x3000 into
        // 1280x1280 gives min(0.32, 0.427) = 0.32, so the target is 1280x960.
        float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        // 先按 2 的幂采样解码，省内存
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved result still covers the target. For 4000x3000
        // to 1280x960, a sample of 2 gives 2000x1500, but 4 would give 1000x750, which is too
        // small, so it stops at 2.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 80, and the original file is overwritten with JPEG whatever its format was.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
