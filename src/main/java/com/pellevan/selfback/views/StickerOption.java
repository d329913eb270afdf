/*
 * Defines one selectable sticker tile and the static sticker catalogue the tiles draw from. A tile
 * shows a thumbnail but keeps the full-size resource id, which getImageDrawable later loads.
 * Whether a tile is locked depends on both its own flag and Config.isPro. setIsPremium must run
 * before setImageResource for the dimming to match the flag.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellevan.selfback.Config;
import com.pellevan.selfback.R;

import java.util.Arrays;
import java.util.List;

public class StickerOption extends FrameLayout {
	
	/**
	 * Full-size sticker resources; entry i pairs with entry i of stickersThumbnail, so both arrays
	 * must keep the same order and the same length (19 entries).
	 */
	public static int[] stickers = new int[] {
		    R.drawable.sticker06,
			R.drawable.sticker01,
			R.drawable.sticker02,
			R.drawable.sticker04,
			R.drawable.sticker05,
			R.drawable.sticker07,
			R.drawable.sticker08,
			R.drawable.sticker09,
			R.drawable.sticker10,
			R.drawable.sticker03,
			R.drawable.sticker11,
			R.drawable.sticker12,
			R.drawable.sticker13,
			R.drawable.sticker14,
			R.drawable.sticker15,
			R.drawable.sticker16,
			R.drawable.sticker17,
			R.drawable.sticker18,
			R.drawable.sticker19
	};
	
	public static int[] stickersThumbnail = new int[] {
		R.drawable.th_sticker06,
		R.drawable.th_sticker01,
		R.drawable.th_sticker02,
		R.drawable.th_sticker04,
		R.drawable.th_sticker05,
		R.drawable.th_sticker07,
		R.drawable.th_sticker08,
		R.drawable.th_sticker09,
		R.drawable.th_sticker10,
		R.drawable.th_sticker03,
		R.drawable.th_sticker11,
		R.drawable.th_sticker12,
		R.drawable.th_sticker13,
		R.drawable.th_sticker14,
		R.drawable.th_sticker15,
		R.drawable.th_sticker16,
		R.drawable.th_sticker17,
		R.drawable.th_sticker18,
		R.drawable.th_sticker19
	};
	
	/**
	 * Premium stickers are matched by full-size resource id using contains, not by index, so
	 * reordering the arrays does not change which stickers are premium.
	 */
	public static List<Integer> premiumStickers = Arrays.asList(
			R.drawable.sticker02,
			R.drawable.sticker04,
			R.drawable.sticker05,
			R.drawable.sticker07,
			R.drawable.sticker08,
			R.drawable.sticker09,
			R.drawable.sticker10,
			R.drawable.sticker03,
			R.drawable.sticker14,
			R.drawable.sticker15,
			R.drawable.sticker16,
			R.drawable.sticker17,
			R.drawable.sticker18,
			R.drawable.sticker19
		);

	private boolean isPremium = false;
	/**
	 * Full-size resource id stored by setImageResource; the thumbnail id is only passed to the
	 * ImageView and is not kept.
	 */
	private int imageId;
	
	public StickerOption(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StickerOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StickerOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.sticker_option, this);
    }

    /**
     * Alpha is decided from isPremium() at call time, so a later setIsPremium call leaves the look
     * unchanged until this runs again; a locked sticker shows at 25% opacity and an available one
     * fully opaque.
     */
    public void setImageResource(int thumbResourceId, int resourceId) {
    	ImageView image = (ImageView) findViewById(R.id.sticker_image);
		image.setImageResource(thumbResourceId);
		this.imageId = resourceId;
		if(isPremium()) {
			image.setAlpha(0.25f);
		}
		else {
			image.setAlpha(1.0f);
		}
	}
    
    public Drawable getImageDrawable() {
    	return getContext().getResources().getDrawable(this.imageId);
    }
    
    /**
     * When Config.isPro is true this returns false whatever the flag holds, so pro users see every
     * sticker as available.
     */
    public boolean isPremium() {
    	return !Config.isPro && this.isPremium;
    }
    
    public void setIsPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}
	

}
