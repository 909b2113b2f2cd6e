package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/**
 * Plain stand-in for Google Play services' result callback (Play services are not on this
 * machine).
 */
public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
