/*
 * Drives the share dialog of the editor: its full-screen blurred background, the toast shown for
 * each app that is missing, the intent and saved JPEG each app receives, what the saved picture
 * contains, saving after the activity is recreated, and the media-scan broadcast after a save.
 * With checkActivities on, Robolectric starts only activities that some registered activity
 * resolves, so install() registers fake share targets before a share is expected to succeed. The
 * share() helper leaves the dialog closed, so one test can share several times in a row.
 */
package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.pellevan.selfback.views.StickerOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppDriver {

    private EditPictureActivity editor;
    private ShadowApplication app;

    @Before
    public void openTheEditor() {
        // Robolectric's application shadow records started activities, broadcasts and toasts for
        // the tests to read back.
        app = shadowOf(RuntimeEnvironment.getApplication());
        app.checkActivities(true);
        editor = shootAndEdit();
    }

    /**
     * Opens the dialog, clicks one item, runs pending work and checks that the dialog was
     * dismissed, so the next call starts from the closed state.
     */
    private void share(int item) {
        click(editor, R.id.share_button);
        ShareDialogFragment dialog = (ShareDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_share");
        dialog.getView().findViewById(item).performClick();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("dialog_share"));
    }

    private Bitmap saved(Uri file) throws Exception {
        File jpeg = new File(file.getPath());
        // The JPEG must sit directly in the public Pictures folder; only then is it decoded for
        // its size or pixels.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), jpeg.getParentFile());
        return BitmapFactory.decodeStream(new FileInputStream(jpeg));
    }

    private static boolean near(int colour, int pixel) {
        // Alpha is ignored, and the absolute differences of the three channels must sum below 60;
        // for example (110, 11, 45) against (100, 20, 40) gives 10 + 9 + 5 = 24, which counts as
        // near.
        return Math.abs(Color.red(colour) - Color.red(pixel)) + Math.abs(Color.green(colour) - Color.green(pixel))
                + Math.abs(Color.blue(colour) - Color.blue(pixel)) < 60;
    }

    private void install(String pkg, IntentFilter filter) {
        // Registers an activity named after the package plus ".Share". CATEGORY_DEFAULT is added
        // because an implicit intent sent to startActivity resolves only to activities whose
        // filters include that category.
        ComponentName activity = new ComponentName(pkg, pkg + ".Share");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void theShareDialogFillsTheScreenOverTheEditorBlurredAndTinted() {
        click(editor, R.id.share_button);
        Window window = ((ShareDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_share")).getDialog().getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // The dialog window is as tall as the editor's window, so it fills the screen.
        assertEquals(editor.getWindow().getDecorView().getHeight(), window.getDecorView().getHeight());
        // The window background is the bitmap the blur helper built from the editor's content and
        // scaled back up to the editor's full width.
        Bitmap background = ((BitmapDrawable) window.getDecorView().getBackground()).getBitmap();
        assertEquals(editor.getWindow().getDecorView().getWidth(), background.getWidth());
        // The red top of the picture under 70 % of (48, 16, 64).
        assertTrue(near(Color.rgb(110, 11, 45), background.getPixel(20, 20)));
    }

    @Test
    public void eachAppMissingGivesItsToast() {
        int[] items = {R.id.facebook_item, R.id.twitter_item, R.id.instagram_item, R.id.email_item};
        int[] toasts = {R.string.no_facebook, R.string.no_twitter, R.string.no_instagram, R.string.no_email};
        // No app is installed here, so no activity starts, and the toast text must match the item
        // at the same index. The two arrays must stay in the same order.
        for (int i = 0; i < items.length; i++) {
            share(items[i]);
            assertNull(app.getNextStartedActivity());
            assertEquals(editor.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void eachAppGetsTheFinalPictureAsAJpeg() throws Exception {
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android"};
        int[] items = {R.id.facebook_item, R.id.twitter_item, R.id.instagram_item};
        for (int i = 0; i < apps.length; i++) {
            install(apps[i], new IntentFilter(Intent.ACTION_SEND, "image/*"));
            share(items[i]);
            Intent sent = app.getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertEquals(SHOT_HEIGHT, saved((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getWidth());
        }
        install("com.example.mail", new IntentFilter(Intent.ACTION_SEND, "message/rfc822"));
        share(R.id.email_item);
        assertEquals(SHOT_WIDTH, saved((Uri) app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM)).getHeight());
        // The other-app item goes through a chooser, so an activity is registered for
        // ACTION_CHOOSER; the intent that is actually shared sits in its EXTRA_INTENT extra.
        install("android", new IntentFilter(Intent.ACTION_CHOOSER));
        share(R.id.open_other_app_item);
        Intent chosen = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        assertEquals(SHOT_HEIGHT, saved((Uri) chosen.getParcelableExtra(Intent.EXTRA_STREAM)).getWidth());
    }

    @Test
    public void theFinalPictureHasTheItemsAtItsScaleAndLeavesOutThoseOutside() throws Exception {
        click(editor, R.id.stickers_button);
        EditorTest.all(find(editor, R.id.edit_stickers_bar), StickerOption.class).get(0).performClick();
        idle();
        // The reference colour is the sticker drawable's pixel at (80, 80).
        int sticker = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker06).getPixel(80, 80);
        share(R.id.save_item);
        // Broadcast 0 is the first save's media scan; its data is the JPEG's file URI.
        Bitmap withSticker = saved(app.getBroadcastIntents().get(0).getData());
        // In the saved picture the sticker covers x = 21 and x = 24 on row 35, while x = 15 is
        // still the blue of the picture, so the sticker has been drawn at the saved picture's
        // scale.
        assertTrue(near(sticker, withSticker.getPixel(24, 35)));
        assertTrue(near(sticker, withSticker.getPixel(21, 35)));
        assertTrue(near(Color.BLUE, withSticker.getPixel(15, 35)));

        // Dragging from (160, 235) to x = -100 moves the sticker past the left edge. The second
        // save, broadcast 1, then shows blue where the sticker was, because items outside the
        // picture are left out.
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 235));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 235));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -100, 235));
        share(R.id.save_item);
        assertTrue(near(Color.BLUE, saved(app.getBroadcastIntents().get(1).getData()).getPixel(24, 35)));
    }

    @Test
    public void aRecreatedEditorStillShowsAndSavesThePictureUntilItCloses() throws Exception {
        // After recreation, the shown bitmap and the saved file still have the swapped sides.
        // Cancelling and then destroying the activity must delete temp.jpg from the private
        // imageDir.
        editing.recreate();
        editor = editing.get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) find(editor, R.id.picture_image_view)).getDrawable()).getBitmap();
        assertEquals(SHOT_HEIGHT, shown.getWidth());
        share(R.id.save_item);
        assertEquals(SHOT_HEIGHT, saved(app.getBroadcastIntents().get(0).getData()).getWidth());
        click(editor, R.id.cancel_button);
        editing.destroy();
        assertFalse(new File(editor.getDir("imageDir", Context.MODE_PRIVATE), "temp.jpg").exists());
    }

    @Test
    public void saveWritesTheJpegAndAsksForAMediaScan() throws Exception {
        share(R.id.save_item);
        // The first broadcast after a save is the media-scanner request, and its data path is the
        // JPEG that was written.
        Intent scan = app.getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(scan.getData().getPath()));
        assertEquals(SHOT_HEIGHT, saved.getWidth());
        assertEquals(SHOT_WIDTH, saved.getHeight());
        assertEquals(editor.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());
    }
}
