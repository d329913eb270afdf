package com.pellevan.selfback.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns and mirrors bitmaps. Each call returns a new bitmap; with recycle set, the source is
 * recycled unless it is returned as is (a turn by 0 degrees).
 */
public class BitmapTool {

    public static Bitmap RotateBitmap(Bitmap source, float angle, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return transform(source, matrix, recycle);
    }

    /** Mirrors left to right. */
    public static Bitmap flipH(Bitmap source, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return transform(source, matrix, recycle);
    }

    /** Mirrors top to bottom. */
    public static Bitmap flipV(Bitmap source, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return transform(source, matrix, recycle);
    }

    private static Bitmap transform(Bitmap source, Matrix matrix, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && result != source)
            source.recycle();
        return result;
    }
}
