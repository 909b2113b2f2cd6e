package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.List;

/**
 * Plain stand-in for Google Play services' places snapshot result (Play services are not on this
 * machine).
 */
public class PlacesResult {
    private final Status mStatus;
    private final List<PlaceLikelihood> mPlaceLikelihoods;

    public PlacesResult(Status status, List<PlaceLikelihood> placeLikelihoods) {
        mStatus = status;
        mPlaceLikelihoods = placeLikelihoods;
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<PlaceLikelihood> getPlaceLikelihoods() {
        return mPlaceLikelihoods;
    }
}
