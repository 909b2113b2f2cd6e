package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * Working replacement for the CWAC camera library's host, written for this project from its
 * callers: what a {@link CameraView} asks of the code that owns the camera.
 */
public interface CameraHost {
    enum FailureReason {
        NO_CAMERAS_REPORTED,
        UNKNOWN
    }

    /**
     * The id to open, or -1 when there is no camera.
     */
    int getCameraId();

    void onCameraFail(FailureReason reason);

    void autoFocusAvailable();

    void autoFocusUnavailable();

    /**
     * The preview size of the camera just opened.
     */
    void setPreviewSize(Camera.Size size);
}
