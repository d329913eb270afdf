/*
 * Shows a live camera preview sized to the screen and picks matching preview and picture sizes for
 * the camera it is given. The constructor reads the camera's supported sizes and registers for
 * surface callbacks. onMeasure picks mPreviewSize and mPictureSize, scales and shifts the view,
 * and writes the picture size to the camera. surfaceChanged then applies mPreviewSize, the focus
 * mode and the display rotation, and starts the preview. The camera is shared state across these
 * callbacks, and draw and dispatchDraw can cut a circle out of the canvas when isRound is set.
 */
package com.pellevan.selfback.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private SurfaceHolder mHolder;
    /**
     * Camera handed in by the caller. Every callback below reads or configures it, and
     * surfaceCreated sets it to null after a failed binding.
     */
    private Camera mCamera;
    /**
     * Camera index passed to Camera.getCameraInfo in surfaceChanged to learn the camera's facing
     * and sensor orientation.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Context mContext;

    /**
     * When true, draw and dispatchDraw clear a circle on the canvas and put the surface on top;
     * otherwise they clear the whole canvas.
     */
    private  boolean isRound = false;

    private List<Camera.Size> mSupportedPreviewSizes;
    /**
     * Chosen by onMeasure, then read by surfaceChanged and by the picture-size search.
     */
    private Camera.Size mPreviewSize;

    private List<Camera.Size> mSupportedPictureSizes;
    public Camera.Size mPictureSize;

    /**
     * The camera must already be open, because its parameters are read here. Surface callbacks
     * reach this view only once it is added to the holder below.
     */
    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        mContext = context;
        mCamera = camera;
        mCameraId = cameraId;

        mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
        for(Camera.Size size: mSupportedPreviewSizes) {
            Log.e(TAG,size.width+"/"+size.height);
        }

        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            // If binding fails, the camera is released and cleared, so surfaceDestroyed's null
            // check skips a second release.
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // release the camera together with the surface
        if (mCamera != null){
            mCamera.release();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        Log.e(TAG, "surfaceChanged => w=" + w + ", h=" + h);

        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {

            Camera.Parameters parameters = mCamera.getParameters();
            // mPreviewSize comes from onMeasure. If it is still null, the exception is caught
            // below and only logged, and the preview stays stopped.
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

            // Auto-focus if supported
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is used only when the camera lists it; otherwise the current
            // focus mode is kept.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            //set the parameters
            mCamera.setParameters(parameters);

            int rot = 0;

            //get the rotation of the screen to appropriately transform the camera image 
            int rotation = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation();


            //This implementation is just rotation with portrait mode being the main mode 
            switch (rotation) {
                // Maps the Surface rotation constant to degrees; any other value leaves rot at 0.
                case Surface.ROTATION_0: 
                    rot=0; //0 as 0 is the default screen position 
                    break;
                case Surface.ROTATION_90: 
                    rot=90; //90 degress etc...
                    break;
                case Surface.ROTATION_180: 
                    rot=180;
                    break;
                case Surface.ROTATION_270: 
                    rot=270;
                    break;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);

            // For a front camera, the display rotation is added to the sensor orientation and the
            // sum is negated modulo 360 because the preview is mirrored: orientation 270 with
            // rotation 0 gives 270, then 90. For a back camera it is subtracted instead:
            // orientation 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rot = (info.orientation + rot) % 360;
                rot = (360 - rot) % 360;  // compensate the mirror
            } else {  // back-facing
                rot = (info.orientation - rot + 360) % 360;
            }

            //set the caluclated rotation
            mCamera.setDisplayOrientation(rot);

            // The display is bound again before starting, because the preview was stopped above.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();


        } catch (Exception e){
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (mSupportedPreviewSizes != null) {
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);
        }

        // ratio is the long side over the short side of the preview, so it is at least 1: 1280x720
        // gives about 1.78 whichever way the camera reports it.
        float ratio;
        if(mPreviewSize.height >= mPreviewSize.width)
            ratio = (float) mPreviewSize.height / (float) mPreviewSize.width;
        else
            ratio = (float) mPreviewSize.width / (float) mPreviewSize.height;

        DisplayMetrics outMetrics = new DisplayMetrics ();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int devWidth = outMetrics.widthPixels;

        // The view's own height over width from the measure specs. A square view gives 1, which
        // takes the plain branch below.
        float ratioScreen = (float)height / width;

        // When the preview is narrower than the display, the view is widened and shifted left by
        // half the overflow, which keeps it centred. Example: width 1080, height 1920 and preview
        // 960x720 give ratio 1.33, ratioScreen 1.78 and mult 1.33, so newWidth is about 1440 and
        // the shift about -180. With height 1200, mult is about 0.83, so the width becomes 1080 *
        // 1080 / 960 = 1215 and the height 1620.
        if(mPreviewSize.width < devWidth && ratioScreen != 1) {
            float mult = ratioScreen / ratio;
            if(mult < 1) {
                Log.d(TAG,"mult : " + mult);
                int newWidth = (int) ((float) width * (devWidth / (float)mPreviewSize.width));
                this.setMeasuredDimension(newWidth,(int) (newWidth * ratio));
                this.setTranslationX(-(newWidth-width)/2);
            }else {
                Log.d(TAG,"mult : " + mult);
                int newWidth = (int) (width * mult);
                this.setMeasuredDimension(newWidth,(int) (newWidth * ratio));
                this.setTranslationX(-(newWidth-width)/2);
            }
        }
        else {
            // Otherwise the view keeps its width, takes its height from the preview ratio and is
            // not shifted.
            this.setMeasuredDimension(width, (int) (width * ratio));
            this.setTranslationX(0);
        }

        // Runs on every measure pass after mPreviewSize is known, because the picture-size search
        // compares against the preview's aspect ratio.
        mPictureSize = getOptimalPictureSizeForPreviewSize(mPreviewSize.width,mPreviewSize.height);

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureSize(mPictureSize.width,mPictureSize.height);
        mCamera.setParameters(parameters);
    }

    /**
     * The target ratio is the display's x extent over its y extent. Sizes whose height/width ratio
     * lies within 0.1 of it are kept, and the widest of them wins. Example: a 1080x1920 display
     * gives 0.5625, so 1280x720 (0.5625) qualifies, while 640x480 (0.75, off by 0.1875) is
     * skipped.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Size optimalSize = null;

        int height, width;
        double targetRatio;

        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        Point sizeScreen = new Point();
        display.getSize(sizeScreen);
        height = sizeScreen.x;
        width = sizeScreen.y;

        Log.d(TAG,"size :" + height);
        Log.d(TAG,"size :" + width);

        targetRatio =(double) height / width;

        Log.d(TAG,"size :" + targetRatio);

        // Search for an existing size with
        // the same aspect ratio and the largest width
        for (Camera.Size size : sizes) {
            Log.d(TAG,"preview size " + size.width + "/" + size.height);
            double ratio = (double) size.height/ size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (optimalSize == null || optimalSize.width < size.width) {
                optimalSize = size;
            }
        }

        // Cannot find the one that matches the aspect ratio
        // Take the one with largest width
        if (optimalSize == null) {
            Camera.Size widestSize = null;
            for (Camera.Size size : sizes) {
                if (widestSize == null || size.width > widestSize.width) {
                    widestSize = size;
                }
            }
            optimalSize = widestSize;
        }
        Log.d(TAG,"choosen preview size " + optimalSize.width + "/" + optimalSize.height);

        return optimalSize;
    }

    /**
     * Compares each picture size's width/height ratio with the preview's and scores it by squared
     * distance from a size of display y by display x. The lowest score wins, and ties go to the
     * later size because of <=.
     */
    private Camera.Size getOptimalPictureSizeForPreviewSize(int w, int h) {
        Camera.Size bestSize = null;

        float ratioSelected = (float) mPreviewSize.width / mPreviewSize.height;
        float delta = 1E20f;

        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point sizeScreen = new Point();
        display.getSize(sizeScreen);
        int height = sizeScreen.x;
        int width = sizeScreen.y;

        for (Camera.Size size : mSupportedPictureSizes) {
            Log.d(TAG, "picture size " + size.width + "/" + size.height);

            float ratio = (float) size.width / size.height;

            // The first size is always taken, since bestSize is null and any distance is below
            // 1E20. Later sizes replace it only when their ratio is within 0.1 of the preview's
            // and they are at least as close. Example: preview 1280x720 on a 1080x1920 display
            // gives 1920x1080 a score of 0.
            if (bestSize == null || Math.abs(ratio - ratioSelected) <= 0.1) {
                float distance = (size.width - width) * (size.width - width) + (size.height - height) * (size.height - height);
                if (distance <= delta) {
                    bestSize = size;
                    delta = distance;
                }
            }

        }

        if(bestSize == null) {
            Camera.Size bestSizeWidth = null;
            for (Camera.Size size : mSupportedPictureSizes) {
                Log.d(TAG, "picture size " + size.width + "/" + size.height);

                if (bestSizeWidth == null || size.width > bestSizeWidth.width) {
                    bestSizeWidth = size;
                }
            }

            bestSize = bestSizeWidth;
        }



        Log.d(TAG,"choosen picture size " + bestSize.width + "/" + bestSize.height);

        return bestSize;
    }

    /**
     * In round mode, a circle centred at half the canvas width on both axes, with that same
     * radius, is cleared before normal drawing, and the surface is moved above the window.
     * Otherwise the whole canvas is cleared to transparent first.
     */
    @Override
    public void draw(Canvas canvas) {
        if(this.isRound) {
            int w = canvas.getWidth();
            int h = canvas.getWidth();

            Path circ = new Path();

            circ.addCircle(w / 2, h / 2, w / 2, Path.Direction.CW);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(circ, paint);
            setZOrderOnTop(true);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        super.draw(canvas);
    }

    /**
     * Applies the same clearing as draw, before the child views are drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        if(this.isRound) {
            int w = canvas.getWidth();
            int h = canvas.getWidth();

            Path circ = new Path();

            circ.addCircle(w / 2, h / 2, w / 2, Path.Direction.CW);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(circ, paint);
            setZOrderOnTop(true);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        super.dispatchDraw(canvas);
    }

    public void handleZoom(MotionEvent event, int level) {
        Camera.Parameters params = mCamera.getParameters();
        // Zoom changes only if supported, up to and including getMaxZoom.
        if (!params.isZoomSupported() || level > params.getMaxZoom())
            return;
        params.setZoom(level);
        mCamera.setParameters(params);
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setIsRound(boolean isRound) {
        this.isRound = isRound;
    }

    public boolean isRound() {
        return this.isRound;
    }

    /**
     * Null until onMeasure has run.
     */
    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    public Camera.Size getPictureSize() {
        return mPictureSize;
    }
}
