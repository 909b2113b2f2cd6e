package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play services' result status (Play services are not on this machine).
 */
public class Status {
    private final boolean mSuccess;

    public Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
