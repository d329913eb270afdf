/*
 * Tracks two pointers by id from the MotionEvents passed to onTouchEvent. ACTION_DOWN takes the
 * first finger; the next ACTION_POINTER_DOWN takes the second and records the line between them as
 * the starting angle. Each ACTION_MOVE after that measures the turn against that start and calls
 * the listener only when the value changes; the listener reads it back through getAngle. Lifting
 * either tracked finger ends the gesture, and a new one starts only with the next ACTION_DOWN.
 */
package com.pellevan.selfback.resizing;

import android.view.MotionEvent;

/**
 * Follows the first two fingers. The angle is how far the line between them has turned since the
 * second finger came down, in degrees from -180 to 180, counter-clockwise on screen positive.
 */
public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final OnRotationGestureListener mListener;
    /**
     * Pointer ids rather than indices, because an index can shift when other fingers lift.
     */
    private int mFirstPointerId = INVALID_POINTER_ID;
    private int mSecondPointerId = INVALID_POINTER_ID;
    private float mStartLineAngle;
    private float mAngle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Returns true only while two fingers are down.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFirstPointerId = event.getPointerId(event.getActionIndex());
                mSecondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored while a second is tracked.
                if (mSecondPointerId == INVALID_POINTER_ID) {
                    mSecondPointerId = event.getPointerId(event.getActionIndex());
                    mStartLineAngle = lineAngle(event);
                    mAngle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRotating()) {
                    // Example: a start of 170 and a current line of -170 give 340, which the next
                    // line folds to -20; Java's % keeps the sign, so -340 folds to 20.
                    float angle = mStartLineAngle - lineAngle(event);
                    // Keeps the change between -180 and 180 when the line crosses the x axis.
                    angle = ((angle % 360) + 540) % 360 - 180;
                    // Repeated moves at the same angle fire no callback.
                    if (angle != mAngle) {
                        mAngle = angle;
                        mListener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                // Clears both ids, so putting a finger back down does not resume the turn; an
                // untracked third finger lifting changes nothing.
                if (pointerId == mFirstPointerId || pointerId == mSecondPointerId)
                    mSecondPointerId = mFirstPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSecondPointerId = mFirstPointerId = INVALID_POINTER_ID;
                break;
        }
        return isRotating();
    }

    private boolean isRotating() {
        return mFirstPointerId != INVALID_POINTER_ID && mSecondPointerId != INVALID_POINTER_ID;
    }

    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(mFirstPointerId);
        int second = event.findPointerIndex(mSecondPointerId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }
}
