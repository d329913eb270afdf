/*
 * Drives the camera screen through AppDriver's Robolectric setup, where camera 0 faces back at 90,
 * camera 1 faces front at 270, and each shot is a 64x48 JPEG with red and blue halves under green
 * top rows. Tests check what the user would see: the live preview, a camera that fails to open,
 * how the shot is turned or mirrored before the editor shows it, the round frame, flash handling,
 * returning from the editor, pinch zoom and the rating prompt. Colours are read through nearest
 * because JPEG compression shifts pixel values.
 */
package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.selfback.views.CameraPreview;
import com.pellevan.selfback.views.RoundedImageView;
import com.pellevan.selfback.views.TopCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest extends AppDriver {

    private FrameLayout preview() {
        return (FrameLayout) find(main, R.id.camera_preview);
    }

    private static Bitmap shown(EditPictureActivity editor) {
        return ((BitmapDrawable) ((ImageView) find(editor, R.id.picture_image_view)).getDrawable()).getBitmap();
    }

    private CameraFragment fragment() {
        return (CameraFragment) main.getSupportFragmentManager().findFragmentById(R.id.camera_container);
    }

    @Test
    public void launchShowsTheBackCameraLive() {
        launch();
        assertTrue(preview().getChildAt(0) instanceof CameraPreview);
        // Id 0 is the back camera registered in AppDriver.addCameras.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The picture size chosen for the preview's shape is the camera's.
        assertEquals(fragment().getmPreview().getPictureSize(), fragment().getmCamera().getParameters().getPictureSize());
    }

    @Test
    public void aCameraThatWillNotOpenLeavesNoPreviewNoFlashAndNoShot() {
        // Makes JpegCamera.open throw, so every camera open in this test fails.
        JpegCamera.busy = true;
        launch();
        assertEquals(0, preview().getChildCount());
        assertEquals(View.GONE, find(main, R.id.flash_button).getVisibility());
        click(main, R.id.shoot_button);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withNoCameraChosenTheShotStaysShownAndNothingIsCaptured() {
        launch();
        click(main, R.id.shoot_button);
        // After a shot the fragment shows the picture; switching and then clearing the index to -1
        // must keep that picture rather than a preview, and takePicture must never call back
        // without a camera.
        click(main, R.id.switch_button);
        fragment().setCameraIndex(-1);
        fragment().updatePreview();
        assertFalse(preview().getChildAt(0) instanceof CameraPreview);
        assertTrue(preview().findViewWithTag("picture") instanceof TopCropImageView);
        final boolean[] shot = {false};
        fragment().takePicture(msg -> shot[0] = true, false);
        assertFalse(shot[0]);
    }

    @Test
    public void analyticsHearsOfTheScreenItsStartAndTheShot() {
        shootAndEdit();
        // All lines logged under the Analytics tag, joined into one string so each check is a
        // substring search.
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(hits.contains("type=screenview"));
        assertTrue(hits.contains("screen=Camera"));
        assertTrue(hits.contains("Activity started: com.pellevan.selfback.StartActivity"));
        assertTrue(hits.contains("action=take_picture"));
        assertTrue(hits.contains("Activity stopped: com.pellevan.selfback.StartActivity"));
    }

    @Test
    public void aBackCameraShotIsTurnedUprightAndOpensInTheEditor() {
        Bitmap picture = shown(shootAndEdit());
        assertEquals(SHOT_HEIGHT, picture.getWidth());
        assertEquals(SHOT_WIDTH, picture.getHeight());
        // Turned a quarter clockwise: the red left half is on top, the green top rows on the right.
        assertEquals(Color.RED, nearest(picture.getPixel(10, 10)));
        // The shot becomes 48 wide and 64 tall: red was x < 32, so it fills y < 32; blue fills y
        // >= 32; the green rows y < 8 become the columns x >= 40, which (45, 32) falls in.
        assertEquals(Color.BLUE, nearest(picture.getPixel(10, 54)));
        assertEquals(Color.GREEN, nearest(picture.getPixel(45, 32)));
        assertTrue(preview().findViewWithTag("picture") instanceof TopCropImageView);
    }

    @Test
    public void theFrontCameraShotIsMirrored() {
        launch();
        click(main, R.id.switch_button);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Bitmap picture = shown(shootAndEdit());
        // Compared with the back-camera shot, red and blue swap ends while the green band stays on
        // the right.
        assertEquals(Color.BLUE, nearest(picture.getPixel(10, 10)));
        assertEquals(Color.RED, nearest(picture.getPixel(10, 54)));
        assertEquals(Color.GREEN, nearest(picture.getPixel(45, 32)));
        // Switching again reopens camera 0.
        click(main, R.id.switch_button);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theRoundFrameShowsTheTopSquareOfTheShot() {
        launch();
        click(main, R.id.shape_button);
        assertTrue(((CameraPreview) preview().getChildAt(0)).isRound());
        shootAndEdit();
        RoundedImageView round = (RoundedImageView) preview().findViewWithTag("picture");
        Bitmap square = ((BitmapDrawable) round.getDrawable()).getBitmap();
        // The square's side is the upright shot's width, 48.
        assertEquals(SHOT_HEIGHT, square.getWidth());
        assertEquals(SHOT_HEIGHT, square.getHeight());
    }

    @Test
    public void theFlashIsOfferedWhereSupportedAndUsedForTheShot() {
        // Camera 1 is given only the off flash mode, and the screen treats it as having no flash,
        // as the GONE check after switching shows.
        shadowOf(Camera.open(1).getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        launch();
        View flash = find(main, R.id.flash_button);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // Flash is turned on while on the back camera; the flag survives two switches and the shot
        // then leaves camera 0 in FLASH_MODE_ON.
        click(main, R.id.flash_button);
        click(main, R.id.switch_button);
        assertEquals(View.GONE, flash.getVisibility());
        click(main, R.id.switch_button);
        assertEquals(View.VISIBLE, flash.getVisibility());
        shootAndEdit();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Camera.open(0).getParameters().getFlashMode());
    }

    @Test
    public void cancelInTheEditorBringsBackTheLivePreview() {
        EditPictureActivity editor = shootAndEdit();
        backToCamera(editor);
        // backToCamera restarts the camera screen, whose onResume deletes the shot and brings back
        // the preview.
        assertTrue(editor.isFinishing());
        assertNull(preview().findViewWithTag("picture"));
        assertTrue(preview().getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void aPinchZoomsThePreview() {
        launch();
        Camera camera = ((CameraFragment) main.getSupportFragmentManager().findFragmentById(R.id.camera_container)).getmCamera();
        Camera.Parameters params = camera.getParameters();
        // Makes the camera's parameters zoomable up to level 30.
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        camera.setParameters(params);
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The second finger lands at index 1, 40 px from the first; the move spreads them to 140
        // px, and at the test density that is (140 - 40) / 10 = 10 levels from zoom 0.
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 140, 200));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 240, 200));
        assertEquals(10, camera.getParameters().getZoom());
    }

    @Test
    public void theRatePromptComesOnTheThirdLaunchAfterTwoDaysAndRemindsTwoDaysLater() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.pellevan.selfback.appirater", Context.MODE_PRIVATE);
        // First launch is dated three days back, so the prompt waits only on the launch count:
        // none on launches one and two, shown on the third.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("SelfBack"));
        dialog.findViewById(R.id.rateLater).performClick();
        assertFalse(dialog.isShowing());
        // After Later, the next launch shows no new dialog until the reminder date is also moved
        // three days back.
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        prefs.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        launch();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.pellevan.selfback", market.getDataString());
        // Once Rate has sent the user to the market page, later launches show no prompt.
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    private static int nearest(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // A channel above 128 with the other two below maps to that pure colour; anything else
        // comes back unchanged, so a failing assert shows the raw pixel.
        return r > 128 && g < 128 && b < 128 ? Color.RED : g > 128 && r < 128 && b < 128 ? Color.GREEN : b > 128 && r < 128 && g < 128 ? Color.BLUE : pixel;
    }
}
