package com.google.android.gms.awareness;

import com.google.android.gms.common.api.Api;

/**
 * Plain stand-in for Google Play services' Awareness entry point (Play services are not on this
 * machine). Its snapshots answer with what was given to {@link SnapshotApi}'s setters.
 */
public final class Awareness {
    public static final Api API = new Api();
    public static final SnapshotApi SnapshotApi = new SnapshotApi();

    private Awareness() {
    }
}
