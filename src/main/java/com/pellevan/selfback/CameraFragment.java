/*
 * Shows a live camera preview in the camera_preview frame and replaces it with the captured still.
 * The caller picks a camera with setCameraIndex, then calls updatePreview, which opens it and
 * attaches a CameraPreview, or tears everything down when the index is -1. takePicture sets flash,
 * focus and picture size, then shoots. The JPEG callback decodes the image, corrects its
 * orientation, displays it and then runs the caller's callback. isRound, set by
 * displayRoundedCorners, decides whether the still is shown as a round square crop or cropped from
 * the top to the view's ratio.
 */
package com.pellevan.selfback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pellevan.selfback.tools.BitmapTool;
import com.pellevan.selfback.views.CameraPreview;
import com.pellevan.selfback.views.RoundedImageView;
import com.pellevan.selfback.views.TopCropImageView;

import java.util.List;

public class CameraFragment extends Fragment {
	
	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Holds the index that was active before the last setCameraIndex call; -1 means there was
	 * none.
	 */
	private int previousCameraIndex = -1;
	private static final String TAG = "CameraPreview";
	private boolean isRound = false;
	private Handler.Callback callBackAfterPicture;
	/**
	 * The last captured image after orientation correction. Display code shows cropped copies,
	 * never this bitmap itself.
	 */
	public Bitmap picture;

	/**
	 * The shutter and raw callbacks do nothing; only the JPEG callback handles the result.
	 */
	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback(){
        @Override
        public void onShutter() {
        	
        }
    };

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	
        }
    };

    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			int result;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraIndex, info);
			// The display rotation in degrees is combined with the sensor's mounting angle to get
			// the correction.
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
			    case Surface.ROTATION_0: degrees = 0; break;
			    case Surface.ROTATION_90: degrees = 90; break;
			    case Surface.ROTATION_180: degrees = 180; break;
			    case Surface.ROTATION_270: degrees = 270; break;
		    }
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			    // Example: a front camera mounted at 270 with the display at 0 gives (270 + 0) %
			    // 360 = 270, then (360 − 270) % 360 = 90. A back camera at 90 with the display at
			    // 90 gives (90 − 90 + 360) % 360 = 0.
			    result = (info.orientation + degrees) % 360;
			    result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
			    result = (info.orientation - degrees + 360) % 360;
			}
            // After the modulo, result lies between 0 and 359. Front images are mirrored, so a
            // front camera at 0 lands in default and is only flipped horizontally.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	switch(result) {
            		case 90:
            			picture = BitmapTool.flipV(picture, true);
            			picture = BitmapTool.RotateBitmap(picture, -90f, true);
            			break;
            		case -90:
            		case 270:
            			picture = BitmapTool.flipV(picture, true);
            			picture = BitmapTool.RotateBitmap(picture, 90f, true);
            			break;
            		case 180:
            			picture = BitmapTool.flipV(picture, true);
            			break;
            		default:
            			picture = BitmapTool.flipH(picture, true);
            			break;
            	}
            } else
            	picture = BitmapTool.RotateBitmap(picture, result, true);
            // The still replaces the preview before the callback runs. The callback is the one
            // stored by takePicture and receives a null message.
            displayPicture();
			callBackAfterPicture.handleMessage(null);
        }
     };
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
	@Override
	public void onDestroy() {
		// Releases the camera so other code can open it after this fragment is gone.
		if (mCamera != null)
			mCamera.release();
		super.onDestroy();
	}
	
	/**
	 * Opens the camera at cameraIndex with display orientation fixed at 90 degrees. If opening
	 * throws, the error is logged and null is returned.
	 */
	public Camera getCameraInstance(){
        Camera camera = null;
        try {
    		camera = Camera.open(cameraIndex);
    		camera.setDisplayOrientation(90);
        }catch (Exception e){
            Log.d(TAG, "error initiating camera" + e.toString());
        }
        return camera;
    }
	
	/**
	 * With a selected index, any open camera is released and its preview removed before the new
	 * one is opened. If the open fails, the frame is left without a preview.
	 */
	public void updatePreview() {
		if(cameraIndex != -1) {
			FrameLayout preview = (FrameLayout) getView().findViewById(R.id.camera_preview);
			
			if(mCamera != null){
				mCamera.release();
				preview.removeView(mPreview);
			}
			
			mCamera = getCameraInstance();
			mPreview = null;
			// A camera that failed to open gets no preview.
			if(mCamera != null){
				mPreview = new CameraPreview(this.getActivity(), mCamera, cameraIndex);
				mPreview.setIsRound(isRound);
				preview.addView(mPreview);
			}
		} else {
			// Index -1 tears down the live preview, then shows the stored picture if there is one.
			if(mCamera != null){
				mCamera.release();
			}
			
			FrameLayout preview = (FrameLayout) getView().findViewById(R.id.camera_preview);
			
			preview.removeView(mPreview);
			mPreview = null;
			
			if(picture != null){
				displayPicture();
			}
		}
	}
	
	/**
	 * Works only with both a picture and a camera object. It stops a running preview, clears the
	 * frame and adds an image view tagged "picture".
	 */
	private void displayPicture() {	
		if(picture != null && mCamera != null){
			if(mPreview != null)
				mCamera.stopPreview();
			
			FrameLayout preview = (FrameLayout) getView().findViewById(R.id.camera_preview);
			preview.removeAllViews();
			mPreview = null;
			
			TopCropImageView pictureView;
			RoundedImageView roundPictureView;
			Bitmap croppedTopPicture;
			
			if(isRound){
				// The round view takes a width×width square from the top-left corner. This needs
				// the picture to be at least as tall as it is wide, or createBitmap throws.
				croppedTopPicture = Bitmap.createBitmap(picture,0,0,picture.getWidth(),picture.getWidth());
				roundPictureView = new RoundedImageView(this.getActivity());
				roundPictureView.setTag("picture");
				roundPictureView.setImageBitmap(croppedTopPicture);
				preview.addView(roundPictureView);
			} else {
				pictureView = new TopCropImageView(this.getActivity());
				pictureView.setTag("picture");
				float displayRatio;
				
				// Uses the layout params' height and width unless the params are null or either
				// one is MATCH_PARENT. In that case it uses the measured view size.
				if(getView().getLayoutParams() != null && getView().getLayoutParams().height != FrameLayout.LayoutParams.MATCH_PARENT && getView().getLayoutParams().width != FrameLayout.LayoutParams.MATCH_PARENT){
					displayRatio = (float) getView().getLayoutParams().height / (float) getView().getLayoutParams().width; 
				}
				else
					displayRatio = (float) getView().getHeight() / (float) getView().getWidth();
						
				float pictureRatio = (float) picture.getHeight() / (float) picture.getWidth();
				int newWidth, newHeight;
				
				// Example: a 1000×2000 picture (ratio 2.0) shown at ratio 1.5 is cut to its top
				// 1000×1500. A picture no taller than the view's ratio is kept whole.
				if(pictureRatio > displayRatio) {
					newHeight = (int) (picture.getWidth() * displayRatio);
					newWidth = picture.getWidth();
				} else {
					newHeight = picture.getHeight();
					newWidth = picture.getWidth();
				}
				
				croppedTopPicture = Bitmap.createBitmap(picture,0,0,newWidth,newHeight);
				pictureView.setImageBitmap(croppedTopPicture);
				preview.addView(pictureView);
			}
		}
	}
	
	/**
	 * Forgets the picture and removes its tagged view, but does not restart the preview.
	 */
	public void deletePicture(){
		picture = null;
		FrameLayout preview = (FrameLayout) getView().findViewById(R.id.camera_preview);
		View pictureView = preview.findViewWithTag("picture");
		if(pictureView != null)
			preview.removeView(pictureView);
	}
	
	/**
	 * Updates the frame background, the live preview and the stored flag, then redraws the still
	 * if there is one.
	 */
	public void displayRoundedCorners(boolean display){
		FrameLayout preview = (FrameLayout) getView().findViewById(R.id.camera_preview);
		
		if(display){
			preview.setBackgroundResource(R.drawable.rounded_background_large);
			if(mPreview != null)
				mPreview.setIsRound(true);
			isRound = true;
		} else {
			preview.setBackgroundResource(R.drawable.rectangle);
			if(mPreview != null)
				mPreview.setIsRound(false);
			isRound = false;
		}
		displayPicture();
	}
	
	public void takePicture(Handler.Callback afterTakingPicture, boolean hasFlash) {
		// The callback is stored even when there is no camera or preview. In that case nothing is
		// shot and the callback never runs.
		callBackAfterPicture = afterTakingPicture;
		if(mCamera != null && mPreview != null){
			boolean focusAtStart;
			Camera.Parameters params = mCamera.getParameters();
			List<String> supportedFlashModes = params.getSupportedFlashModes();
			// The flash mode is touched only when the camera reports FLASH_MODE_ON as supported.
			if(supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
				if(hasFlash)
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				else
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			    focusAtStart = true;
			} else {
				focusAtStart = false;
			}
			
			// The picture size comes from the preview, so the still matches what CameraPreview
			// chose.
			Camera.Size size = mPreview.getPictureSize();
			params.setPictureSize(size.width, size.height);
			
			if (focusAtStart)
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);				
			mCamera.setParameters(params);
	        // With auto focus, the shot waits until focusing ends, whether or not focusing
	        // succeeded.
	        if (focusAtStart)
	        	mCamera.autoFocus(new Camera.AutoFocusCallback() {							
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								mCamera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
							}
						});
	        else
	        	mCamera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
		}
	}
	
	public boolean isFlashSupported(){
		boolean flashSupported = false;
		// As for takePicture, only a live camera with its preview is asked.
		if(cameraIndex != -1 && mCamera != null && mPreview != null){
			Camera.Parameters params = mCamera.getParameters();
			List<String> supportedFlashModes = params.getSupportedFlashModes();
			if(supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
				flashSupported = true;
			}
		}
		return flashSupported;
	}

	public Camera getmCamera() {
		return mCamera;
	}
	
	public int getPreviousCameraIndex() {
		return previousCameraIndex;
	}

	public void setPreviousCameraIndex(int previousCameraIndex) {
		this.previousCameraIndex = previousCameraIndex;
	}
	
	/**
	 * Saves the old index as previous. The new camera is opened only on the next updatePreview.
	 */
	public void setCameraIndex(int cameraIndex) {
		this.previousCameraIndex = this.cameraIndex;
		this.cameraIndex = cameraIndex;
	}

	public int getCameraIndex() {
		return cameraIndex;
	}
	
	/**
	 * -1 means no camera is selected.
	 */
	private int cameraIndex = -1;

	public CameraPreview getmPreview() {
		return mPreview;
	}
}
