/*
 * Fills a row with one StickerOption tile per catalogue entry as the view is built, and every
 * constructor goes through init. Each tile gets its premium flag first and its images second, so
 * the dimming in setImageResource sees the flag.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellevan.selfback.Config;
import com.pellevan.selfback.R;

public class StickerOptionSelector extends FrameLayout {

	
	public StickerOptionSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StickerOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StickerOptionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	
        inflate(context, R.layout.sticker_option_selector, this);
        LinearLayout stickerLinear = (LinearLayout) findViewById(R.id.sticker_option_linear);
        
        // One params object is shared by every tile, so all tiles get the same margins;
        // LayoutParams margins are raw pixels, not density-independent units.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 20;
        params.bottomMargin = 20;
		
        // Index i selects both the full-size id and its thumbnail, which relies on the two arrays
        // being parallel.
        for(int i = 0; i < StickerOption.stickers.length; i++) {

			int stickersID = StickerOption.stickers[i];
			StickerOption sticker = new StickerOption(context);
			// The flag is set only for non-pro users; isPremium() checks Config.isPro as well.
			if (!Config.isPro && StickerOption.premiumStickers.contains(stickersID))
				sticker.setIsPremium(true);
			sticker.setImageResource(StickerOption.stickersThumbnail[i], stickersID);
        	stickerLinear.addView(sticker, params);
        }
    }
	
}
