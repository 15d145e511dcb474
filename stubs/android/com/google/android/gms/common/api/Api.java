package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api token (a device service): names an API a client asks for.
 */
public class Api {
}
