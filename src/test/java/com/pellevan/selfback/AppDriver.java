package com.pellevan.selfback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Runs the app as a user would: two cameras (back 0, front 1), a camera whose shots are a real
 * 64x48 JPEG, left half red and right half blue, top rows green.
 */
@Config(shadows = AppDriver.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {

    public static final int SHOT_WIDTH = 64, SHOT_HEIGHT = 48;

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera camera;

        /** Another app holds the camera: opening it fails, as on a device. */
        static boolean busy;

        @Implementation
        protected static Camera open(int id) {
            if (busy)
                throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        /** A device refuses a released camera. */
        @Implementation
        protected Camera.Parameters getParameters() {
            if (isReleased())
                throw new RuntimeException("Method called after release()");
            return super.getParameters();
        }

        @Implementation
        protected void stopPreview() {
            if (isReleased())
                throw new RuntimeException("Method called after release()");
            super.stopPreview();
        }

        /** The stock shadow writes this into the sensor's orientation; a device keeps that fixed. */
        @Implementation
        protected void setDisplayOrientation(int degrees) {
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap shot = Bitmap.createBitmap(SHOT_WIDTH, SHOT_HEIGHT, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < SHOT_WIDTH; x++)
                for (int y = 0; y < SHOT_HEIGHT; y++)
                    shot.setPixel(x, y, y < 8 ? Color.GREEN : x < SHOT_WIDTH / 2 ? Color.RED : Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    protected ActivityController<StartActivity> app;
    protected StartActivity main;
    protected ActivityController<EditPictureActivity> editing;

    @Before
    public void addCameras() {
        ShadowCamera.clearCameraInfo();
        JpegCamera.busy = false;
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    protected StartActivity launch() {
        app = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        return main = app.get();
    }

    /** Shoots from the camera screen and starts the editor with the intent the app sent. */
    protected EditPictureActivity shootAndEdit() {
        if (main == null)
            launch();
        click(main, R.id.shoot_button);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.pause();
        editing = Robolectric.buildActivity(EditPictureActivity.class, intent).setup();
        app.stop();
        idle();
        return editing.get();
    }

    /** The editor's cancel button, then the camera screen shows again. */
    protected void backToCamera(EditPictureActivity editor) {
        click(editor, R.id.cancel_button);
        app.restart().start().resume();
        idle();
    }

    protected static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due on the main thread within a second, animations included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A touch event in window coordinates; points are x, y pairs. */
    protected static MotionEvent touch(int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    protected static View find(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }
}
