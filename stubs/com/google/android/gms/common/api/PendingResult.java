package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for Google Play services' pending result (Play services are not on this
 * machine): it holds its result from the start and hands it to the callback on the main thread.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
