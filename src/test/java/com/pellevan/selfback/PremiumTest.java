/*
 * Runs the editor as the free version and checks that premium stickers and fonts lead to the
 * in-app dialog, that its buy button opens the store page of the pro package, and that ads are
 * asked for on alternate editor starts. Setup sets the static Config.isPro flag and the editor's
 * static mCount before opening the editor, and teardown sets isPro back, because both are static
 * and outlive each test.
 */
package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pellevan.selfback.views.FontOption;
import com.pellevan.selfback.views.StickerOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/** The free version: premium stickers and fonts lead to the in-app dialog, and ads show. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends AppDriver {

    private EditPictureActivity editor;

    @Before
    public void openTheFreeEditor() throws Exception {
        Config.isPro = false;
        // mCount is static, so setInt(null, 0) works without an instance; resetting it before
        // shootAndEdit makes each test count editor starts from the same point, which the ad test
        // relies on.
        Field starts = EditPictureActivity.class.getDeclaredField("mCount");
        starts.setAccessible(true);
        starts.setInt(null, 0);
        editor = shootAndEdit();
    }

    @After
    public void backToPro() {
        // Other test classes in the same run expect the pro version, so the static flag must be
        // restored even when a test fails.
        Config.isPro = true;
    }

    private InAppBillingDialogFragment inApp() {
        // Gives null once the dialog is dismissed and its removal has run, which the buy test
        // checks after idle().
        return (InAppBillingDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_inapp");
    }

    @Test
    public void aPremiumStickerBringsTheBuyButtonAndTheInAppDialog() {
        click(editor, R.id.stickers_button);
        List<StickerOption> stickers = EditorTest.all(find(editor, R.id.edit_stickers_bar), StickerOption.class);
        // The third sticker is taken as a premium one; in the free version it is drawn at 0.25
        // alpha.
        StickerOption premium = stickers.get(2);
        assertEquals(0.25f, ((ImageView) premium.findViewById(R.id.sticker_image)).getAlpha(), 0);
        premium.performClick();
        idle();
        // Choosing a premium sticker puts nothing on the overlay and shows the buy button instead.
        assertEquals(0, ((android.view.ViewGroup) find(editor, R.id.overlay)).getChildCount());
        assertEquals(View.VISIBLE, find(editor, R.id.edit_buy_button).getVisibility());

        click(editor, R.id.edit_buy_button);
        View dialog = inApp().getView();
        // The in-app dialog lists exactly the premium stickers and fonts, so its counts must match
        // those static lists.
        assertEquals(StickerOption.premiumStickers.size(), EditorTest.all(dialog, StickerOption.class).size());
        List<FontOption> fonts = EditorTest.all(dialog, FontOption.class);
        assertEquals(FontOption.premiumFonts.size(), fonts.size());
        assertTrue(fonts.get(0).isPremium());

        dialog.findViewById(R.id.inapp_buy_button).performClick();
        // idle() lets the dismissal run, so the fragment is gone before the tag lookup.
        idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pellevan.selfback.pro", market.getDataString());
        assertNull(inApp());
    }

    @Test
    public void aPremiumFontInTheTextDialogAsksThenOpensTheInAppDialog() {
        click(editor, R.id.text_button);
        TextDialogFragment text = (TextDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_text");
        // The third font in the text dialog is premium; clicking it raises a confirmation alert,
        // and its positive button closes the text dialog and opens the in-app one.
        EditorTest.all(text.getView(), FontOption.class).get(2).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.inapp_alert_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text.isAdded());
        assertTrue(inApp().getDialog().isShowing());
    }

    @Test
    public void anAdIsAskedForOnOddEditorStarts() {
        // The ad library's interstitial logs one "Ads" line per load. Setup's start gave one line;
        // the second start adds none and the third adds one, so the count goes 1, 1, 2.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        backToCamera(editor);
        backToCamera(shootAndEdit());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        shootAndEdit();
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }
}
