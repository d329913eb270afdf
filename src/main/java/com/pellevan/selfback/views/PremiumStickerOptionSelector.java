/*
 * Fills the sticker row with one StickerOption for each id in StickerOption.stickers that also
 * appears in StickerOption.premiumStickers, keeping array order. Each entry shown gets the
 * thumbnail at the same index in stickersThumbnail, together with its sticker id.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellevan.selfback.R;

public class PremiumStickerOptionSelector extends FrameLayout {

    public PremiumStickerOptionSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PremiumStickerOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PremiumStickerOptionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.sticker_option_selector, this);

        LinearLayout stickerLinear = (LinearLayout)findViewById(R.id.sticker_option_linear);

        // A single LayoutParams, with 30 px side margins and 20 px top and bottom margins, is
        // shared by every sticker added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = 30;
        layoutParams.rightMargin = 30;
        layoutParams.topMargin = 20;
        layoutParams.bottomMargin = 20;

        // stickers and stickersThumbnail are read with the same index, so stickersThumbnail must
        // be at least as long as stickers.
        for(int i = 0; i < StickerOption.stickers.length ; i++) {
            StickerOption sticker = new StickerOption(context);
            int stickersID = StickerOption.stickers[i];

            // Membership is checked on the sticker id, not on the thumbnail.
            if(StickerOption.premiumStickers.contains(stickersID)) {

                sticker.setIsPremium(false);
                sticker.setImageResource(StickerOption.stickersThumbnail[i], stickersID);

                stickerLinear.addView(sticker, layoutParams);
            }
        }
    }
}
