package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.Status;

/**
 * Plain stand-in for Google Play services' weather snapshot result (Play services are not on this
 * machine).
 */
public class WeatherResult {
    private final Status mStatus;
    private final Weather mWeather;

    public WeatherResult(Status status, Weather weather) {
        mStatus = status;
        mWeather = weather;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Weather getWeather() {
        return mWeather;
    }
}
