/*
 * Fills the same font row layout with only the fonts listed in FontOption.premiumFonts, in the
 * order they appear in FontOption.fonts. Each one is flagged premium whatever Config.isPro says,
 * but FontOption.isPremium() still reports false in pro builds.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellevan.selfback.R;

public class PremiumFontOptionSelector extends FrameLayout {

    public PremiumFontOptionSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PremiumFontOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PremiumFontOptionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.font_option_selector, this);

        LinearLayout fontLinear = (LinearLayout)findViewById(R.id.font_option_linear);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Raw pixels, shared by every added option through the one LayoutParams.
        layoutParams.leftMargin = 55;

        for(int i = 0; i < FontOption.fonts.length ; i++) {

            // The loop walks fonts rather than premiumFonts to keep index i, which gives the
            // matching display name from fontsName.
            String font = FontOption.fonts[i];

            if(FontOption.premiumFonts.contains(font)) {
                String fontName = FontOption.fontsName[i];

                FontOption fontOption = new FontOption(this.getContext());
                // The fonts/ prefix turns the bare file name into an asset path.
                fontOption.setFontName("fonts/" + font, fontName);
                fontOption.setIsPremium(true);
                fontLinear.addView(fontOption, layoutParams);
            }
        }
    }



}
