package com.google.android.gms.awareness.state;

/**
 * Plain stand-in for Google Play services' weather state (Play services are not on this machine):
 * a feels-like temperature in degrees Celsius and a list of condition codes, as given.
 */
public class Weather {
    public static final int CELSIUS = 1;

    private final float mFeelsLikeCelsius;
    private final int[] mConditions;

    public Weather(float feelsLikeCelsius, int... conditions) {
        mFeelsLikeCelsius = feelsLikeCelsius;
        mConditions = conditions;
    }

    /**
     * Celsius is the only unit here.
     */
    public float getFeelsLikeTemperature(int unit) {
        return mFeelsLikeCelsius;
    }

    public int[] getConditions() {
        return mConditions;
    }
}
