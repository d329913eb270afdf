/*
 * Checks BitmapTool's turns and flips by following one red pixel, TextTool's rendering when
 * neither a colour nor a font is given, and RotationGestureDetector's angle when a two-finger turn
 * crosses the half turn. red() scans column by column and returns the first pure-red pixel as
 * "x,y", or "none" when there is none.
 */
package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.pellevan.selfback.resizing.RotationGestureDetector;
import com.pellevan.selfback.tools.BitmapTool;
import com.pellevan.selfback.tools.TextTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the picture's turns, the text items and the two-finger turn. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppDriver {

    /** Where the red pixel of a bitmap is: "x,y". */
    private static String red(Bitmap bitmap) {
        // Only one pixel is ever red in these tests, so the scan order does not change the answer.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.RED)
                    return x + "," + y;
        return "none";
    }

    @Test
    public void turnsAndFlipsMoveThePixelsWhereTheyBelong() {
        // The source is 3 wide and 2 tall with red at (0, 0). A 90-degree turn gives a 2-wide
        // bitmap with red at (1, 0); 180 degrees puts it at the far corner (2, 1); 270 and -90
        // both give (0, 2). flipH mirrors x to 2, and flipV mirrors y to 1.
        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        assertEquals("1,0", red(BitmapTool.RotateBitmap(source, 90, false)));
        assertEquals("2,1", red(BitmapTool.RotateBitmap(source, 180, false)));
        assertEquals("0,2", red(BitmapTool.RotateBitmap(source, 270, false)));
        assertEquals("0,2", red(BitmapTool.RotateBitmap(source, -90, false)));
        assertEquals("2,0", red(BitmapTool.flipH(source, false)));
        // With false the source is kept, which is why the earlier calls could reuse it. With true
        // it is recycled, while the flipped result stays usable.
        Bitmap flipped = BitmapTool.flipV(source, true);
        assertEquals("0,1", red(flipped));
        assertTrue(source.isRecycled());
        assertFalse(flipped.isRecycled());
    }

    @Test
    public void textWithNoColourOrFontIsWhiteInTheDefaultTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap text = TextTool.bitmapForText("Hi", null, null, context);
        Paint paint = new Paint();
        // Without a font, the text is expected at 40 times the display density. Its bitmap width
        // is the measured width rounded up, and widthForText must agree with it.
        paint.setTextSize(40 * context.getResources().getDisplayMetrics().density);
        assertEquals((int) Math.ceil(paint.measureText("Hi")), text.getWidth());
        assertEquals(text.getWidth(), TextTool.widthForText("Hi", null, context));
        // More than 20 pure-white pixels show the text was drawn white, and a transparent corner
        // shows the background is clear.
        int white = 0;
        for (int x = 0; x < text.getWidth(); x++)
            for (int y = 0; y < text.getHeight(); y++)
                white += text.getPixel(x, y) == Color.WHITE ? 1 : 0;
        assertTrue(white > 20);
        assertEquals(Color.TRANSPARENT, text.getPixel(0, 0));
    }

    @Test
    public void theTurnIsCountedFromTheSecondFingerAcrossTheHalfTurn() {
        // The listener writes into a one-element array because an anonymous class can only capture
        // final locals.
        final float[] heard = {0};
        RotationGestureDetector detector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                heard[0] = rotationDetector.getAngle();
            }
        });
        // With one finger down, the detector reports nothing.
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 100)));
        // The second finger is left of the first, 10 degrees below it; it goes up to 10 degrees
        // above: a clockwise turn of 20 degrees on screen, across the half turn.
        assertTrue(detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 0, 117.63f)));
        // 17.63 / 100 is about tan 10°. Seen from the first finger at (100, 100), the second
        // finger starts 10 degrees below the horizontal and ends 10 degrees above it, and the
        // angle reported is -20 within 0.1.
        assertTrue(detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 0, 82.37f)));
        assertEquals(-20, heard[0], 0.1);
        // Lifting the second finger ends the gesture, so the detector returns false.
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 0, 82.37f)));
    }
}
