/*
 * Hosts a CameraFragment in camera_container and drives it from the buttons. Switch toggles
 * between the back and front cameras, flash and shape flip local flags, and shoot captures through
 * the fragment, writes the result to disk and opens the editor. onResume resets the fragment to a
 * live preview and picks the back camera when none is chosen yet. Touches that reach the activity
 * with two fingers down pinch-zoom the preview, measured against a baseline taken when the second
 * finger lands.
 */
package com.pellevan.selfback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pellevan.selfback.tools.CameraTool;
import com.pellevan.selfback.views.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen. The picture taken is saved as temp.jpg in the imageDir folder, where
 * EditPictureActivity loads it.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * Finger travel, in dip, for one zoom level.
     */
    private static final float ZOOM_STEP = 10;

    private CameraFragment cameraFragment;
    private boolean hasFlash = false;
    private boolean isRound = false;
    private float pinchStartDistance;
    private int pinchStartZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a configuration change the fragment manager restores the fragment itself, so it is
        // looked up first; adding one unconditionally would put a second fragment in the
        // container.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_container);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.camera_container, cameraFragment).commit();
        }

        AppRater.app_launched(this);
        AnalyticsHelper.setScreenName(this, "Camera");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.onStop(this);
    }

    /**
     * Also runs when coming back from the editor: the old picture goes and the live preview returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An index of -1 means no camera has been chosen, which is the case on the first resume.
        cameraFragment.deletePicture();
        if (cameraFragment.getCameraIndex() == -1)
            cameraFragment.setCameraIndex(CameraTool.findBackFacingCamera());
        cameraFragment.updatePreview();
        // Called after updatePreview so the button reflects the camera just selected.
        updateFlashButton();
    }

    public void onSwitch(View v) {
        // Anything other than the back camera, including -1 or the front camera, switches to the
        // back camera.
        if (cameraFragment.getCameraIndex() == CameraTool.findBackFacingCamera())
            cameraFragment.setCameraIndex(CameraTool.findFrontFacingCamera());
        else
            cameraFragment.setCameraIndex(CameraTool.findBackFacingCamera());
        cameraFragment.updatePreview();
        updateFlashButton();
    }

    public void onFlash(View v) {
        // The flag is only read when the shot is taken, in onShoot.
        hasFlash = !hasFlash;
        ((Button) v).setText(hasFlash ? "Flash on" : "Flash off");
    }

    public void onShape(View v) {
        isRound = !isRound;
        cameraFragment.displayRoundedCorners(isRound);
        ((Button) v).setText(isRound ? "Rectangle" : "Round");
    }

    public void onShoot(View v) {
        AnalyticsHelper.sendEvent(this, "camera", "take_picture");
        // The callback reads the shot from the fragment's picture field and saves it before
        // starting the editor, so the file exists when the editor loads it; a failed save is only
        // logged and the editor still starts.
        cameraFragment.takePicture(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                savePicture(cameraFragment.picture);
                startActivity(new Intent(MainActivity.this, EditPictureActivity.class));
                return true;
            }
        }, hasFlash);
    }

    private void updateFlashButton() {
        findViewById(R.id.flash_button).setVisibility(cameraFragment.isFlashSupported() ? View.VISIBLE : View.GONE);
    }

    private void savePicture(Bitmap picture) {
        File directory = getDir("imageDir", Context.MODE_PRIVATE);
        try {
            // The same name every time, so each shot overwrites the last.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(directory, "temp.jpg"));
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Two fingers zoom the live preview: each ZOOM_STEP of change in their distance is one level,
     * counted from the zoom at the moment the second finger came down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CameraPreview preview = cameraFragment.getmPreview();
        // Exactly two pointers are needed: one finger or three leave the zoom alone.
        if (preview != null && event.getPointerCount() == 2) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                pinchStartDistance = distance;
                pinchStartZoom = cameraFragment.getmCamera().getParameters().getZoom();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Example at density 1: fingers 40 px apart when the second lands, then 140 px
                // apart, give (140 - 40) / 10 = 10 levels above the starting zoom; the int cast
                // truncates toward zero, so a 15 px pinch inward is -1.
                float step = ZOOM_STEP * getResources().getDisplayMetrics().density;
                int level = pinchStartZoom + (int) ((distance - pinchStartDistance) / step);
                // Only the lower end of the level is clamped here.
                preview.handleZoom(event, Math.max(0, level));
            }
        }
        return super.onTouchEvent(event);
    }
}
