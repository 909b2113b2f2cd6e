package com.google.firebase.messaging;

/**
 * Plain stand-in for Firebase's push message (Firebase needs Play services, which are not on this
 * machine). The project reads nothing from it.
 */
public class RemoteMessage {
}
