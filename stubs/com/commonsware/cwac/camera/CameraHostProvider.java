package com.commonsware.cwac.camera;

/**
 * Working replacement for the CWAC camera library's host provider, written for this project: a
 * {@link CameraView}'s context gives it its host.
 */
public interface CameraHostProvider {
    CameraHost getCameraHost();
}
