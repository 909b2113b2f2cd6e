package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

/**
 * Working replacement for the CWAC camera library's default host, written for this project from
 * its callers. Subclasses assign and read {@link #mirrorFFC} and {@link #previewSize}.
 */
public class SimpleCameraHost implements CameraHost {
    private static final String TAG = "SimpleCameraHost";

    /**
     * Whether the open camera's frames need mirroring, as a front-facing camera's do.
     */
    protected boolean mirrorFFC;
    /**
     * Set by the {@link CameraView} each time it opens the camera.
     */
    protected Camera.Size previewSize;

    public SimpleCameraHost(Context context) {
    }

    public boolean mirrorFFC() {
        return mirrorFFC;
    }

    /**
     * The first back-facing camera, -1 when there is none.
     */
    @Override
    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        Log.e(TAG, "Camera failed: " + reason);
    }

    @Override
    public void autoFocusAvailable() {
    }

    @Override
    public void autoFocusUnavailable() {
    }

    @Override
    public void setPreviewSize(Camera.Size size) {
        previewSize = size;
    }
}
