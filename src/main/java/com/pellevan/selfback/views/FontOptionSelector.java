/*
 * Inflates the font row and adds one FontOption per entry of FontOption.fonts, labelled with the
 * display name at the same index. When the app is not pro, fonts listed in premiumFonts are
 * flagged before their font is set, so their text is dimmed.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellevan.selfback.Config;
import com.pellevan.selfback.R;

public class FontOptionSelector extends FrameLayout {

    public FontOptionSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FontOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FontOptionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.font_option_selector, this);

        LinearLayout fontLinear = (LinearLayout)findViewById(R.id.font_option_linear);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Raw pixels, shared by every child through the one LayoutParams.
        layoutParams.leftMargin = 55;

        for(int i = 0; i < FontOption.fonts.length ; i++) {
            String font = FontOption.fonts[i];
            String fontName = FontOption.fontsName[i];
            FontOption fontOption = new FontOption(this.getContext());
            // The flag must be set before setFontName, because that call reads it to pick the text
            // colour.
            if(!Config.isPro && FontOption.premiumFonts.contains(font)) {
                fontOption.setIsPremium(true);
            }


            // The asset path is built by prefixing fonts/, so the entries in FontOption.fonts are
            // bare file names.
            fontOption.setFontName("fonts/"+font, fontName);
            fontLinear.addView(fontOption, layoutParams);
        }
    }



}
