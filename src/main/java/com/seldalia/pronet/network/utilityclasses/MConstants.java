/*
 * A namespace of static String constants with no state; the two values here are read together when
 * the auth request is built.
 */
package com.seldalia.pronet.network.utilityclasses;

/**
 * Fixed values of the app. AUTH_USERNAME_PROD and AUTH_PASSWORD_PROD are the client credentials
 * that the auth call sends to get the service token.
 */
public class MConstants {
    public static final String AUTH_USERNAME_PROD = "pronet-mobile";
    public static final String AUTH_PASSWORD_PROD = "pronet-mobile-2020";
}
