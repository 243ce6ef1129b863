/*
 * Holds only the GSM number as text; nothing here checks its format.
 */
package com.seldalia.pronet.network.request;

/**
 * Subscriptions registered to a GSM number, asked during sign-up.
 * Field names are the JSON keys.
 */
public class RegistrationSubscriptionRequest {
    private String GsmNumber;

    public void setGsmNumber(String gsmNumber) {
        GsmNumber = gsmNumber;
    }
}
