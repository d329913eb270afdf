/*
 * Stand-in for the blur library's BlurDialogFragmentHelper, which no registry here serves. While
 * its dialog shows, the dialog fills the screen with no title, over a copy of the activity's
 * content that is blurred (scaled down, then up) and tinted with the background colour.
 */
package com.ms.square.android.etsyblur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

public class BlurDialogFragmentHelper {

    /**
     * The content is drawn this many times smaller, then scaled back up with filtering.
     */
    private static final int DOWN_SCALE = 8;

    private final DialogFragment mFragment;
    private int mBgColorResId = android.R.color.transparent;

    public BlurDialogFragmentHelper(DialogFragment fragment) {
        mFragment = fragment;
    }

    public void setBgColorResId(int bgColorResId) {
        mBgColorResId = bgColorResId;
    }

    public void onCreate() {
        mFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void onActivityCreated() {
        mFragment.getDialog().getWindow().setDimAmount(0);
    }

    /**
     * The activity's content is copied as it is when the dialog shows.
     */
    public void onStart() {
        View content = mFragment.getActivity().getWindow().getDecorView();
        int width = Math.max(1, content.getWidth());
        int height = Math.max(1, content.getHeight());
        Bitmap small = Bitmap.createBitmap(Math.max(1, width / DOWN_SCALE), Math.max(1, height / DOWN_SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale((float) small.getWidth() / width, (float) small.getHeight() / height);
        content.draw(canvas);
        canvas.drawColor(mFragment.getResources().getColor(mBgColorResId));
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        small.recycle();
        Window window = mFragment.getDialog().getWindow();
        window.setBackgroundDrawable(new BitmapDrawable(mFragment.getResources(), blurred));
    }

    /**
     * Nothing to undo: the blurred copy is the dialog window's background and goes with it.
     */
    public void onDismiss() {
    }
}
