package com.pellevan.selfback.tools;

import android.hardware.Camera;

/**
 * Camera ids are picked by index only, never by querying facing; -1 means the device reports no
 * camera at all.
 */
public class CameraTool {

    /** Check if this device has front camera */
    public static int findFrontFacingCamera() {
        int cameraId = -1;
        // Assume the second camera is the front facing one

        if(Camera.getNumberOfCameras() > 1) {
            cameraId = 1;
        } else if(Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }
        return cameraId;
    }

    /** Check if this device has back camera */
    public static int findBackFacingCamera() {
        int cameraId = -1;
        // Assume the first camera is the back facing one

        if(Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }
        return cameraId;
    }

}
