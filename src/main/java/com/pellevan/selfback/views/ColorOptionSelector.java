/*
 * Inflates a row and fills it with one unselected ColorOption per resource id in
 * ColorOption.colors, in array order, so the first colour sits leftmost.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellevan.selfback.R;

public class ColorOptionSelector extends FrameLayout {

    public ColorOptionSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ColorOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ColorOptionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.color_option_selector, this);

        LinearLayout colorLinear = (LinearLayout)findViewById(R.id.color_option_linear);

        // A single LayoutParams instance is shared by every swatch, so a change to it affects all
        // of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // This margin is in raw pixels, not dp, so the spacing shrinks on denser screens.
        layoutParams.leftMargin = 30;

        for(int color: ColorOption.colors) {
            ColorOption colorOption = new ColorOption(context);
            colorOption.setColor(color);
            colorOption.setSelected(false);
            colorLinear.addView(colorOption, layoutParams);
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }



}
