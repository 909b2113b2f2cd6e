package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Working replacement for the CWAC camera library's preview view, written for this project from
 * its callers, over android.hardware.Camera. Its host is its context's
 * {@link CameraHostProvider#getCameraHost()}. The camera is opened in {@link #onResume()}, shown
 * from {@link #restartPreview()} and released in {@link #onPause()}.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private int mCameraId = -1;
    private Camera.PreviewCallback mPreviewCallback;
    private boolean mHasSurface;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    private CameraHost getHost() {
        return ((CameraHostProvider) getContext()).getCameraHost();
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    /**
     * Opens the host's camera, unless one is open already, and tells the host its preview size and
     * whether it can auto focus. The host hears of a failure through onCameraFail.
     */
    public void onResume() {
        if (mCamera != null) {
            return;
        }
        CameraHost host = getHost();
        mCameraId = host.getCameraId();
        if (mCameraId < 0) {
            host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        host.setPreviewSize(params.getPreviewSize());
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            host.autoFocusAvailable();
        } else {
            host.autoFocusUnavailable();
        }
    }

    /**
     * Starts the preview of the open camera, upright for the display, on this view's surface once
     * it exists (surfaceCreated restarts it then). The preview callback is handed on here, as the
     * camera gets each start.
     */
    public void restartPreview() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        mCamera.setDisplayOrientation(getDisplayOrientation());
        if (mHasSurface) {
            try {
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                getHost().onCameraFail(CameraHost.FailureReason.UNKNOWN);
                return;
            }
        }
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    public void onPause() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The clockwise turn, in degrees, that shows the camera's frames upright for the display's
     * current rotation; a front camera's frames are mirrored, so its turn goes the other way.
     */
    public int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void setCameraFocus(MotionEvent event) {
        mCamera.autoFocus(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        restartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
