package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import com.pellevan.selfback.views.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest extends AppDriver {

    @Test
    public void launchShowsTheBackCameraLive() {
        launch();
        FrameLayout preview = (FrameLayout) find(main, R.id.camera_preview);
        assertEquals(1, preview.getChildCount());
        assertNotNull(((CameraPreview) preview.getChildAt(0)).getPreviewSize());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
