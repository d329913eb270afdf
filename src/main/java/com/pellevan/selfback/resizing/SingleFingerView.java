/*
 * Shows one bitmap or drawable inside a frame that the user can move, resize from its corners and
 * rotate. normalRect holds the frame as an unrotated rectangle in parent coordinates, and angle
 * holds its rotation. getTransformMatrix rotates the frame about its own centre, and resultRect
 * caches the bounding box of the rotated frame, which onMeasure uses as the view's size. Gestures
 * are driven from outside: the caller sets touchStart, calls updateResizingFlags to find which
 * corner, if any, was grabbed, and then calls updateFrame for each move. getFinalMatrix turns the
 * frame back into a matrix that maps the source pixels onto an output at another scale.
 */
package com.pellevan.selfback.resizing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import com.pellevan.selfback.views.ColorOption;
import com.pellevan.selfback.views.FontOption;

public class SingleFingerView extends View {

    /**
     * Minimum frame width in density-independent units; updateFrame multiplies it by scale, so on
     * a 2.0 density screen any resize that leaves the frame under 40 px is ignored.
     */
    float minWidth = 20;

    Paint paint;
    float angle;
    /**
     * normalRect is the unrotated frame in the parent's coordinates; resultRect is the
     * axis-aligned box around that frame once it is rotated by angle, and it is rebuilt whenever
     * the frame or the angle changes.
     */
    RectF normalRect, resultRect;
    /**
     * Corner flags set by updateResizingFlags; more than one can be true when corners lie within
     * thumbSize of each other, and updateFrame then takes the first in the order bottomRight,
     * bottomLeft, topLeft, topRight.
     */
    boolean topLeft;
    boolean topRight;
    boolean bottomLeft;
    boolean bottomRight;
    boolean editing;
    Bitmap image;
    Drawable drawable;
    ColorOption currentColor;
    FontOption currentFont;
    String currentText;
    private Size size;

    /**
     * Side of the corner squares drawn in edit mode, in raw pixels with no density scaling.
     */
    static final int handleSize = 20;
    /**
     * Radius in pixels around a rotated corner within which a touch grabs that corner.
     */
    static final int thumbSize = 50;

    float scale;

    Canvas canvas;

    /**
     * touchStart starts in parent coordinates, and updateResizingFlags rewrites it relative to the
     * frame's unrotated top-left; previousPoint is read by updateFrame but never assigned in this
     * class.
     */
    public Point touchStart;
    public Point previousPoint;
    public float startAngle;

    /**
     * Needs normalRect to exist already: it keeps the frame's left, top and height and sets the
     * width from the bitmap's aspect ratio, so a 300x150 bitmap in a frame 100 tall gives a frame
     * 200 wide.
     */
    public void setImage(Bitmap bitmap, String currentText, ColorOption currentColor, FontOption currentFont) {
        this.image = bitmap;
        this.currentText = currentText;
        this.currentColor = currentColor;
        this.currentFont = currentFont;

        float imgRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        normalRect = new RectF(normalRect.left, normalRect.top, normalRect.left + (normalRect.height() * imgRatio), normalRect.top + normalRect.height());
        this.invalidate();

        // The frame is drawn at its parent-coordinate position, so the parent is redrawn as well
        // as this view.
        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    /**
     * Centres a width by height frame on the given point; integer division puts an odd extra pixel
     * on the right or bottom, so width 101 at centre 50 spans 0 to 101.
     */
    public void setImage(Bitmap bitmap, String currentText, ColorOption currentColor, FontOption currentFont, int width, int height, int centerX, int centerY) {
        this.image = bitmap;
        this.currentText = currentText;
        this.currentColor = currentColor;
        this.currentFont = currentFont;

        int left = centerX - (width / 2);
        int top = centerY - (height / 2);
        normalRect = new RectF(left, top, left + width, top + height);
        this.invalidate();

        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    public SingleFingerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        // Kept so that minWidth can be converted from dp to pixels.
        scale = getContext().getResources().getDisplayMetrics().density;
    }

    public SingleFingerView(Context context) {
        super(context);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        scale = getContext().getResources().getDisplayMetrics().density;
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        scale = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Matrix matrix = getTransformMatrix();

        resultRect = new RectF();

        matrix.mapRect(resultRect, normalRect);
        // This second call replaces the first measurement: the view becomes exactly the size of
        // the rotated frame's bounding box, truncated to ints, so a 100x50 frame at 90 degrees
        // measures 50x100.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (resultRect.right - resultRect.left), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (resultRect.bottom - resultRect.top), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing uses the unrotated frame size; the rotation comes from the canvas instead.
        float widthOfView = normalRect.right - normalRect.left;
        float heightOfView = normalRect.bottom - normalRect.top;

        // The shared Paint changes style and colour further down, so it is reset here on every
        // draw.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);

        //Rotation
        Matrix matrix = getTransformMatrix();

        resultRect = new RectF();
        matrix.mapRect(resultRect, normalRect);
        canvas.save();
        // Drawing happens in frame-local coordinates, rotated about the frame's own centre to
        // match getTransformMatrix.
        canvas.translate(normalRect.left, normalRect.top);
        canvas.rotate(angle, widthOfView / 2, heightOfView / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setStrokeWidth(1);

        if (isEditing()) {
            // The outline sits half a handle in from each edge, so it runs through the middle of
            // the corner squares.
            canvas.drawRect(0.0f + handleSize / 2, 0.0f + handleSize / 2, widthOfView - handleSize / 2, heightOfView - handleSize / 2, paint);

            // Each corner square is filled light grey first and then outlined in a darker grey at
            // the same coordinates.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0.0f, 0.0f, handleSize, handleSize, paint);
            canvas.drawRect(widthOfView - handleSize, 0.0f, widthOfView, handleSize, paint);
            canvas.drawRect(widthOfView - handleSize, heightOfView - handleSize, widthOfView, heightOfView, paint);
            canvas.drawRect(0.0f, heightOfView - handleSize, handleSize, heightOfView, paint);

            paint.setColor(Color.parseColor("#AAAAAA"));
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(0.0f, 0.0f, handleSize, handleSize, paint);
            canvas.drawRect(widthOfView - handleSize, 0.0f, widthOfView, handleSize, paint);
            canvas.drawRect(widthOfView - handleSize, heightOfView - handleSize, widthOfView, heightOfView, paint);
            canvas.drawRect(0.0f, heightOfView - handleSize, handleSize, heightOfView, paint);
        }

        //Image and icon
        if (image != null) {
            // Content fills the middle 90% of the frame, leaving a 5% margin on each side, so a
            // 200x100 frame draws it from (10,5) to (190,95). If a drawable is also set, it is
            // drawn over the bitmap.
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect((int) (widthOfView * 0.05), (int) (heightOfView * 0.05), (int) (widthOfView * 0.95), (int) (heightOfView * 0.95)), paint);
        }

        if (drawable != null) {
            drawable.setBounds((int) (widthOfView * 0.05), (int) (heightOfView * 0.05), (int) (widthOfView * 0.95), (int) (heightOfView * 0.95));
            drawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Rotates the point back by the frame's angle around its centre, then tests it against the
     * unrotated frame grown by 50 px on every side, so touches just outside the frame still count;
     * for a frame from (0,0) to (100,100) at angle 0, (-40,120) is inside.
     */
    public boolean pointIsInside(Point event) {

        Matrix m = new Matrix();
        m.setRotate(angle, normalRect.centerX(), normalRect.centerY());
        Matrix invert = new Matrix();
        m.invert(invert);

        float[] pts = {event.x, event.y};
        invert.mapPoints(pts);

        RectF rRect = new RectF(normalRect);
        rRect.inset(-50, -50);
        return rRect.contains(pts[0], pts[1]);
    }

    /**
     * Call after setting touchStart in parent coordinates and before the updateFrame calls of the
     * same gesture.
     */
    public void updateResizingFlags() {
        resultRect = new RectF();
        Matrix matrix = getTransformMatrix();
        matrix.mapRect(resultRect, normalRect);

        PointF tl = new PointF(normalRect.left, normalRect.top);
        PointF tr = new PointF(normalRect.right, normalRect.top);
        PointF br = new PointF(normalRect.right, normalRect.bottom);
        PointF bl = new PointF(normalRect.left, normalRect.bottom);
        float[] pts = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};

        // Rotates the four corners into place in the order top-left, top-right, bottom-right,
        // bottom-left, which the flag checks below read as index pairs.
        matrix.mapPoints(pts);

        topLeft = pointIsAround(new PointF(touchStart.x, touchStart.y), new PointF(pts[0], pts[1]), thumbSize);
        topRight = pointIsAround(new PointF(touchStart.x, touchStart.y), new PointF(pts[2], pts[3]), thumbSize);
        bottomLeft = pointIsAround(new PointF(touchStart.x, touchStart.y), new PointF(pts[6], pts[7]), thumbSize);
        bottomRight = pointIsAround(new PointF(touchStart.x, touchStart.y), new PointF(pts[4], pts[5]), thumbSize);

        // From here touchStart is an offset from the frame's unrotated top-left, which the move
        // branch of updateFrame relies on; calling this twice in one gesture shifts it twice.
        touchStart = new Point((int) (touchStart.x - normalRect.left), (int) (touchStart.y - normalRect.top));
    }

    /**
     * True when the Euclidean distance between the points is strictly less than size.
     */
    boolean pointIsAround(PointF pt1, PointF pt2, float size) {
        float dst = (float) Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y));
        return dst < size;
    }

    public void updateFrame(Point e) {
        int x = e.x;
        int y = e.y;

        // Only horizontal finger movement since previousPoint drives a resize; vertical movement
        // is ignored and the height follows the aspect ratio.
        int deltaWidth = x - previousPoint.x;

        // Width over height of the current frame, kept fixed through every corner resize.
        float aspectRatio = (normalRect.right - normalRect.left) / (normalRect.bottom - normalRect.top);

        // A copy, so that a resize dropped below keeps the last bounding box.
        resultRect = new RectF(resultRect);
        RectF updatedRect;
        // Grows all four sides about the centre, so a 200x100 frame with deltaWidth 10 becomes
        // 220x110 with its centre unchanged.
        if (bottomRight) {
            updatedRect = new RectF(normalRect);
            updatedRect.bottom += deltaWidth / aspectRatio;
            updatedRect.right += deltaWidth;
            updatedRect.top -= deltaWidth / aspectRatio;
            updatedRect.left -= deltaWidth;

            // A resize below the minimum is dropped whole: the frame stays as it was and nothing
            // is invalidated.
            if (updatedRect.width() < minWidth * scale) {
                return;
            }

            normalRect = updatedRect;

            Matrix matrix = getTransformMatrix();
            matrix.mapRect(resultRect, normalRect);
        } else if (bottomLeft) {
            // Moves each side by half the delta, inward when the finger moves right, so a move of
            // 10 shrinks a 200x100 frame to 190x95 about its centre.
            updatedRect = new RectF(normalRect);
            updatedRect.bottom -= deltaWidth / aspectRatio / 2;
            updatedRect.left += deltaWidth / 2f;
            updatedRect.right -= deltaWidth / 2f;
            updatedRect.top += deltaWidth / aspectRatio / 2;

            if (updatedRect.width() < minWidth * scale) {
                return;
            }

            normalRect = updatedRect;

            Matrix matrix = getTransformMatrix();
            matrix.mapRect(resultRect, normalRect);
        } else if (topLeft) {
            // Moving right by deltaWidth shrinks the frame about its centre by twice that amount,
            // so 200x100 with deltaWidth 10 becomes 180x90.
            updatedRect = new RectF(normalRect);
            updatedRect.top += deltaWidth / aspectRatio;
            updatedRect.left += deltaWidth;
            updatedRect.bottom -= deltaWidth / aspectRatio;
            updatedRect.right -= deltaWidth;

            if (updatedRect.width() < minWidth * scale) {
                return;
            }

            normalRect = updatedRect;

            Matrix matrix = getTransformMatrix();
            matrix.mapRect(resultRect, normalRect);
        } else if (topRight) {
            // Same change as bottomRight: moving right grows the frame about its centre by twice
            // deltaWidth in width.
            updatedRect = new RectF(normalRect);
            updatedRect.top -= deltaWidth / aspectRatio;
            updatedRect.right += deltaWidth;
            updatedRect.bottom += deltaWidth / aspectRatio;
            updatedRect.left -= deltaWidth;

            if (updatedRect.width() < minWidth * scale) {
                return;
            }

            normalRect = updatedRect;

            Matrix matrix = getTransformMatrix();
            matrix.mapRect(resultRect, normalRect);
        }

        // No corner grabbed: move the whole frame
        if (!(bottomRight || bottomLeft || topLeft || topRight)) {

            // The finger position becomes frame-local, so shifting by x - touchStart keeps the
            // grab offset constant. With left 100, offset 30 and the finger at 150, the frame
            // moves to left 120.
            x -= normalRect.left;
            y -= normalRect.top;

            normalRect.left += x - touchStart.x;
            normalRect.top += y - touchStart.y;
            normalRect.right += x - touchStart.x;
            normalRect.bottom += y - touchStart.y;

            Matrix matrix = getTransformMatrix();
            matrix.mapRect(resultRect, normalRect);
        }

        this.invalidate();

        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    /**
     * Rotates about the centre of the unrotated frame, the same pivot onDraw uses, so resultRect
     * matches what is drawn.
     */
    public Matrix getTransformMatrix() {
        Matrix m = new Matrix();
        m.setRotate(getRotation(), normalRect.centerX(), normalRect.centerY());

        return m;
    }

    /**
     * The absolute value keeps the area positive for an inverted rectangle.
     */
    public float getRectArea(RectF rect) {
        return Math.abs((rect.bottom - rect.top) * (rect.right - rect.left));
    }

    /**
     * Prefers the bitmap's pixel size, then the drawable's minimum width, and is 0 when neither is
     * set.
     */
    public float getOriginalWidth() {
        return image != null ? image.getWidth() : drawable != null ? drawable.getMinimumWidth() : 0;
    }

    public float getOriginalHeight() {
        return image != null ? image.getHeight() : drawable != null ? drawable.getMinimumHeight() : 0;
    }

    /**
     * Returns the set bitmap, otherwise the bitmap inside a BitmapDrawable, otherwise null.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (image != null) {
            bitmap = image;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) drawable;
            if (d.getBitmap() != null) {
                return d.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Post-concatenates steps that take the source at its original size onto the frame's content
     * area: centre it on the origin, scale uniformly by content width over original width, rotate
     * by angle, move it to the content area's centre, then scale everything by ratioW. A 400 px
     * wide source in a 200 px wide frame has a 180 px content area, so the scale is 0.45.
     */
    public Matrix getFinalMatrix(float ratioW) {
        // Same 5% inset as onDraw, so the matrix lands where the content is drawn.
        RectF finalRect = new RectF(normalRect.left + normalRect.width() * 0.05f, normalRect.top + normalRect.height() * 0.05f, normalRect.right - normalRect.width() * 0.05f, normalRect.bottom - normalRect.height() * 0.05f);

        float ratioWidth = finalRect.width() / getOriginalWidth();
        Matrix finalMatrix = new Matrix();
        finalMatrix.postTranslate(-getOriginalWidth() / 2f, -getOriginalHeight() / 2f);
        // The width ratio is used for both axes, so the height follows the source's aspect ratio
        // rather than the frame's.
        finalMatrix.postScale(ratioWidth, ratioWidth);
        finalMatrix.postRotate(angle);
        finalMatrix.postTranslate(finalRect.centerX(), finalRect.centerY());
        finalMatrix.postScale(ratioW, ratioW);

        return finalMatrix;
    }

    /**
     * Replaces View rotation: the angle is stored here and applied by onDraw and
     * getTransformMatrix instead of by the view's own transform.
     */
    @Override
    public void setRotation(float a) {
        angle = a;
        resultRect = new RectF();
        Matrix matrix = getTransformMatrix();
        matrix.mapRect(resultRect, normalRect);
        this.invalidate();

        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    @Override
    public float getRotation() {
        return angle;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Only stores the flag; the handles appear or vanish on the next draw.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The frame is half the drawable's minimum size, centred on the given point, so a 200x100
     * drawable centred at (300,300) gets a frame from (250,275) to (350,325).
     */
    public void setDrawable(Drawable drawable, int centerX, int centerY) {
        this.drawable = drawable;
        int left = centerX - (drawable.getMinimumWidth() / 4);
        int top = centerY - (drawable.getMinimumHeight() / 4);
        normalRect = new RectF(left, top, left + drawable.getMinimumWidth() / 2, top + drawable.getMinimumHeight() / 2);
        this.invalidate();

        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public String getCurrentText() {
        return currentText;
    }

    public ColorOption getCurrentColor() {
        return currentColor;
    }

    public FontOption getCurrentFont() {
        return currentFont;
    }

    /**
     * Centre of the unrotated frame, which is also the rotation pivot, truncated to ints.
     */
    public Point getCenter() {
        return new Point((int) normalRect.centerX(), (int) normalRect.centerY());
    }

    /**
     * This is the Canvas made at construction, not the one onDraw draws to.
     */
    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Null until onMeasure, onDraw, setRotation or updateResizingFlags has run.
     */
    public RectF getResultRect() {
        return resultRect;
    }
}
