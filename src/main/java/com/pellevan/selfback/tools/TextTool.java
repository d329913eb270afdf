package com.pellevan.selfback.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pellevan.selfback.views.ColorOption;
import com.pellevan.selfback.views.FontOption;

/**
 * Renders a text item. Without a colour the text is white and without a font it uses the default
 * typeface, as the text dialog shows such text.
 */
public class TextTool {

    /**
     * In dip: multiplied by the display density.
     */
    private static final float TEXT_SIZE = 40;

    /**
     * A transparent bitmap just big enough for the text, drawn in the option's colour and font.
     */
    public static Bitmap bitmapForText(String text, ColorOption color, FontOption font, Context context) {
        Paint paint = paintFor(color, font, context);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(widthForText(text, font, context), height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    public static int widthForText(String text, FontOption font, Context context) {
        return Math.max(1, (int) Math.ceil(paintFor(null, font, context).measureText(text)));
    }

    private static Paint paintFor(ColorOption color, FontOption font, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE * context.getResources().getDisplayMetrics().density);
        paint.setColor(color != null ? color.color : Color.WHITE);
        paint.setTypeface(font != null ? font.getTypeface() : Typeface.DEFAULT);
        return paint;
    }
}
