/*
 * A text view that shows a font's display name drawn in that font, loaded from the app's assets,
 * and serves as one font choice. Static parallel arrays list the font files and their display
 * names, and premiumFonts marks the paid files. The premium flag dims the text when the font is
 * set, and isPremium reports it only when the app is not pro.
 */
package com.pellevan.selfback.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pellevan.selfback.Config;
import com.pellevan.selfback.R;

import java.util.Arrays;
import java.util.List;

public class FontOption extends TextView {

    /**
     * Asset file names under fonts/. Entry i here matches fontsName[i], so both arrays must keep
     * the same order and length (23 each).
     */
    public static String[] fonts =
        {"AlexBrush-Regular.ttf"
            , "AmaticSC-Regular.ttf"
            , "Archistico_Bold.ttf"
            , "Blackout-Midnight.ttf"
            , "goudy_bookletter_1911.ttf"
           , "GrandHotel-Regular.ttf"
            , "LeagueGothic-Regular.ttf"
            , "LeckerliOne-Regular.ttf"
            , "Mathlete-Bulky.ttf"
            , "Monoton-Regular.ttf"
            , "NewRocker-Regular.ttf"
            , "OpenSans-Regular.ttf"
            , "ostrich-regular.ttf"
            , "Pacifico.ttf"
            , "PermanentMarker.ttf"
            , "PixieFont.ttf"
            , "Quicksand-Regular.ttf"
            , "Roboto-Bold.ttf"
           , "RockSalt.ttf"
            , "SEASRN__.ttf"
            , "SonsieOne-Regular.ttf"
            , "spilt-ink.ttf"
            , "Zambajoun.ttf"};

    /**
     * Display names, read by the same index as fonts.
     */
    public static String[] fontsName =
            { "Alex Brush"
                    , "Amatic"
                    , "Archistico"
                    , "Blackout"
                    , "Goudy"
                    ,"GrandHotel"
                    , "League Gothic"
                    , "Leckerli One"
                    , "Mathlete"
                    , "Monoton"
                    , "New Rocker"
                    , "Open Sans"
                    , "Ostrich"
                    , "Pacifico"
                    , "Permanent Marker"
                    , "Pixie Font"
                    , "Quicksand"
                    , "Roboto"
                    ,"Rock Salt"
                    , "SEASRN"
                    , "Sonsie One"
                    , "Spilt Ink"
                    , "Zambajoun"};


    private String fontName;

    private boolean isPremium = false;

    /**
     * Matched against the bare file names in fonts, without the fonts/ prefix.
     */
    public static List<String> premiumFonts = Arrays.asList("Archistico_Bold.ttf", "Mathlete-Bulky.ttf");

    public FontOption(Context context) {
        super(context);
    }

    public FontOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The text colour is chosen from isPremium at the time of this call. setIsPremium must run
     * first for the dimmed colour to show; calling it afterwards changes only what isPremium()
     * reports.
     */
    public void setFontName(String fontfile, String fontName) {
        this.fontName = fontName;

        Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), fontfile);
        this.setTypeface(tf);
        this.setText(fontName);
        // Every option uses 25 dp, whatever the font.
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        if(isPremium)
            this.setTextColor(getResources().getColor(R.color.transparent_2_white));
        else
            this.setTextColor(Color.WHITE);

    }

    public String getFontName() {
        return this.fontName;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Pro builds always report false, even when the flag was set.
     */
    public boolean isPremium() {
        if(Config.isPro)
            return false;
        return this.isPremium;
    }



}
