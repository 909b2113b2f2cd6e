package com.google.android.gms.location.places;

/**
 * Plain stand-in for Google Play services' place (Play services are not on this machine): a name.
 */
public class Place {
    private final CharSequence mName;

    public Place(CharSequence name) {
        mName = name;
    }

    public CharSequence getName() {
        return mName;
    }
}
