/*
 * A colour swatch: it inflates a layout, tints the layout's background drawable from a colour
 * resource and marks selection with a 1.5 dp stroke, white when selected and black otherwise.
 * ColorOptionSelector builds one swatch per entry of colors.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.pellevan.selfback.R;

public class ColorOption extends FrameLayout {

    /**
     * These are colour resource ids, not colour values; each one is passed to setColor, which
     * resolves it through getResources.
     */
    public static int[] colors = 
        {R.color.redColor
         ,R.color.orangeColor
         ,R.color.yellowColor
         ,R.color.brownColor
         ,R.color.darkGreenColor
         ,R.color.greenColor
         ,R.color.turquoiseColor
         ,R.color.blueColor
         ,R.color.lightPurpleColor
         ,R.color.purpleColor
         ,R.color.pinkColor};


    /**
     * The resolved colour value, set by setColor; it is 0 until then.
     */
    public int color;

    public ColorOption(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ColorOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ColorOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.color_option, this);
    }

    /**
     * Expects a resource id. The background must be a GradientDrawable, or the cast throws.
     */
    public void setColor(int color) {
        FrameLayout colorLinear = (FrameLayout)findViewById(R.id.color_linear);
        this.color = getResources().getColor(color);
        // Each swatch gets its own copy of the shared drawable state before it is colored.
        ((GradientDrawable)colorLinear.getBackground().mutate()).setColor(this.color);

    }

    public void setSelected(boolean isSelected) {

        FrameLayout colorLinear = (FrameLayout)findViewById(R.id.color_linear);

        float dpSize = 1.5f;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 1.5 dp to pixels for the current density and truncates it, so a density of 2
        // gives 3 px.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, dm);

        if(isSelected)
            ((GradientDrawable)colorLinear.getBackground()).setStroke(strokeWidth, Color.WHITE);
        else
            ((GradientDrawable)colorLinear.getBackground()).setStroke(strokeWidth, Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



}
