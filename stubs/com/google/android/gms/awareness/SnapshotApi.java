package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.List;

/**
 * Plain stand-in for Google Play services' Awareness snapshots (Play services are not on this
 * machine). There is no service behind it: it answers with the weather and places given through
 * {@link #setWeather} and {@link #setPlaces} (for tests and tries), and with an unsuccessful
 * Status while none is given.
 */
public class SnapshotApi {
    private static Weather sWeather;
    private static List<PlaceLikelihood> sPlaces;

    SnapshotApi() {
    }

    public static void setWeather(Weather weather) {
        sWeather = weather;
    }

    public static void setPlaces(List<PlaceLikelihood> places) {
        sPlaces = places;
    }

    public PendingResult<WeatherResult> getWeather(GoogleApiClient client) {
        return new PendingResult<>(new WeatherResult(new Status(sWeather != null), sWeather));
    }

    public PendingResult<PlacesResult> getPlaces(GoogleApiClient client) {
        return new PendingResult<>(new PlacesResult(new Status(sPlaces != null), sPlaces));
    }
}
