package com.google.android.gms.location.places;

/**
 * Plain stand-in for Google Play services' place likelihood (Play services are not on this
 * machine): the place it is about.
 */
public class PlaceLikelihood {
    private final Place mPlace;

    public PlaceLikelihood(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
