package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play services' API token (Play services are not on this machine): the
 * type of what {@link GoogleApiClient.Builder#addApi} takes.
 */
public final class Api {
}
